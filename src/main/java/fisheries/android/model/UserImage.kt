/*
 * Gson model pairing a phone with a customer_photo value; both fields stay null when missing.
 */
package fisheries.android.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserImage {
    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("customer_photo")
    @Expose
    var customer_photo: String? = null
}
