/*
 * Gson model of a user record. The JSON key po fills poId and is_approved_seller fills
 * isApprovedSeller. Every field is nullable and stays null when its key is missing from the JSON.
 */
package fisheries.android.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("po")
    @Expose
    var poId: Int? = null

    @SerializedName("is_approved_seller")
    @Expose
    var isApprovedSeller: Boolean? = null
}
