/*
 * Spinner listener that turns the chosen district name back into its id on the SearchActivity held
 * by the callback. It passes the search button to Utility.visibilityGone for the placeholder at
 * position 0 and to Utility.visibilityVisible for any real district.
 */
package fisheries.android.activity

import android.view.View
import android.widget.AdapterView

import fisheries.android.other.Utility

class DistrictFilterItemSelectedListener constructor(private val callback: DistrictFilterCallback) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val selectedDistrict = parent?.getItemAtPosition(position).toString()
        // The placeholder text is not a key of the map, so choosing position 0 sets districtId to
        // null.
        callback.activity.districtId = callback.activity.districtNameIdMap[selectedDistrict]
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
