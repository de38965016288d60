/*
 * Gson model of an upazila: JSON id and bn_name, the latter held as bnName.
 */
package fisheries.android.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Upazila {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("bn_name")
    @Expose
    var bnName: String? = null
}
