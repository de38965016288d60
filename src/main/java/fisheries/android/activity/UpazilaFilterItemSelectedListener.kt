/*
 * Handles upazila spinner choices by looking up the chosen text in upazilaNameIdMap and storing
 * the result in upazilaId, which stays null when the text is not a key. Position 0, the prompt
 * row, passes the search button to Utility.visibilityGone. Every other position passes it to
 * Utility.visibilityVisible.
 */
package fisheries.android.activity

import android.view.View
import android.widget.AdapterView

import fisheries.android.other.Utility

class UpazilaFilterItemSelectedListener constructor(private val callback: UpazilaFilterCallback) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val selectedUpazila = parent?.getItemAtPosition(position).toString()
        callback.activity.upazilaId = callback.activity.upazilaNameIdMap[selectedUpazila]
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
