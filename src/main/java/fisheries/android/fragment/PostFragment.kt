/*
 * Shows the signed-in user's marketplace posts that are not marked deleted, in a list with
 * pull-to-refresh. Once the view exists, the fragment binds its views and reads the stored phone
 * number. It then runs three asynchronous Retrofit requests in a chain: fish units, then all
 * users, then all marketplace entries. The user whose phone matches the stored number supplies the
 * customer id used to filter the entries, and the fetched units go to PostListAdapter along with
 * the filtered posts. Any failure or unsuccessful response stops the spinner, hides the progress
 * bar and shows a toast if the fragment still has an activity.
 */
package fisheries.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import fisheries.android.R
import fisheries.android.adapter.PostListAdapter
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.FishUnit
import fisheries.android.model.MarketPlace
import fisheries.android.model.User
import fisheries.android.other.Utility

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostFragment : Fragment() {

    private lateinit var progressBar: ProgressBar
    private lateinit var noPostFound: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Set from the matching user in the users response and passed to fetchFishes; stays null until
     * such a user is found.
     */
    private var userId: Int? = null
    private var userPhoneNumber: String? = null
    /**
     * Holds the delete flag of the entry currently being checked in the filter loop in
     * fetchFishes; nothing else reads it.
     */
    private var delete: Boolean? = false
    /**
     * The three response lists below are replaced by each response body rather than filled item by
     * item, so each one holds the latest server list.
     */
    private var userList = ArrayList<User>()
    private var marketPlaceList = ArrayList<MarketPlace>()
    private var userPostList = ArrayList<MarketPlace>()
    private var fishUnitList = ArrayList<FishUnit>()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_post, container, false)
    }

    /**
     * The order matters: the callbacks use the lateinit views bound by initialization, and
     * fetchUserDetails compares users against the phone number read by getSharedPrefValue, so both
     * must run before the first request.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initialization(view)
        getSharedPrefValue()
        getFishesWithUnit()
    }

    //=============================================================================================
    //this is handled the swipe refresh layout
    //get fishes details from server
    private fun getFishesWithUnit() {
        // A swipe restarts the whole chain from the units request, so users and posts are fetched
        // again as well.
        swipeRefreshLayout.setOnRefreshListener {
            fetchFishesWithUnit()
        }
        fetchFishesWithUnit()
    }

    //this is handled the fetching fishes unit details
    private fun fetchFishesWithUnit() {
        swipeRefreshLayout.isRefreshing = true

        // Retrofit on Android delivers these callbacks on the main thread, so they can update the
        // views directly.
        RetrofitClient.instance.getFishUnits.enqueue(object : Callback<ArrayList<FishUnit>> {
            override fun onFailure(call: Call<ArrayList<FishUnit>>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                Utility.visibilityGone(progressBar)
                if (activity != null) {
                    android.widget.Toast.makeText(
                        activity,
                        "" + t.message,
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onResponse(
                call: Call<ArrayList<FishUnit>>,
                response: Response<ArrayList<FishUnit>>
            ) {
                // The list is cleared before the body is checked, so a null or empty body passes
                // an empty unit list down the chain instead of the units from an earlier refresh.
                fishUnitList.clear()
                swipeRefreshLayout.isRefreshing = true
                if (response.isSuccessful) {
                    if (response.body() != null && !response.body().isNullOrEmpty()) {
                        fishUnitList = response.body()!!
                    }
                    // Without units the posts still load; the adapter then shows them unit-less.
                    fetchUserDetails(fishUnitList)
                } else {
                    swipeRefreshLayout.isRefreshing = false
                    Utility.visibilityGone(progressBar)
                    if (activity != null) {
                        android.widget.Toast.makeText(
                            activity,
                            "" + response.message(),
                            android.widget.Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        })
    }

    //=============================================================================================
    //get user details from server
    private fun fetchUserDetails(fishUnits: ArrayList<FishUnit>) {
        swipeRefreshLayout.isRefreshing = true

        RetrofitClient.instance.getUserDetails.enqueue(object : Callback<ArrayList<User>> {
            override fun onFailure(call: Call<ArrayList<User>>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                Utility.visibilityGone(progressBar)
                if (activity != null) {
                    android.widget.Toast.makeText(
                        activity,
                        "" + t.message,
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onResponse(
                call: Call<ArrayList<User>>,
                response: Response<ArrayList<User>>
            ) {
                // If the body is null or empty, userList stays cleared and the check below finds
                // no match.
                userList.clear()
                swipeRefreshLayout.isRefreshing = true
                if (response.isSuccessful) {
                    if (response.body() != null && !response.body().isNullOrEmpty()) {
                        userList = response.body()!!
                        for (user in userList) {
                            if (user.phone == userPhoneNumber) {
                                userId = user.id
                                // Each user whose phone matches starts its own posts request with
                                // that user's id. If no user matches, no posts request is made and
                                // the "no post" layout is shown below.
                                fetchFishes(userId!!, fishUnits)
                            }
                        }
                    }
                    // This also covers an empty users response: none returns true on an empty
                    // list, so the spinner stops and the "no post" layout shows without a posts
                    // request.
                    if (userList.none { it.phone == userPhoneNumber }) {
                        swipeRefreshLayout.isRefreshing = false
                        Utility.visibilityGone(progressBar)
                        Utility.visibilityGone(recyclerView)
                        Utility.visibilityVisible(noPostFound)
                    }
                } else {
                    swipeRefreshLayout.isRefreshing = false
                    Utility.visibilityGone(progressBar)
                    if (activity != null) {
                        android.widget.Toast.makeText(
                            activity,
                            "" + response.message(),
                            android.widget.Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        })
    }

    //=============================================================================================
    //this is the fetching fishes details from server
    private fun fetchFishes(customerId: Int, fishUnits: ArrayList<FishUnit>) {
        swipeRefreshLayout.isRefreshing = true
        // Cleared up front and then replaced by the response body, so entries from an earlier
        // refresh are not reused.
        marketPlaceList.clear()
        // Hidden while the request runs; the response decides whether it shows again.
        Utility.visibilityGone(noPostFound)

        // The request has no customer parameter, so every entry is fetched and filtered by
        // customerId on the device.
        RetrofitClient.instance.getFishDetails.enqueue(object : Callback<ArrayList<MarketPlace>> {
            override fun onFailure(call: Call<ArrayList<MarketPlace>>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                Utility.visibilityGone(progressBar)
                if (activity != null) {
                    android.widget.Toast.makeText(
                        activity,
                        "" + t.message,
                        android.widget.Toast.LENGTH_LONG
                    ).show()
                }
            }

            override fun onResponse(
                call: Call<ArrayList<MarketPlace>>,
                response: Response<ArrayList<MarketPlace>>
            ) {
                // Cleared so repeated refreshes do not add the same posts again to the list shown
                // by the adapter.
                userPostList.clear()
                // The spinner is switched off here or in a failure handler. The earlier success
                // handlers keep it on when the next request in the chain follows them.
                swipeRefreshLayout.isRefreshing = false
                if (response.isSuccessful) {
                    if (response.body() != null && !response.body().isNullOrEmpty()) {
                        Utility.visibilityGone(progressBar)
                        marketPlaceList = response.body()!!
                        for (marketPlace in marketPlaceList) {
                            // Entries with no customer, or with a different customer, are skipped.
                            if (marketPlace.customer!= null && marketPlace.customer == customerId) {
                                delete = marketPlace.delete
                                // Only entries whose delete flag is false are kept. For example,
                                // three entries for customer 7 flagged false, true and false
                                // produce two rows.
                                if (!delete!!)
                                    userPostList.add(marketPlace)
                            }
                        }
                        if (userPostList.size == 0) {
                            Utility.visibilityGone(recyclerView)
                            Utility.visibilityVisible(noPostFound)
                        } else {
                            Utility.visibilityGone(noPostFound)
                            Utility.visibilityVisible(recyclerView)
                            // The adapter is built only while the fragment has an activity;
                            // otherwise the adapter is set to null and the list shows nothing.
                            recyclerView.adapter = activity?.let {
                                PostListAdapter(
                                    it,
                                    userPostList,
                                    fishUnits
                                )
                            }
                        }
                    } else {
                        // A successful response with a null or empty body is treated like a user
                        // who has no posts.
                        Utility.visibilityGone(progressBar)
                        Utility.visibilityGone(recyclerView)
                        Utility.visibilityVisible(noPostFound)
                    }
                } else {
                    // On an unsuccessful response, the list and the "no post" layout keep the
                    // visibility they had before, apart from the hide done when the request
                    // started.
                    Utility.visibilityGone(progressBar)
                    if (activity != null) {
                        android.widget.Toast.makeText(
                            activity,
                            "" + response.message(),
                            android.widget.Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        })
    }

    //=============================================================================================
    //find id
    private fun initialization(view: View) {
        noPostFound = view.findViewById(R.id.lLayout_noPostFoundId)
        progressBar = view.findViewById(R.id.progressBarId)
        recyclerView = view.findViewById(R.id.rv_showPostListItemId)
        // Lays the post rows out as a vertical list.
        recyclerView.layoutManager = LinearLayoutManager(activity)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutId)
        // These colours cycle in the refresh spinner while a request is running.
        swipeRefreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorBlack,
            R.color.colorDeepBlue
        )
    }

    //=============================================================================================
    //get value from shared preference
    private fun getSharedPrefValue() {
        // The number is read only when the view is created, so a pull-to-refresh keeps using the
        // same phone number.
        userPhoneNumber = Utility.customPrefs(requireActivity(), "userInfo")
            .getString("userPhoneNumber", "")
    }
}
