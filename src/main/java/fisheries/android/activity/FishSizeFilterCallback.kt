/*
 * Retrofit callback that fills the fish size spinner of a SearchActivity from the server's size
 * list. A successful, non-empty answer replaces fishSizeList, adds each size text to
 * fishSizeNameList and maps it to its id in fishSizeNameIdMap. It then puts the placeholder first,
 * attaches a FishSizeFilterItemSelectedListener and sets a new adapter. Failed calls and
 * unsuccessful statuses show a toast with the message.
 */
package fisheries.android.activity

import android.widget.ArrayAdapter
import android.widget.Toast

import fisheries.android.R
import fisheries.android.model.FishSize

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FishSizeFilterCallback constructor(val activity: SearchActivity) : Callback<ArrayList<FishSize>> {

    override fun onFailure(call: Call<ArrayList<FishSize>>, t: Throwable) {
        Toast.makeText(activity, "" + t.message, Toast.LENGTH_LONG).show()
    }


    override fun onResponse(call: Call<ArrayList<FishSize>>, response: Response<ArrayList<FishSize>>) {

        // Done before the status check, so even a refused request empties fishSizeNameList.
        activity.fishSizeNameList.clear()
        if (response.isSuccessful) {
            if (response.body() != null && response.body()!!.isNotEmpty()) {
                activity.fishSizeList = response.body()!!
                for (item in activity.fishSizeList) {
                    activity.fishSizeNameList.add(item.size!!)
                    // Two sizes with the same text share one key; the later id overwrites the
                    // earlier one.
                    activity.fishSizeNameIdMap[item.size!!] = item.id!!
                }

                activity.fishSizeNameList.add(0, activity.getString(R.string.select_size_txt))
                activity.fishSizeSpinner.setOnItemSelectedListener(FishSizeFilterItemSelectedListener(this))

                val fishSizeAdapter = ArrayAdapter(activity, R.layout.spinner_item, activity.fishSizeNameList)
                fishSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.fishSizeSpinner.setAdapter(fishSizeAdapter)
            }
        } else {
            Toast.makeText(activity, "" + response.message(), Toast.LENGTH_LONG).show()
        }

    }
}
