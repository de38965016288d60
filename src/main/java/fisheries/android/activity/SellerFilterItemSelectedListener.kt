/*
 * Spinner listener that sets sellerId on the activity held by its SellerFilterCallback, looking
 * the chosen name up in sellerNameIdMap. Position 0 sends the search button to
 * Utility.visibilityGone; any other position sends it to Utility.visibilityVisible.
 */
package fisheries.android.activity

import android.view.View
import android.widget.AdapterView

import fisheries.android.other.Utility

class SellerFilterItemSelectedListener constructor(private val callback: SellerFilterCallback) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val selectedSeller = parent?.getItemAtPosition(position).toString()
        // A name with no entry in the map, such as the placeholder, sets sellerId to null.
        callback.activity.sellerId = callback.activity.sellerNameIdMap[selectedSeller]
        if (position == 0) {
            Utility.visibilityGone(callback.activity.searchFishItemIvBtn)
        } else {
            Utility.visibilityVisible(callback.activity.searchFishItemIvBtn)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        return
    }
}
