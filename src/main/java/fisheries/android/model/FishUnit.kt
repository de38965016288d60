/*
 * Gson model of a fish unit: JSON keys id and unit, each null when absent.
 */
package fisheries.android.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FishUnit {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("unit")
    @Expose
    var unit: String? = null
}
