package fisheries.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fisheries.android.R
import fisheries.android.activity.BuyerProductDetailsActivity
import fisheries.android.model.Bidding

/**
 * One row per Bidding. Labels come from string resources, and only the values are appended to
 * them.
 */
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
        // Quantity is always labelled in kg, e.g. 10 reads "<quantity_txt>: 10 kg".
        holder.biddingQuantityTv.text = context.getString(R.string.quantity_txt) + ": " + biddingList[position].quantity + " kg"

        // An empty description shows no_comment_txt instead of a comment label with nothing after
        // it.
        if (biddingList[position].description.isEmpty()) {
            holder.biddingCommentTv.text = context.getString(R.string.no_comment_txt)
        } else {
            holder.biddingCommentTv.text = context.getString(R.string.comment_txt) + ": " + biddingList[position].description
        }

        holder.biddingDetailsLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap passes the four values shown in the row to BuyerProductDetailsActivity.
                // The key names must match the ones that screen reads.
                context.apply {
                    startActivity(Intent(context, BuyerProductDetailsActivity::class.java)
                        .putExtra("biddingFishSku", biddingList[position].product_sku)
                        .putExtra("biddingFishPrice", biddingList[position].price)
                        .putExtra("biddingFishQuantity", biddingList[position].quantity)
                        .putExtra("biddingFishDescription", biddingList[position].description))
                }
            }

        })

    }

}
