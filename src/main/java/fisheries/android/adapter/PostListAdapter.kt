/*
 * Binds a list of marketplace posts into rows of model_post_item, labelling each post's quantity
 * and price with a unit name looked up in a separate list of fish units. RecyclerView calls
 * onCreateViewHolder to inflate a row and wrap it in a PostListViewHolder, then calls
 * onBindViewHolder for each position. getItemCount ties the row count to the post list alone, so
 * posts flagged delete are collapsed rather than removed and still count as rows. A tap on any row
 * opens PostDetailsActivity with the post's fields passed as intent extras.
 */
package fisheries.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import fisheries.android.R
import fisheries.android.activity.PostDetailsActivity
import fisheries.android.model.FishUnit
import fisheries.android.model.MarketPlace
import fisheries.android.other.Utility

/**
 * marketPlaceList alone sets the row count and order. fishUnitList is only searched for a unit
 * whose id equals a post's fishUnit, and it may be empty.
 */
class PostListAdapter(val context: Context, private val marketPlaceList: ArrayList<MarketPlace>, private val fishUnitList: ArrayList<FishUnit>): RecyclerView.Adapter<PostListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostListViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so the row's layout params resolve against it.
        val view: View = LayoutInflater.from(context).inflate(R.layout.model_post_item, parent, false)
        return PostListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return marketPlaceList.size
    }

    /**
     * The image and the click handler are set for every row. Only rows not flagged delete are shown
     * and get their name, price, date, SKU and sold marker.
     */
    override fun onBindViewHolder(holder: PostListViewHolder, position: Int) {
        Picasso.get().load(marketPlaceList[position].fishImage).into(holder.fishImageIv)

        if (marketPlaceList[position].delete == false) {
            // A recycled holder may have been hidden for a deleted post.
            Utility.visibilityVisible(holder.postItemLayout)

            // Each non-matching unit overwrites the name without a unit, and a match writes it
            // with the unit and stops, so the last write wins. With units [id 1 kg, id 2 piece]
            // and a post whose fishUnit is 2 and quantity is 5, the text goes "Rui (5)" then "Rui
            // (5 piece)". If no id matches, the unit-less text stays.
            if (fishUnitList.isNotEmpty()) {
                for (fishUnit: FishUnit in fishUnitList) {
                    if (fishUnit.id == marketPlaceList[position].fishUnit) {

                        // A non-null sellingQuantity takes precedence over quantity; the same rule
                        // holds in every branch of this block.
                        if (marketPlaceList[position].sellingQuantity != null) {
                            holder.fishNameTv.text =
                                marketPlaceList[position].fishName + " (" + marketPlaceList[position].sellingQuantity + " " + fishUnit.unit + ")"
                        } else {
                            holder.fishNameTv.text =
                                marketPlaceList[position].fishName + " (" + marketPlaceList[position].quantity + " " + fishUnit.unit + ")"
                        }
                        break

                    } else {

                        if (marketPlaceList[position].sellingQuantity != null) {
                            holder.fishNameTv.text =
                                marketPlaceList[position].fishName + " (" + marketPlaceList[position].sellingQuantity + ")"
                        } else {
                            holder.fishNameTv.text =
                                marketPlaceList[position].fishName + " (" + marketPlaceList[position].quantity + ")"
                        }

                    }
                }
            } else {

                // With no units loaded, the name shows only the bare quantity, e.g. "Rui (5)".
                if (marketPlaceList[position].sellingQuantity != null) {
                    holder.fishNameTv.text =
                        marketPlaceList[position].fishName + " (" + marketPlaceList[position].sellingQuantity + ")"
                } else {
                    holder.fishNameTv.text =
                        marketPlaceList[position].fishName + " (" + marketPlaceList[position].quantity + ")"
                }

            }

            // Price follows the same last-write-wins search, and sellingPrice is used whenever it
            // is non-null. A matched unit gives the taka icon plus e.g. "120/kg"; otherwise the
            // text is just the icon and the amount.
            if (fishUnitList.isNotEmpty()) {
                for (fishUnit: FishUnit in fishUnitList) {
                    if (fishUnit.id == marketPlaceList[position].fishUnit) {

                        if (marketPlaceList[position].sellingPrice != null) {
                            holder.fishPriceTv.text =
                                context.getString(R.string.taka_icon_txt) + marketPlaceList[position].sellingPrice + "/" + fishUnit.unit
                        } else {
                            holder.fishPriceTv.text =
                                context.getString(R.string.taka_icon_txt) + marketPlaceList[position].price + "/" + fishUnit.unit
                        }
                        break

                    } else {

                        if (marketPlaceList[position].sellingPrice != null) {
                            holder.fishPriceTv.text =
                                context.getString(R.string.taka_icon_txt) + marketPlaceList[position].sellingPrice
                        } else {
                            holder.fishPriceTv.text =
                                context.getString(R.string.taka_icon_txt) + marketPlaceList[position].price
                        }

                    }
                }
            } else {

                if (marketPlaceList[position].sellingPrice != null) {
                    holder.fishPriceTv.text =
                        context.getString(R.string.taka_icon_txt) + marketPlaceList[position].sellingPrice
                } else {
                    holder.fishPriceTv.text =
                        context.getString(R.string.taka_icon_txt) + marketPlaceList[position].price
                }

            }

            holder.fishPostDateTv.text = marketPlaceList[position].postTime
            holder.fishSKUTv.text = "SKU: " + marketPlaceList[position].sku

            // sold is compared with true, so a null value counts as not sold. The else branch
            // resets a marker that a recycled holder may still show from a sold post.
            if (marketPlaceList[position].sold == true) {
                Utility.visibilityVisible(holder.soldSuccessIv)
                holder.soldSuccessIv.setImageResource(R.drawable.successful_icon)
            } else {
                Utility.visibilityInvisible(holder.soldSuccessIv)
            }
        } else {
            // Deleted posts stay in marketPlaceList and count toward getItemCount; only their row
            // is collapsed.
            Utility.visibilityGone(holder.postItemLayout)
        }

        // The listener is attached to collapsed rows as well, and when tapped it reads
        // marketPlaceList at the position captured at bind time.
        holder.postItemLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Extras are keyed by plain strings, so a key renamed here must match whatever
                // reads it from the intent. soldStatus carries the sold flag and fisherId carries
                // the customer field.
                context.startActivity(Intent(context, PostDetailsActivity::class.java)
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
                    .putExtra("soldStatus", marketPlaceList[position].sold)
                    .putExtra("perPieceWeight", marketPlaceList[position].perPieceWeight)
                    .putExtra("piecePerKg", marketPlaceList[position].piecePerKg)
                )
            }

        })
    }
}
