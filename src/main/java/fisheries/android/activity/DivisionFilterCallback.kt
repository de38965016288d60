/*
 * Retrofit callback that fills the division spinner of a SearchActivity from the server's division
 * list. On a successful, non-empty answer it stores the list, collects each name with its id in
 * divisionNameIdMap and puts the placeholder first. It then attaches a
 * DivisionFilterItemSelectedListener before setting a fresh adapter over divisionNameList. Network
 * failures and unsuccessful statuses end in a toast of the error or HTTP message.
 */
package fisheries.android.activity

import android.widget.ArrayAdapter
import android.widget.Toast

import fisheries.android.R
import fisheries.android.model.Division

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DivisionFilterCallback constructor(val activity: SearchActivity) : Callback<ArrayList<Division>> {

    override fun onFailure(call: Call<ArrayList<Division>>, t: Throwable) {
        Toast.makeText(activity, "" + t.message, Toast.LENGTH_LONG).show()
    }


    override fun onResponse(call: Call<ArrayList<Division>>, response: Response<ArrayList<Division>>) {

        // Cleared before the status check, so an unsuccessful or empty answer leaves
        // divisionNameList empty.
        activity.divisionNameList.clear()
        if (response.isSuccessful) {
            if (response.body() != null && response.body()!!.isNotEmpty()) {
                activity.divisionList = response.body()!!
                for (item in activity.divisionList) {
                    activity.divisionNameList.add(item.bnName!!)
                    activity.divisionNameIdMap[item.bnName!!] = item.id!!
                }

                // Inserted after the loop so the placeholder takes position 0 and never enters
                // divisionNameIdMap; every real name moves up one position.
                activity.divisionNameList.add(0, activity.getString(R.string.select_division_txt))
                activity.divisionSpinner.setOnItemSelectedListener(DivisionFilterItemSelectedListener(this))

                val divisionAdapter = ArrayAdapter(activity, R.layout.spinner_item, activity.divisionNameList)
                divisionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.divisionSpinner.setAdapter(divisionAdapter)
            }
        } else {
            Toast.makeText(activity, "" + response.message(), Toast.LENGTH_LONG).show()
        }

    }
}
