/*
 * Retrofit callback that fills the fish name spinner of a SearchActivity. Unlike the other filter
 * callbacks it keeps no name-to-id map: it stores the fish list, copies each fishName into
 * fishNameTextList and puts the placeholder first. It then attaches a
 * FishNameFilterItemSelectedListener and sets a new adapter. A failure or an unsuccessful status
 * shows a toast.
 */
package fisheries.android.activity

import android.widget.ArrayAdapter
import android.widget.Toast

import fisheries.android.R
import fisheries.android.model.FishName

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FishNameFilterCallback constructor(val activity: SearchActivity) : Callback<ArrayList<FishName>> {

    override fun onFailure(call: Call<ArrayList<FishName>>, t: Throwable) {
        Toast.makeText(activity, "" + t.message, Toast.LENGTH_LONG).show()
    }


    override fun onResponse(call: Call<ArrayList<FishName>>, response: Response<ArrayList<FishName>>) {

        activity.fishNameTextList.clear()
        if (response.isSuccessful) {
            if (response.body() != null && response.body()!!.isNotEmpty()) {
                activity.fishNameList = response.body()!!
                for (item in activity.fishNameList) {
                    activity.fishNameTextList.add(item.fishName!!)
                }

                // Because of this insertion, fishNameList[i] is shown at spinner position i + 1,
                // which is the number FishNameFilterItemSelectedListener stores as fishNameId.
                activity.fishNameTextList.add(0, activity.getString(R.string.select_fish_name_txt))
                activity.fishNameSpinner.setOnItemSelectedListener(FishNameFilterItemSelectedListener(this))

                val fishNameAdapter = ArrayAdapter(activity, R.layout.spinner_item, activity.fishNameTextList)
                fishNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.fishNameSpinner.setAdapter(fishNameAdapter)
            }
        } else {
            Toast.makeText(activity, "" + response.message(), Toast.LENGTH_LONG).show()
        }

    }
}
