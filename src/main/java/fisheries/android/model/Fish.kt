/*
 * A Gson model for one fish listing, in which every property is nullable and starts as null, so a
 * key missing from the JSON stays null. @Expose only changes anything when Gson is built to
 * exclude fields without it.
 */
package fisheries.android.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Fish {
    /**
     * Property names match the JSON keys exactly, including their mixed case, so renaming a
     * property needs its SerializedName kept.
     */
    @SerializedName("Fish_Id")
    @Expose
    var Fish_Id: String? = null

    @SerializedName("Fish_Image")
    @Expose
    var Fish_Image: String? = null

    @SerializedName("Fish_Name")
    @Expose
    var Fish_Name: String? = null

    @SerializedName("SKU")
    @Expose
    var SKU: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("Categories")
    @Expose
    var Categories: Int? = null

    @SerializedName("Sold")
    @Expose
    var Sold: Boolean? = null

    @SerializedName("Delete")
    @Expose
    var Delete: Boolean? = null

    @SerializedName("Fisher_Man")
    @Expose
    var Fisher_Man: Int? = null

    @SerializedName("Real_Fish_Image")
    @Expose
    var Real_Fish_Image: String? = null

    @SerializedName("GPS_Location")
    @Expose
    var GPS_Location: String? = null

    /**
     * Weight values arrive as strings, while price and quantity fields below are integers, so
     * arithmetic on weights needs parsing first.
     */
    @SerializedName("Per_piece_Weight")
    @Expose
    var Per_piece_Weight: String? = null

    @SerializedName("Piece_per_kg")
    @Expose
    var Piece_per_kg: String? = null

    @SerializedName("Price")
    @Expose
    var Price: Int? = null

    @SerializedName("Quantity")
    @Expose
    var Quantity: Int? = null

    @SerializedName("Fish_Unit")
    @Expose
    var Fish_Unit: Int? = null

    @SerializedName("Selling_Price")
    @Expose
    var Selling_Price: Int? = null

    @SerializedName("Selling_Quantity")
    @Expose
    var Selling_Quantity: Int? = null

    @SerializedName("Fish_Size")
    @Expose
    var Fish_Size: Int? = null

    /**
     * This flag is nullable, so a check such as == true counts a missing value as false.
     */
    @SerializedName("Is_Sample_Product")
    @Expose
    var Is_Sample_Product: Boolean? = null

    @SerializedName("post_time")
    @Expose
    var post_time: String? = null



}
