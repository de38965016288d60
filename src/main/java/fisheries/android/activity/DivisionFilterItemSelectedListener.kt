/*
 * Spinner listener that maps the chosen division name to its id through divisionNameIdMap on the
 * callback's SearchActivity. It toggles the search button: Utility.visibilityGone for the
 * placeholder at position 0, Utility.visibilityVisible otherwise.
 */
package fisheries.android.activity

import android.view.View
import android.widget.AdapterView

import fisheries.android.other.Utility

class DivisionFilterItemSelectedListener constructor(private val callback: DivisionFilterCallback) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val selectedDivision = parent?.getItemAtPosition(position).toString()
        // Example: with a name of id 4 at position 1, choosing position 1 sets divisionId 4, while
        // position 0 looks up the placeholder text and gets null.
        callback.activity.divisionId = callback.activity.divisionNameIdMap[selectedDivision]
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
