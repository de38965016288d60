/*
 * Gson-mapped data holder for one fish listing in the marketplace, with no behaviour of its own.
 * Each property carries the exact JSON key it maps to through @SerializedName, and @Expose lets a
 * Gson instance that only includes exposed fields still read and write all of them. Every property
 * is nullable and starts as null, so any key the payload omits stays null, and callers must
 * null-check before use.
 */
package fisheries.android.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson fills this through its no-argument constructor and then sets fields by reflection, so
 * adding constructor parameters changes how instances are built.
 */
class MarketPlace {
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("customer")
    @Expose
    var customer: Int? = null
    /**
     * Keys are case-sensitive and mixed in style here ("Categories" next to "post_time"), so a
     * rename must match the server's spelling exactly.
     */
    @SerializedName("Categories")
    @Expose
    var categories: Int? = null
    @SerializedName("Fish_Id")
    @Expose
    var fishId: String? = null
    @SerializedName("Fish_Name")
    @Expose
    var fishName: String? = null
    @SerializedName("Fish_Unit")
    @Expose
    var fishUnit: Int? = null
    @SerializedName("Price")
    @Expose
    var price: Int? = null

    @SerializedName("Quantity")
    @Expose
    var quantity: Int? = null

    @SerializedName("GPS_Location")
    @Expose
    var gpsLocation: String? = null
    @SerializedName("Details")
    @Expose
    var details: String? = null
    @SerializedName("Delete")
    @Expose
    var delete: Boolean? = null
    @SerializedName("post_time")
    @Expose
    var postTime: String? = null
    @SerializedName("Sold")
    @Expose
    var sold: Boolean? = null
    @SerializedName("Fisher_Address")
    @Expose
    var fisherAddress: String? = null
    @SerializedName("Fish_Image")
    @Expose
    var fishImage: String? = null
    @SerializedName("Real_Fish_Image")
    @Expose
    var realFishImage: String? = null
    @SerializedName("Selling_Price")
    @Expose
    var sellingPrice: Int? = null
    @SerializedName("Selling_Quantity")
    @Expose
    var sellingQuantity: Int? = null

    @SerializedName("Fish_Size")
    @Expose
    var fishSize: Int? = null

    @SerializedName("Is_Topselling_Product")
    @Expose
    var isTopsellingProduct: Boolean? = null
    @SerializedName("Is_Popular_Product")
    @Expose
    var isPopularProduct: Boolean? = null
    @SerializedName("Is_Sample_Product")
    @Expose
    var isSampleProduct: Boolean? = null
    @SerializedName("Is_Upcoming_Product")
    @Expose
    var isUpcomingProduct: Boolean? = null
    /**
     * Weights and counts per kilogram arrive as strings, not numbers, so callers must parse them
     * and handle text that is not numeric.
     */
    @SerializedName("Piece_per_kg")
    @Expose
    var piecePerKg: String? = null
    @SerializedName("Per_piece_Weight")
    @Expose
    var perPieceWeight: String? = null
    @SerializedName("SKU")
    @Expose
    var sku: String? = null
    /**
     * Kept as the raw string sent, with no date parsing applied.
     */
    @SerializedName("catching_date")
    @Expose
    var catchingDate: String? = null

}
