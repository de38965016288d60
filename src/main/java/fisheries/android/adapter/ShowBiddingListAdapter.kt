/*
 * Lists bids as rows showing SKU, price, quantity and comment; a tap looks up the bid's product
 * and opens its buyer details screen. Rows are filled from biddingList alone. The tap triggers an
 * asynchronous Retrofit call that fetches the whole fish list and matches it on SKU.
 * BuyerProductDetailsActivity is started from the response callback, not from the tap itself.
 */
package fisheries.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import fisheries.android.R
import fisheries.android.activity.BuyerProductDetailsActivity
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.Bidding
import fisheries.android.model.MarketPlace
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShowBiddingListAdapter(val context: Context, private val biddingList: ArrayList<Bidding>): RecyclerView.Adapter<ShowBiddingListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShowBiddingListViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.model_show_bidding_list_layout_design, parent, false)
        return ShowBiddingListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return biddingList.size
    }

    override fun onBindViewHolder(holder: ShowBiddingListViewHolder, position: Int) {
        holder.biddingFishSkuTv.text = context.getString(R.string.sku_txt) + ": " + biddingList[position].product_sku
        holder.biddingPriceTv.text = context.getString(R.string.price_txt) + ": " + context.getString(R.string.taka_icon_txt) + biddingList[position].price
        // Quantity is always labelled in kg, whatever unit the listed product uses.
        holder.biddingQuantityTv.text = context.getString(R.string.quantity_txt) + ": " + biddingList[position].quantity + " kg"

        // An empty description shows the no-comment string instead of a bare comment label
        // followed by nothing.
        if (biddingList[position].description.isEmpty()) {
            holder.biddingCommentTv.text = context.getString(R.string.no_comment_txt)
        } else {
            holder.biddingCommentTv.text = context.getString(R.string.comment_txt) + ": " + biddingList[position].description
        }

        holder.biddingDetailsLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap finds the listing of this bid by its SKU and passes it to
                // BuyerProductDetailsActivity under the keys that screen reads.
                RetrofitClient.instance.getFishDetails.enqueue(object : Callback<ArrayList<MarketPlace>> {
                    // A failed call shows the throwable's message in a long toast. Concatenating
                    // with "" makes a null message print as "null" instead of failing.
                    override fun onFailure(call: Call<ArrayList<MarketPlace>>, t: Throwable) {
                        Toast.makeText(context, "" + t.message, Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<ArrayList<MarketPlace>>, response: Response<ArrayList<MarketPlace>>) {
                        // A null body or no SKU match returns without navigating, so the tap then
                        // has no visible effect. If several listings share the SKU, the first one
                        // wins. biddingList is read at the captured position when the response
                        // arrives, not when tapped.
                        val fish = response.body()?.find { it.sku == biddingList[position].product_sku } ?: return
                        // customerId and fisherId both carry fish.customer. Unlike the extras in
                        // PostListAdapter, no soldStatus extra is sent here.
                        context.startActivity(Intent(context, BuyerProductDetailsActivity::class.java)
                            .putExtra("fishName", fish.fishName)
                            .putExtra("fishImage", fish.fishImage)
                            .putExtra("fishCategory", fish.categories)
                            .putExtra("fishUnit", fish.fishUnit)
                            .putExtra("fishSize", fish.fishSize)
                            .putExtra("fisherId", fish.customer)
                            .putExtra("fishRealImage", fish.realFishImage)
                            .putExtra("fisherGpsLocation", fish.gpsLocation)
                            .putExtra("fishSku", fish.sku)
                            .putExtra("fishQuantity", fish.quantity)
                            .putExtra("sellingQuantity", fish.sellingQuantity)
                            .putExtra("fishPrice", fish.price)
                            .putExtra("sellingPrice", fish.sellingPrice)
                            .putExtra("customerId", fish.customer)
                            .putExtra("perPieceWeight", fish.perPieceWeight)
                            .putExtra("piecePerKg", fish.piecePerKg))
                    }
                })
            }

        })

    }

}
