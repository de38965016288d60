/*
 * Fills SearchActivity's seller spinner from a Retrofit list of sellers. A successful, non-empty
 * reply replaces sellerList, rebuilds sellerNameList with a prompt at index 0, and records each
 * name's id in sellerNameIdMap. It then attaches a new adapter and selection listener. Failures
 * and error replies only show a toast.
 */
package fisheries.android.activity

import android.widget.ArrayAdapter
import android.widget.Toast

import fisheries.android.R
import fisheries.android.model.Seller

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SellerFilterCallback constructor(val activity: SearchActivity) : Callback<ArrayList<Seller>> {

    override fun onFailure(call: Call<ArrayList<Seller>>, t: Throwable) {
        Toast.makeText(activity, "" + t.message, Toast.LENGTH_LONG).show()
    }


    override fun onResponse(call: Call<ArrayList<Seller>>, response: Response<ArrayList<Seller>>) {

        // The name list is cleared before the status check, so an error or empty reply leaves it
        // empty and sets no new adapter. Names are map keys: two sellers with the same name keep
        // the later id, and a null name or id throws.
        activity.sellerNameList.clear()
        if (response.isSuccessful) {
            if (response.body() != null && response.body()!!.isNotEmpty()) {
                activity.sellerList = response.body()!!
                for (item in activity.sellerList) {
                    activity.sellerNameList.add(item.name!!)
                    activity.sellerNameIdMap[item.name!!] = item.id!!
                }

                // With the prompt at index 0, reply entry i sits at spinner position i + 1.
                activity.sellerNameList.add(0, activity.getString(R.string.select_fish_farmer_txt))
                activity.fisherManSpinner.setOnItemSelectedListener(SellerFilterItemSelectedListener(this))

                val sellerNameAdapter = ArrayAdapter(activity, R.layout.spinner_item, activity.sellerNameList)
                sellerNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.fisherManSpinner.setAdapter(sellerNameAdapter)
            }
        } else {
            Toast.makeText(activity, "" + response.message(), Toast.LENGTH_LONG).show()
        }

    }


}
