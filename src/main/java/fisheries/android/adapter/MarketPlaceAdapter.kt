/*
 * Lists marketplace fish in a RecyclerView with an image loaded by Picasso, the name and a price
 * line, and opens BuyerProductDetailsActivity with the item's fields as extras when a row is
 * tapped. The price shown is the selling price when one is set and the base price otherwise. A
 * unit suffix is added only when the item's fishUnit matches the id of an entry in fishUnitList.
 */
package fisheries.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import fisheries.android.R
import fisheries.android.activity.BuyerProductDetailsActivity
import fisheries.android.model.FishUnit
import fisheries.android.model.MarketPlace
import java.util.ArrayList

class MarketPlaceAdapter(
    val context: Context,
    private val marketPlaceList: ArrayList<MarketPlace>,
    private val fishUnitList: ArrayList<FishUnit>
) : RecyclerView.Adapter<MarketPlaceViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketPlaceViewHolder {

        val view =
            LayoutInflater.from(context).inflate(
                R.layout.model_market_place_list_item,
                parent,
                false
            )
        return MarketPlaceViewHolder(view)
    }

    override fun getItemCount(): Int {
        return marketPlaceList.size
    }

    override fun onBindViewHolder(holder: MarketPlaceViewHolder, position: Int) {

        // Picasso loads the image asynchronously and sets it on the ImageView once it is ready.
        Picasso
            .get()
            .load(marketPlaceList[position].fishImage)
            .into(holder.fishImageIv)

        holder.fishNameTv.text = marketPlaceList[position].fishName

        // Each branch below prefers sellingPrice over price whenever sellingPrice is not null.
        if (fishUnitList.isNotEmpty()) {

            // Non-matching units write the price without a suffix, so the text gains a unit only
            // when a match is reached. Example: units [1 "kg", 2 "piece"], item unit 2,
            // sellingPrice "300": the first pass sets the currency symbol plus 300, and the second
            // overwrites it with the symbol plus "300/piece" and breaks. If no id matches, the
            // unsuffixed price from the last pass stays.
            for (fishUnit in fishUnitList) {
                if (fishUnit.id == marketPlaceList[position].fishUnit) {
                    if (marketPlaceList[position].sellingPrice != null) {
                        holder.fishPriceTv.text =
                            context.getString(R.string.taka_icon_txt) +
                                    marketPlaceList[position].sellingPrice + "/" + fishUnit.unit
                    } else {
                        holder.fishPriceTv.text = context.getString(R.string.taka_icon_txt) +
                                marketPlaceList[position].price + "/" + fishUnit.unit
                    }
                    // keep the matched unit's text; later units must not overwrite it
                    break
                } else {
                    if (marketPlaceList[position].sellingPrice != null) {
                        holder.fishPriceTv.text =
                            context.getString(R.string.taka_icon_txt) +
                                    marketPlaceList[position].sellingPrice
                    } else {
                        holder.fishPriceTv.text = context.getString(R.string.taka_icon_txt) +
                                marketPlaceList[position].price
                    }
                }
            }
        } else {

            // With no units loaded, the price is shown without any unit suffix.
            if (marketPlaceList[position].sellingPrice != null) {
                holder.fishPriceTv.text =
                    context.getString(R.string.taka_icon_txt) +
                            marketPlaceList[position].sellingPrice
            } else {
                holder.fishPriceTv.text = context
                    .getString(R.string.taka_icon_txt) +
                        marketPlaceList[position].price
            }
        }

        holder.linearLayout.setOnClickListener {
            // The same customer value is sent under both "fisherId" and "customerId". The listener
            // reads the list at the position captured when this row was bound.
            context.startActivity(
                Intent(context, BuyerProductDetailsActivity::class.java)
                    .putExtra("fishName", marketPlaceList[position].fishName)
                    .putExtra("fishImage", marketPlaceList[position].fishImage)
                    .putExtra("fishCategory", marketPlaceList[position].categories)
                    .putExtra("fishUnit", marketPlaceList[position].fishUnit)
                    .putExtra("fishSize", marketPlaceList[position].fishSize)
                    .putExtra("fisherId", marketPlaceList[position].customer)
                    .putExtra("fishRealImage", marketPlaceList[position].realFishImage)
                    .putExtra("fisherGpsLocation", marketPlaceList[position].gpsLocation)
                    .putExtra("fishSku", marketPlaceList[position].sku)
                    .putExtra("fishQuantity", marketPlaceList[position].quantity)
                    .putExtra("sellingQuantity", marketPlaceList[position].sellingQuantity)
                    .putExtra("fishPrice", marketPlaceList[position].price)
                    .putExtra("sellingPrice", marketPlaceList[position].sellingPrice)
                    .putExtra("customerId", marketPlaceList[position].customer)
                    .putExtra("perPieceWeight", marketPlaceList[position].perPieceWeight)
                    .putExtra("piecePerKg", marketPlaceList[position].piecePerKg)
            )
        }
    }
}
