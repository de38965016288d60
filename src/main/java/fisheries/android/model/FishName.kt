/*
 * Gson fills fishName from the "Fish_Name" key and leaves it null when the key is absent.
 */
package fisheries.android.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FishName {
    @SerializedName("Fish_Name")
    @Expose
    var fishName: String? = null
}
