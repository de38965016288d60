/*
 * Holds the click layout, fish image, name and price views of one marketplace row. They are found
 * by id once, when the holder is built, so binding code can reuse them.
 */
package fisheries.android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fisheries.android.R

class MarketPlaceViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val linearLayout: LinearLayout = view.findViewById(R.id.linear_itemClickLayoutId)
    val fishImageIv: ImageView = view.findViewById(R.id.iv_fishImageId)
    val fishNameTv: TextView = view.findViewById(R.id.tv_fishNameId)
    val fishPriceTv: TextView = view.findViewById(R.id.tv_fishPriceId)
}
