/*
 * Spinner listener that maps the chosen size text to its id via fishSizeNameIdMap on the
 * callback's SearchActivity. It toggles the search button through Utility, hiding it for the
 * placeholder at position 0 and showing it for a real size.
 */
package fisheries.android.activity

import android.view.View
import android.widget.AdapterView

import fisheries.android.other.Utility

class FishSizeFilterItemSelectedListener constructor(private val callback: FishSizeFilterCallback) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val selectedFishSize = parent?.getItemAtPosition(position).toString()
        // The placeholder is not a key, so position 0 sets fishSizeId to null.
        callback.activity.fishSizeId = callback.activity.fishSizeNameIdMap[selectedFishSize]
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
