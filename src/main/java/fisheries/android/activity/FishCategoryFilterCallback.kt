/*
 * Retrofit callback that builds the fish category spinner of a SearchActivity from the server's
 * category list. Each Category's category text becomes a spinner entry and a key of
 * categoryNameIdMap that points to its id. The placeholder goes first, a
 * FishCategoryFilterItemSelectedListener is attached, and a new adapter is set over
 * categoryNameList. A failed call or an unsuccessful status only shows a toast, and an empty body
 * leaves the name list empty.
 */
package fisheries.android.activity

import android.widget.ArrayAdapter
import android.widget.Toast

import fisheries.android.R
import fisheries.android.model.Category

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FishCategoryFilterCallback constructor(val activity: SearchActivity) : Callback<ArrayList<Category>> {

    override fun onFailure(call: Call<ArrayList<Category>>, t: Throwable) {
        Toast.makeText(activity, "" + t.message, Toast.LENGTH_LONG).show()
    }


    override fun onResponse(call: Call<ArrayList<Category>>, response: Response<ArrayList<Category>>) {

        activity.categoryNameList.clear()
        if (response.isSuccessful) {
            if (response.body() != null && response.body()!!.isNotEmpty()) {
                activity.categoryList = response.body()!!
                for (item in activity.categoryList) {
                    // The category field is the display name; every item needs both it and an id,
                    // since the two !! throw a NullPointerException on a null before the spinner
                    // is touched.
                    activity.categoryNameList.add(item.category!!)
                    activity.categoryNameIdMap[item.category!!] = item.id!!
                }

                // With the placeholder at index 0, categoryList[i] appears at spinner position i +
                // 1.
                activity.categoryNameList.add(0, activity.getString(R.string.select_category_txt))
                activity.fishCategorySpinner.setOnItemSelectedListener(FishCategoryFilterItemSelectedListener(this))

                val fishCategoryAdapter = ArrayAdapter(activity, R.layout.spinner_item, activity.categoryNameList)
                fishCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.fishCategorySpinner.setAdapter(fishCategoryAdapter)
            }
        } else {
            Toast.makeText(activity, "" + response.message(), Toast.LENGTH_LONG).show()
        }

    }
}
