/*
 * Spinner listener that sets categoryId on the callback's SearchActivity from the chosen category
 * text through categoryNameIdMap. It passes the search button to Utility.visibilityGone at
 * position 0, the placeholder, and to Utility.visibilityVisible for every other position.
 */
package fisheries.android.activity

import android.view.View
import android.widget.AdapterView

import fisheries.android.other.Utility

class FishCategoryFilterItemSelectedListener constructor(private val callback: FishCategoryFilterCallback) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val selectedFishCategory = parent?.getItemAtPosition(position).toString()
        // A text missing from the map, such as the placeholder, yields a null categoryId.
        callback.activity.categoryId = callback.activity.categoryNameIdMap[selectedFishCategory]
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
