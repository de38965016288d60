/*
 * Gson model of a fish size: JSON keys id and size, each null when absent.
 */
package fisheries.android.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FishSize {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("size")
    @Expose
    var size: String? = null
}
