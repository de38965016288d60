/*
 * Fills SearchActivity's upazila spinner from a Retrofit list of upazilas, labelled by bnName. A
 * successful, non-empty reply replaces upazilaList, rebuilds upazilaNameList with a prompt at
 * index 0, and maps each label to its id. It then attaches a new adapter and
 * UpazilaFilterItemSelectedListener. Failures and error replies only show a toast.
 */
package fisheries.android.activity

import android.widget.ArrayAdapter
import android.widget.Toast

import fisheries.android.R
import fisheries.android.model.Upazila

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpazilaFilterCallback constructor(val activity: SearchActivity) : Callback<ArrayList<Upazila>> {

    override fun onFailure(call: Call<ArrayList<Upazila>>, t: Throwable) {
        Toast.makeText(activity, "" + t.message, Toast.LENGTH_LONG).show()
    }


    override fun onResponse(call: Call<ArrayList<Upazila>>, response: Response<ArrayList<Upazila>>) {

        // Cleared before the status check, so an error or empty reply leaves the list empty. With
        // the prompt first, reply entry i appears at spinner position i + 1, and duplicate labels
        // keep the later id.
        activity.upazilaNameList.clear()
        if (response.isSuccessful) {
            if (response.body() != null && response.body()!!.isNotEmpty()) {
                activity.upazilaList = response.body()!!
                for (item in activity.upazilaList) {
                    activity.upazilaNameList.add(item.bnName!!)
                    activity.upazilaNameIdMap[item.bnName!!] = item.id!!
                }

                activity.upazilaNameList.add(0, activity.getString(R.string.select_upazila_txt))
                activity.upazilaSpinner.setOnItemSelectedListener(UpazilaFilterItemSelectedListener(this))

                val upazilaNameAdapter = ArrayAdapter(activity, R.layout.spinner_item, activity.upazilaNameList)
                upazilaNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.upazilaSpinner.setAdapter(upazilaNameAdapter)
            }
        } else {
            Toast.makeText(activity, "" + response.message(), Toast.LENGTH_LONG).show()
        }

    }
}
