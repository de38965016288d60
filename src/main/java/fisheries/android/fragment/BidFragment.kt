/*
 * Shows the bids placed by the stored user. onViewCreated binds the views, reads the saved phone
 * number, then wires pull-to-refresh and starts the first fetch. Each fetch downloads the whole
 * bidding list and filters it on the device by phone number. It then switches between the list and
 * an empty-state layout. initialization must run before any fetch, because the fetch uses the
 * views it binds.
 */
package fisheries.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fisheries.android.R
import fisheries.android.adapter.ShowBiddingListAdapter
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.Bidding
import fisheries.android.other.Utility
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BidFragment : Fragment(){
    private lateinit var progressBar : ProgressBar
    private lateinit var recyclerView: RecyclerView
    private var noBidFound : LinearLayout? = null
    /**
     * biddingList keeps the latest full server list, while showBiddingList holds the filtered
     * subset handed to the adapter.
     */
    private var biddingList : ArrayList<Bidding> = ArrayList()
    private var showBiddingList : ArrayList<Bidding> = ArrayList()
    /**
     * Read once in onViewCreated and compared with each bid's customer_phone.
     */
    private var userPhoneNumber: String? = null
    private lateinit var swipeRefreshLayout : SwipeRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bid, container, false)
    }

    /**
     * Order matters: views first, then the phone number the filter needs, then the network call.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initialization(view)
        getSharedPrefValue()
        getBiddingDetails()

    }

    private fun getBiddingDetails() {
        // The listener is attached before the first fetch, and every swipe reruns the same fetch.
        swipeRefreshLayout.setOnRefreshListener {
            fetchBiddingDetails()
        }
        fetchBiddingDetails()
    }

    private fun initialization(view: View) {
        noBidFound = view.findViewById(R.id.lLayout_noBiddingListFoundId)
        recyclerView = view.findViewById(R.id.rv_showBidListItemId)
        progressBar = view.findViewById(R.id.progressBarId)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutId)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorBlack, R.color.colorDeepBlue)
    }

    private fun getSharedPrefValue() {
        val sharedPref = Utility.customPrefs(requireActivity(), "userInfo")
        // Uses the value saved under userPhoneNumber, or the given default when none is stored.
        userPhoneNumber = sharedPref.getString("userPhoneNumber", "")
    }

    private fun fetchBiddingDetails() {
        // Turns the spinner on at once; both callbacks turn it off again.
        swipeRefreshLayout.isRefreshing = true
        biddingList.clear()
        // Hides the empty-state view while the request is pending, so a stale message does not
        // stay on screen.
        Utility.visibilityGone(noBidFound!!)
        // Reading the property creates a new Call each time, which lets repeated refreshes enqueue
        // without reusing a spent Call. On Android, Retrofit delivers these callbacks on the main
        // thread.
        RetrofitClient.instance.getBiddingDetails.enqueue(object :Callback<ArrayList<Bidding>>{

            override fun onFailure(call: Call<ArrayList<Bidding>>, t: Throwable) {
               swipeRefreshLayout.isRefreshing = false
                Utility.visibilityGone(progressBar)
                // activity?.let skips the toast if the fragment was detached before the reply
                // arrived.
                activity?.let { Toast.makeText(it, "" + t.message, Toast.LENGTH_LONG).show() }
            }

            override fun onResponse(call: Call<ArrayList<Bidding>>, response: Response<ArrayList<Bidding>>) {
                // Clearing on each response stops filtered rows from piling up across refreshes. A
                // failure does not clear it, so the earlier rows stay on screen.
                showBiddingList.clear()
               swipeRefreshLayout.isRefreshing = false
                if (response.isSuccessful) {
                    if (response.body() != null && response.body()!!.isNotEmpty()) {
                        Utility.visibilityGone(progressBar)
                        // Replaces the list object with the body; the earlier clear only emptied
                        // the previous list.
                        biddingList = response.body()!!
                        // keep only the bids placed from this user's phone number
                        for (bidding in biddingList) {
                            // Uses exact string equality. For example, bids from phones A, B, A
                            // with the user on A give two rows.
                            if(bidding.customer_phone == userPhoneNumber){
                                showBiddingList.add(bidding)
                            }
                        }
                        // Bids exist, but none belong to this user, so the empty-state layout is
                        // shown.
                        if (showBiddingList.size == 0){
                            Utility.visibilityGone(recyclerView)
                            Utility.visibilityVisible(noBidFound!!)
                        }
                        else{
                            Utility.visibilityGone(noBidFound!!)
                            Utility.visibilityVisible(recyclerView)
                            // A new adapter is built on every successful fetch. It is null when
                            // the activity is gone, which leaves the list without an adapter.
                            val adapter: ShowBiddingListAdapter? = activity?.let { ShowBiddingListAdapter(it,showBiddingList) }
                            recyclerView.adapter = adapter
                        }
                    }
                    else{
                        // A null or empty body is handled the same way as no matching bids.
                        Utility.visibilityGone(progressBar)
                        Utility.visibilityGone(recyclerView)
                        Utility.visibilityVisible(noBidFound!!)
                    }
                }
                else {
                    // On a non-2xx reply, only the HTTP reason is toasted; the list and
                    // empty-state visibility are left as they were.
                    Utility.visibilityGone(progressBar)
                    activity?.let { Toast.makeText(it, "" + response.message(), Toast.LENGTH_LONG).show() }
                }
            }

        })
    }


}
