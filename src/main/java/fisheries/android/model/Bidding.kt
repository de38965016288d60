/*
 * Gson maps one bid onto this class: price and quantity arrive as strings, customer is a nested
 * Customer object, and product is an integer.
 */
package fisheries.android.model

import com.google.gson.annotations.SerializedName

data class Bidding(
    @field:SerializedName("price") val price: String,
    @field:SerializedName("quantity") val quantity: String,
    @field:SerializedName("description") val description: String,
    @field:SerializedName("customer") val customer: Customer,
    @field:SerializedName("customer_phone") val customer_phone: String,
    @field:SerializedName("product_sku") val product_sku: String,
    @field:SerializedName("product") val product: Int
)
