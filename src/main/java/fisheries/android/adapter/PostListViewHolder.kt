/*
 * Holds the views of one post row, found once by id when the holder is created: the outer layout
 * that takes taps and is collapsed for deleted posts, the fish image, the name, price, post date
 * and SKU texts, and the sold marker image.
 */
package fisheries.android.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fisheries.android.R

class PostListViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val postItemLayout: LinearLayout = view.findViewById(R.id.lLayout_modelId)
    val fishImageIv: ImageView = view.findViewById(R.id.iv_showFishImageId)
    val fishNameTv: TextView = view.findViewById(R.id.tv_showFishNameId)
    val fishPriceTv: TextView = view.findViewById(R.id.tv_showPriceId)
    val fishPostDateTv: TextView = view.findViewById(R.id.tv_showDateId)
    val fishSKUTv: TextView = view.findViewById(R.id.tv_showSKUId)
    val soldSuccessIv: ImageView = view.findViewById(R.id.iv_soldSuccessId)
}
