/*
 * Fills SearchActivity's union spinner from a Retrofit list of unions, using each union's bnName
 * as its label. A successful, non-empty reply replaces unionList, rebuilds unionNameList with a
 * prompt at index 0, and maps each label to its id. It then attaches a new adapter and
 * UnionFilterItemSelectedListener. Other outcomes show a toast.
 */
package fisheries.android.activity

import android.widget.ArrayAdapter
import android.widget.Toast

import fisheries.android.R
import fisheries.android.model.Union

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UnionFilterCallback constructor(val activity: SearchActivity) : Callback<ArrayList<Union>> {

    override fun onFailure(call: Call<ArrayList<Union>>, t: Throwable) {
        Toast.makeText(activity, "" + t.message, Toast.LENGTH_LONG).show()
    }


    override fun onResponse(call: Call<ArrayList<Union>>, response: Response<ArrayList<Union>>) {

        // Cleared before the status check, so an error or empty reply leaves the list empty.
        // Duplicate bnName labels keep the later id, and a null label or id throws.
        activity.unionNameList.clear()
        if (response.isSuccessful) {
            if (response.body() != null && response.body()!!.isNotEmpty()) {
                activity.unionList = response.body()!!
                for (item in activity.unionList) {
                    activity.unionNameList.add(item.bnName!!)
                    activity.unionNameIdMap[item.bnName!!] = item.id!!
                }

                activity.unionNameList.add(0, activity.getString(R.string.select_union_txt))
                activity.unionSpinner.setOnItemSelectedListener(UnionFilterItemSelectedListener(this))

                val unionNameAdapter = ArrayAdapter(activity, R.layout.spinner_item, activity.unionNameList)
                unionNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.unionSpinner.setAdapter(unionNameAdapter)
            }
        } else {
            Toast.makeText(activity, "" + response.message(), Toast.LENGTH_LONG).show()
        }

    }
}
