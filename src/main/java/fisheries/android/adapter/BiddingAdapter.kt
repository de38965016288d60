/*
 * Lists bids in a RecyclerView, each row showing the buyer's name and phone with leading icons,
 * the price, the quantity in kilograms and the comment. Tapping a row passes that bid's values to
 * a popup built by alertDialog, and tapping the phone number inside the popup hands it to the
 * dialer through phoneCallIntent. The row and the popup format their text the same way from string
 * resources.
 */
package fisheries.android.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import fisheries.android.R
import fisheries.android.model.Bidding
import java.util.ArrayList

class BiddingAdapter(
    val context: Context,
    private val biddingList: ArrayList<Bidding>
) : RecyclerView.Adapter<BiddingViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BiddingViewHolder {

        val view =
            LayoutInflater.from(context).inflate(R.layout.model_bidding_list_item, parent, false)
        return BiddingViewHolder(view)
    }

    override fun getItemCount(): Int {
        return biddingList.size
    }

    override fun onBindViewHolder(holder: BiddingViewHolder, position: Int) {

        // The icon goes in the start position only; the three nulls leave top, end and bottom
        // without drawables.
        holder.buyerNameTv.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(
                context,
                R.drawable.ic_person_black_24dp
            ), null, null, null
        )

        holder.buyerPhoneNumberTv.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(
                context,
                R.drawable.ic_phone_black_24dp
            ),
            null, null, null
        )

        holder.buyerNameTv.text = biddingList[position].customer.name
        holder.buyerPhoneNumberTv.text = biddingList[position].customer_phone
        // A price of "250" becomes the price label, ": ", the currency symbol string and then 250,
        // with no space before the number.
        holder.biddingPriceTv.text = context.getString(R.string.price_txt) +
                ": " + context.getString(R.string.taka_icon_txt) + biddingList[position].price
        holder.biddingQuantityTv.text = context.getString(R.string.quantity_txt) + ": " +
                biddingList[position].quantity + " kg"

        // An empty description shows the no-comment text instead of a bare comment label.
        if (biddingList[position].description.isEmpty()) {
            holder.biddingCommentTv.text = context.getString(R.string.no_comment_txt)
        } else {
            holder.biddingCommentTv.text = context.getString(R.string.comment_txt) +
                    ": " + biddingList[position].description
        }


        //send values to alert dialog for showing bidder details
        val buyerName = biddingList[position].customer.name
        // The click listener captures these values as they were at bind time rather than reading
        // biddingList when tapped.
        val phoneNumber = biddingList[position].customer_phone
        val price = biddingList[position].price
        val quantity = biddingList[position].quantity
        val comment = biddingList[position].description

        holder.biddingDetailsLayout.setOnClickListener {
            alertDialog(buyerName, phoneNumber, price, quantity, comment)
        }
    }

    private fun alertDialog(
        buyerName: String,
        phoneNumber: String,
        price: String,
        quantity: String,
        comment: String
    ) {
        // create() returns the dialog without showing it, so the view can be filled in and
        // attached before show is called.
        val alertDialog = AlertDialog.Builder(context).create()
        // Inflated with no parent because the dialog supplies its own container once setView is
        // called.
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.bidding_details_popup_layout_design, null)

        val buyerNameTv = view.findViewById<TextView>(R.id.tv_alertDialogBiddingBuyerNameId)
        val phoneNumberTv = view.findViewById<TextView>(R.id.tv_alertDialogBiddingPhoneNumberId)
        val priceTv = view.findViewById<TextView>(R.id.tv_alertDialogBiddingPriceId)
        val quantityTv = view.findViewById<TextView>(R.id.tv_alertDialogBiddingQuantityId)
        val commentTv = view.findViewById<TextView>(R.id.tv_alertDialogBiddingCommentId)
        val okBtn = view.findViewById<TextView>(R.id.btn_alertDialogBiddingOkId)

        buyerNameTv.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(
                context,
                R.drawable.ic_person_black_24dp
            ), null, null, null
        )

        // The popup uses the green forwarded-call icon here, unlike the plain phone icon in the
        // list row.
        phoneNumberTv.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(
                context,
                R.drawable.ic_phone_forwarded_green_24dp
            ),
            null, null, null
        )

        buyerNameTv.text = buyerName
        phoneNumberTv.text = phoneNumber
        priceTv.text = context.getString(R.string.price_txt) +
                ": " + context.getString(R.string.taka_icon_txt) + price
        quantityTv.text = context.getString(R.string.quantity_txt) + ": " + quantity + " kg"

        if (comment.isEmpty()) {
            commentTv.text = context.getString(R.string.no_comment_txt)
        } else {
            commentTv.text = context.getString(R.string.comment_txt) +
                    ": " + comment
        }

        //open phone dial intent
        phoneNumberTv.setOnClickListener {
            phoneCallIntent(phoneNumber)
        }

        okBtn.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.setView(view)
        alertDialog.show()
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call,
     * so no call permission is needed.
     */
    private fun phoneCallIntent(phoneNumber: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel: $phoneNumber")
        context.startActivity(intent)
    }
}
