/*
 * Spinner listener that stores the chosen fish name text and its spinner position on the
 * callback's SearchActivity. It passes the search button to Utility.visibilityGone or
 * Utility.visibilityVisible depending on whether the placeholder is chosen.
 */
package fisheries.android.activity

import android.view.View
import android.widget.AdapterView

import fisheries.android.other.Utility

class FishNameFilterItemSelectedListener constructor(private val callback: FishNameFilterCallback) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val selectedFishName = parent?.getItemAtPosition(position).toString()
        callback.activity.fishName = selectedFishName
        // Position counts the placeholder: the first fish gives 1, and position 0 gives 0 while
        // fishName holds the placeholder text itself.
        callback.activity.fishNameId = position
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
