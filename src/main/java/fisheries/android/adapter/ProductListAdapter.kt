/*
 * Shows marketplace items as rows of model_list_item with just the fish image and name.
 * RecyclerView inflates each row through onCreateViewHolder and sizes the list by marketPlaceList.
 * onBindViewHolder fills the row and attaches a tap handler. A tap starts ProductDetailsActivity
 * with the fish name, image and fish id as extras. The id travels under the key "fish_Id", whose
 * spelling must be matched exactly by whatever reads it.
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
import fisheries.android.activity.ProductDetailsActivity
import fisheries.android.model.MarketPlace

class ProductListAdapter(val context: Context, private val marketPlaceList: ArrayList<MarketPlace>): RecyclerView.Adapter<ProductListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductListViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.model_list_item, parent, false)
        return ProductListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return marketPlaceList.size
    }

    override fun onBindViewHolder(holder: ProductListViewHolder, position: Int) {
        Picasso.get().load(marketPlaceList[position].fishImage).into(holder.imageIv)
        holder.nameTv.text = marketPlaceList[position].fishName

        holder.linearLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                context.startActivity(Intent(context, ProductDetailsActivity::class.java)
                    .putExtra("fishName", marketPlaceList[position].fishName)
                    .putExtra("fish_Id", marketPlaceList[position].fishId)
                    .putExtra("fishImage", marketPlaceList[position].fishImage))
            }

        })
    }
}
