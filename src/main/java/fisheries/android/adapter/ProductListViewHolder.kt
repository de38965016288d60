/*
 * Holds a product row's click layout, image and name views. The ids are the same ones
 * MarketPlaceViewHolder looks up, minus its price view.
 */
package fisheries.android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fisheries.android.R

class ProductListViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val linearLayout: LinearLayout = view.findViewById(R.id.linear_itemClickLayoutId)
    val imageIv: ImageView = view.findViewById(R.id.iv_fishImageId)
    val nameTv: TextView = view.findViewById(R.id.tv_fishNameId)
}
