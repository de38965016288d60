/*
 * Loads marketplace items over Retrofit and shows only those flagged as sample products in a
 * three-column grid, with pull-to-refresh running the same request again. onViewCreated binds the
 * views in initialization first, then getFishes registers the refresh listener and starts the
 * first fetch. Each response clears and rebuilds sampleFishList, then chooses between the grid and
 * the empty-list layout. A failure or unsuccessful response only stops the spinner, hides the
 * progress bar and shows a toast.
 */
package fisheries.android.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fisheries.android.R
import fisheries.android.adapter.ProductListAdapter
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.MarketPlace
import fisheries.android.other.Utility
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SellerFragment : Fragment() {

    private lateinit var progressBar: ProgressBar
    private lateinit var noFishListFoundLLayout: LinearLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Holds the whole body of the last successful non-empty response, while sampleFishList holds
     * the filtered subset handed to the adapter.
     */
    private var marketPlaceList = ArrayList<MarketPlace>()
    private var sampleFishList = ArrayList<MarketPlace>()
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_seller, container, false)
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initialization(view)
        getFishes()
    }

    private fun getFishes() {
        // The listener is registered before the first fetch, so every pull calls fetchFishes
        // again; both callbacks turn the spinner off.
        swipeRefreshLayout.setOnRefreshListener { fetchFishes() }
        fetchFishes()
    }

    private fun initialization(view: View) {
        progressBar = view.findViewById(R.id.progressBarId)
        noFishListFoundLLayout = view.findViewById(R.id.lLayout_noFishListFoundId)
        recyclerView = view.findViewById(R.id.rv_showListItemId)
        // Three spans per row, so seven items lay out as three rows.
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutId)
        swipeRefreshLayout.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorBlack,
            R.color.colorDeepBlue
        )
    }

    private fun fetchFishes() {
        // The spinner is shown before the call is queued and stays on until one of the callbacks
        // clears it.
        swipeRefreshLayout.isRefreshing = true
        val call = RetrofitClient.instance.getFishDetails

        call.enqueue(object : Callback<ArrayList<MarketPlace>> {

            override fun onFailure(call: Call<ArrayList<MarketPlace>>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                Utility.visibilityGone(progressBar)
                // The callback can arrive after the fragment has left its activity, so the toast
                // is skipped then; the "" + prefix turns a null message into the text "null".
                if (activity != null)
                    Toast.makeText(activity, "" + t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(
                call: Call<ArrayList<MarketPlace>>,
                response: Response<ArrayList<MarketPlace>>
            ) {

                // Cleared on every response, even unsuccessful ones, so the filter loop below
                // starts from empty instead of adding duplicates on refresh.
                sampleFishList.clear()
                swipeRefreshLayout.isRefreshing = false
                if (response.isSuccessful) {
                    val fishList = response.body()

                    // A null body and an empty list both lead to the same empty-list layout.
                    if (fishList == null || fishList.isEmpty()) {
                        Utility.visibilityGone(progressBar)
                        Utility.visibilityGone(recyclerView)
                        Utility.visibilityVisible(noFishListFoundLLayout)
                    } else {
                        Utility.visibilityGone(progressBar)
                        marketPlaceList = response.body()!!

                        for (item in marketPlaceList)
                            // Only items whose flag is exactly true are kept; for example, five
                            // items with two flagged leave two in the grid.
                            if (item.isSampleProduct == true)
                                sampleFishList.add(item)

                        // If no item is a sample, the empty-list layout is shown, just as for an
                        // empty body.
                        if (sampleFishList.size == 0) {
                            Utility.visibilityGone(recyclerView)
                            Utility.visibilityVisible(noFishListFoundLLayout)

                        } else {
                            Utility.visibilityGone(noFishListFoundLLayout)
                            Utility.visibilityVisible(recyclerView)
                            // With no activity attached, let yields null and the grid is left with
                            // no adapter.
                            recyclerView.adapter =
                                activity?.let { ProductListAdapter(it, sampleFishList) }
                        }
                    }
                } else {
                    // For a non-2xx reply, the grid and empty-list layout keep their current
                    // visibility, and the toast shows the HTTP status message.
                    Utility.visibilityGone(progressBar)
                    if (activity != null)
                        Toast.makeText(activity, "" + response.message(), Toast.LENGTH_LONG).show()
                }
            }
        })

    }
}
