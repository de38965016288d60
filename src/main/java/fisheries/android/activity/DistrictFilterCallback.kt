/*
 * Retrofit callback that turns the server's district list into the district spinner of a
 * SearchActivity. A successful, non-empty answer replaces the activity's districtList, appends
 * each name to districtNameList and records name to id in districtNameIdMap. It then puts the
 * placeholder text first, attaches a DistrictFilterItemSelectedListener and sets a new adapter
 * over the name list. A failed call or an unsuccessful status only shows a toast.
 */
package fisheries.android.activity

import android.widget.ArrayAdapter
import android.widget.Toast

import fisheries.android.R
import fisheries.android.model.District

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DistrictFilterCallback constructor(val activity: SearchActivity) : Callback<ArrayList<District>> {

    override fun onFailure(call: Call<ArrayList<District>>, t: Throwable) {
        // Concatenating with an empty string turns a null message into the text "null", so the
        // toast always has something to show.
        Toast.makeText(activity, "" + t.message, Toast.LENGTH_LONG).show()
    }


    override fun onResponse(call: Call<ArrayList<District>>, response: Response<ArrayList<District>>) {

        activity.districtNameList.clear()
        if (response.isSuccessful) {
            if (response.body() != null && response.body()!!.isNotEmpty()) {
                activity.districtList = response.body()!!
                for (item in activity.districtList) {
                    activity.districtNameList.add(item.bnName!!)
                    // Duplicate names keep the last id, e.g. two districts sharing one name with
                    // ids 3 and 7 map to 7; the map is not cleared between answers.
                    activity.districtNameIdMap[item.bnName!!] = item.id!!
                }

                activity.districtNameList.add(0, activity.getString(R.string.select_district_txt))
                activity.districtSpinner.setOnItemSelectedListener(DistrictFilterItemSelectedListener(this))

                val districtAdapter = ArrayAdapter(activity, R.layout.spinner_item, activity.districtNameList)
                districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.districtSpinner.setAdapter(districtAdapter)
            }
        } else {
            Toast.makeText(activity, "" + response.message(), Toast.LENGTH_LONG).show()
        }

    }
}
