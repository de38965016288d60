/*
 * Handles union spinner choices by looking up the chosen text in unionNameIdMap and storing the
 * result, which may be null, in unionId. Position 0 is the prompt row and passes the search button
 * to Utility.visibilityGone. Any other row passes it to Utility.visibilityVisible.
 */
package fisheries.android.activity

import android.view.View
import android.widget.AdapterView

import fisheries.android.other.Utility

class UnionFilterItemSelectedListener constructor(private val callback: UnionFilterCallback) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        val selectedUnion = parent?.getItemAtPosition(position).toString()
        callback.activity.unionId = callback.activity.unionNameIdMap[selectedUnion]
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
