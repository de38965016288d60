/*
 * Declares the Retrofit service for the fisheries backend. Each member maps one HTTP endpoint to a
 * Call, and Gson turns the response body into the model types. Read-only lists are exposed as
 * annotated property getters, so every property access builds a fresh Call that is not yet
 * running; the caller must enqueue or execute it. Writes send form-encoded POST or PUT bodies.
 * Nothing goes over the network until the Call runs, and a Call can run only once.
 */
package fisheries.android.apiClass

import fisheries.android.model.Bidding
import fisheries.android.model.Category
import fisheries.android.model.District
import fisheries.android.model.Division
import fisheries.android.model.FishName
import fisheries.android.model.FishSize
import fisheries.android.model.FishUnit
import fisheries.android.model.MarketPlace
import fisheries.android.model.Po
import fisheries.android.model.Seller
import fisheries.android.model.Union
import fisheries.android.model.Upazila
import fisheries.android.model.User
import fisheries.android.model.UserImage
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Stops Kotlin from emitting wildcard generic types in the Java signatures, because Retrofit
 * rejects wildcards in return and parameter types.
 */
@JvmSuppressWildcards
interface ApiClient {
    /**
     * The same path is also posted to by registrationDetailsPost. The nullable list and element
     * types mean callers must handle a null body and null entries.
     */
    @GET("fisherManCreate/")
    fun getFisherManDetails(): Call<List<UserImage?>?>?

    @get:GET("fisherManImage/")
    val getFisherManDetailsWithImage: Call<ArrayList<UserImage>>

    /**
     * The same path is written by postRegistrationDetails.
     */
    @get:GET("registration/")
    val getUserDetails: Call<ArrayList<User>>

    @get:GET("marketPlace/")
    val getFishDetails: Call<ArrayList<MarketPlace>>

    @get:GET("bidding/")
    val getBiddingDetails: Call<ArrayList<Bidding>>

    @get:GET("po/list/")
    val getPoList: Call<ArrayList<Po>>

    @get:GET("fishname/list")
    val getFishName: Call<ArrayList<FishName>>

    /**
     * fishsize/list and fishSize/ are distinct endpoints that both yield FishSize lists.
     */
    @get:GET("fishsize/list")
    val getFishSizeFilter: Call<ArrayList<FishSize>>

    /**
     * category/list and categories/ are distinct endpoints that both yield Category lists.
     */
    @get:GET("category/list")
    val getFishCategoryFilter: Call<ArrayList<Category>>

    @get:GET("fishSize/")
    val getFishSizes: Call<ArrayList<FishSize?>?>

    @get:GET("seller/list")
    val getSeller: Call<ArrayList<Seller>>

    @get:GET("division/list")
    val getDivision: Call<ArrayList<Division>>

    @get:GET("district/list")
    val getDistrict: Call<ArrayList<District>>

    @get:GET("upazila/list")
    val getUpazila: Call<ArrayList<Upazila>>

    @get:GET("union/list")
    val getUnion: Call<ArrayList<Union>>

    @GET("search/")
    fun getFishFilterData(
        @Query("Price_min") priceMin: Int? = null,
        @Query("Price_max") priceMax: Int? = null,
        @Query("Fish_Name") fishName: String? = null,
        @Query("customer") customerId: Int? = null,
        @Query("Categories") categories: Int? = null,
        @Query("Fish_Size") fishSize: Int? = null,

        @Query("customer__profile__division") customerProfileDivision: Int? = null,
        @Query("customer__profile__district") customerProfileDistrict: Int? = null,
        @Query("customer__profile__upazila") customerProfileUpazila: Int? = null,
        @Query("customer__profile__union") customerProfileUnion: Int? = null

    ): Call<ArrayList<MarketPlace>>

    @get:GET("categories/")
    val getCategories: Call<ArrayList<Category?>?>

    @get:GET("fishUnit/")
    val getFishUnits: Call<ArrayList<FishUnit>>


    @FormUrlEncoded
    @POST("login/")
    fun postLoginDetails(
        @Field("phone") phone: String?,
        @Field("password") password: String?
    ): Call<User>

    @FormUrlEncoded
    @POST("registration/")
    fun postRegistrationDetails(
        @Field("name") name: String?,
        @Field("phone") phone: String?,
        @Field("password") password: String?,
        @Field("email") email: String?,
        @Field("address") address: String?,
        @Field("po") po: Int? = null
    ): Call<User>

    /**
     * The photo travels as a plain string form field, so the caller must supply it already as
     * text.
     */
    @FormUrlEncoded
    @POST("fisherManImage/")
    fun userDetailsPost(
        @Field("phone") phone: String?,
        @Field("customer_photo") customerPhoto: String?
    ): Call<DefaultResponse>

    /**
     * number fills {phoneNumber} and is URL-encoded. A null value makes Retrofit throw instead of
     * sending the request.
     */
    @FormUrlEncoded
    @PUT("api/buyer/image/{phoneNumber}")
    fun buyerDetailsPut(
        @Path("phoneNumber") number: String?,
        @Field("customer_photo") customerPhoto: String?
    ): Call<DefaultResponse?>?

    @FormUrlEncoded
    @POST("bidding/")
    fun biddingDetailsPost(
        @Field("customer_phone") number: String?,
        @Field("price") price: String?,
        @Field("quantity") quantity: String?,
        @Field("description") description: String?,
        @Field("product_sku") productSku: String?
    ): Call<DefaultResponse>

    /**
     * Creates a record on the path read by getFisherManDetails, and returns the created UserImage.
     */
    @FormUrlEncoded
    @POST("fisherManCreate/")
    fun registrationDetailsPost(
        @Field("name") name: String?,
        @Field("phone") phone: String?,
        @Field("address") address: String?
    ): Call<UserImage?>?

    @FormUrlEncoded
    @POST("marketPlace/")
    fun fishDetailsPost(
        @Field("Real_Fish_Image") realFishImage: String?,
        @Field("Fish_Name") fishName: String?,
        @Field("GPS_Location") gpsLocation: String?,
        @Field("Fisher_Address") fisherAddress: String?,
        @Field("post_time") postTime: String?,
        @Field("catching_date") catchingDate: String?,
        @Field("Price") price: Int,
        @Field("Quantity") quantity: Int,
        @Field("Per_piece_Weight") perPieceWeight: String?,
        @Field("Piece_per_kg") piecePerKg: String?,
        @Field("Fish_Id") fishId: String?,
        @Field("Details") details: String?,
        @Field("Categories") categories: Int,
        @Field("Fish_Size") fishSize: Int,
        @Field("customer") customerId: Int,
        @Field("Fish_Unit") fishUnit: Int

    ): Call<DefaultResponse>

    /**
     * Int and Boolean fields are sent in their string form, e.g. Sold=true&Delete=false.
     */
    @FormUrlEncoded
    @POST("fishUpdate/")
    fun fishUpdatePostDetails(
        @Field("SKU") productSku: String?,
        @Field("Selling_Price") soldPrice: Int,
        @Field("Selling_Quantity") soldQuantity: Int,
        @Field("Sold") stockOut: Boolean,
        @Field("Delete") delete: Boolean
    ): Call<DefaultResponse>


}
