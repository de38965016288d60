/*
 * Gson maps a nested JSON object holding only a "name" key here.
 */
package fisheries.android.model

import com.google.gson.annotations.SerializedName

data class Customer
    (@field:SerializedName("name") val name: String)
