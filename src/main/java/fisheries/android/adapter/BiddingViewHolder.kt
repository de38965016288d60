/*
 * Holds references to one bid row's views, looked up once per inflated layout so BiddingAdapter
 * can fill them on every bind without repeating findViewById.
 */
package fisheries.android.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fisheries.android.R

class BiddingViewHolder (view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Whole-row container that BiddingAdapter makes clickable to open the details popup.
     */
    val biddingDetailsLayout: LinearLayout =
        view.findViewById(R.id.lLayout_biddingDetailsId)
    val buyerNameTv: TextView = view.findViewById(R.id.tv_buyerNameId)
    val buyerPhoneNumberTv: TextView = view.findViewById(R.id.tv_buyerPhoneNumberId)
    val biddingPriceTv: TextView = view.findViewById(R.id.tv_biddingPriceId)
    val biddingQuantityTv: TextView = view.findViewById(R.id.tv_biddingQuantityId)
    val biddingCommentTv: TextView = view.findViewById(R.id.tv_biddingCommentId)
}
