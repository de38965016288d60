/*
 * Holds the views of one bid row, found once by id when the holder is created: the layout that
 * receives taps, and the SKU, price, quantity and comment texts that ShowBiddingListAdapter fills
 * in.
 */
package fisheries.android.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fisheries.android.R

class ShowBiddingListViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val biddingDetailsLayout: LinearLayout = view.findViewById(R.id.lLayout_biddingDetailsId)
    val biddingFishSkuTv: TextView = view.findViewById(R.id.tv_biddingFishSkuId)
    val biddingPriceTv: TextView = view.findViewById(R.id.tv_biddingPriceId)
    val biddingQuantityTv: TextView = view.findViewById(R.id.tv_biddingQuantityId)
    val biddingCommentTv: TextView = view.findViewById(R.id.tv_biddingCommentId)
}
