/*
 * Shows the fish currently for sale as a three-column grid and keeps it in step with the network
 * state. On view creation a connectivity receiver is registered and this fragment is set as the
 * connection listener on AppController. A connected callback starts the load. A disconnected one
 * either shows the no-internet layout or keeps the grid already on screen. Loading is two chained
 * requests: fish units first, then market listings, which are filtered and handed with the units
 * to MarketPlaceAdapter. The swipe-to-refresh listener is replaced as the chain moves on, so a
 * pull repeats only the step still needed.
 */
package fisheries.android.fragment

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import fisheries.android.R
import fisheries.android.activity.SearchActivity
import fisheries.android.adapter.MarketPlaceAdapter
import fisheries.android.apiClass.RetrofitClient
import fisheries.android.model.FishUnit
import fisheries.android.model.MarketPlace
import fisheries.android.other.AppController
import fisheries.android.other.ConnectionReceiver
import fisheries.android.other.Utility

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyerFragment : Fragment(),ConnectionReceiver.ConnectionReceiverListener {

    private lateinit var recyclerView: RecyclerView
    private var userPhoneNumber: String? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var noFishListFoundLLayout: LinearLayout
    /**
     * marketPlaceList holds the whole response, and onSaleFishList holds the filtered items passed
     * to the adapter.
     */
    private var marketPlaceList = arrayListOf<MarketPlace>()
    /**
     * The same list instance is cleared and refilled on every listing response, and that instance
     * is what each new adapter receives.
     */
    private var onSaleFishList = arrayListOf<MarketPlace>()
    /**
     * Keeps the last non-empty unit response; when a later unit request returns nothing, this
     * earlier list is what fetchFishes receives.
     */
    private var fishUnitList = arrayListOf<FishUnit>()
    private lateinit var relativeLayout: RelativeLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var noInternetConnectionLayout:LinearLayout
    private lateinit var searchLayout: LinearLayout
    private lateinit var searchTv:TextView
    /**
     * Null means this fragment has no receiver registered; setConnectionReceiver and onDestroyView
     * rely on that to unregister it only once.
     */
    private var connectionReceiver: ConnectionReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        return inflater.inflate(R.layout.fragment_buyer, container, false)
    }

    /**
     * No data is fetched here directly; loading only starts from onNetworkConnectionChanged once a
     * connected state is reported.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setConnectionReceiver()

        initialization(view)

        getSharedPrefValue()

        onClick()

    }

    private fun fetchData(){
        getFishesWithUnit()
    }

    /**
     * Points pull-to-refresh at the unit request and sends it; once units arrive, getFishes
     * repoints the listener at the listing request alone.
     */
    private fun getFishesWithUnit(){
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                //call fetch fish unit method
                fetchFishesWithUnit()
            }
        })

        fetchFishesWithUnit()

    }

    /**
     * Starts the chain: the progress bar and refresh spinner shown here are hidden by whichever
     * callback ends it, either a failure of this request or the response handling in fetchFishes.
     */
    private fun fetchFishesWithUnit(){
        Utility.visibilityVisible(progressBar)
        swipeRefreshLayout.isRefreshing = true
        RetrofitClient.instance.getFishUnits.enqueue(object :Callback<ArrayList<FishUnit>>{
            override fun onFailure(call: Call<ArrayList<FishUnit>>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                Utility.visibilityGone(progressBar)
                if (activity != null){
                    Toast.makeText(activity, t.message.toString(), Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(
                call: Call<ArrayList<FishUnit>>,
                response: Response<ArrayList<FishUnit>>
            ) {
                swipeRefreshLayout.isRefreshing = true
                if (response.isSuccessful){
                    if (response.body() != null){
                        if (response.body()!!.isNotEmpty()){
                            // A non-empty body replaces the stored units and moves the chain on;
                            // for example, three units received here are the three later handed to
                            // the adapter.
                            fishUnitList = response.body()!!
                            getFishes(fishUnitList)
                        }
                    }
                    // Without units the fish still load, and a pull to refresh asks for the units again.
                    if (response.body().isNullOrEmpty()) fetchFishes(fishUnitList)
                }else{
                    swipeRefreshLayout.isRefreshing = false
                    Utility.visibilityGone(progressBar)
                    if (activity != null){
                        Toast.makeText(activity, response.message(), Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * Swaps the refresh listener so later pulls reload only the listings with the units already
     * fetched, then loads the listings once now.
     */
    private fun getFishes(fishUnits: ArrayList<FishUnit>){
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                fetchFishes(fishUnits)
            }
        })

        fetchFishes(fishUnits)
    }

    /**
     * Fetches all listings; every outcome clears the refresh spinner, and each non-empty filtered
     * result builds a new adapter rather than updating an existing one.
     */
    private fun fetchFishes(fishUnits: ArrayList<FishUnit>){
        swipeRefreshLayout.isRefreshing = true
        RetrofitClient.instance.getFishDetails.enqueue(object : Callback<ArrayList<MarketPlace>>{
            override fun onFailure(call: Call<ArrayList<MarketPlace>>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                Utility.visibilityGone(progressBar)
                if (activity != null){
                    Toast.makeText(activity, t.message.toString(), Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(
                call: Call<ArrayList<MarketPlace>>,
                response: Response<ArrayList<MarketPlace>>
            ) {
                // Cleared before the response is checked, so an error or empty body also drops the
                // previously filtered items from this list.
                onSaleFishList.clear()
                swipeRefreshLayout.isRefreshing = false

                if (response.isSuccessful){
                    if (!response.body().isNullOrEmpty()){
                        Utility.visibilityGone(progressBar)
                        marketPlaceList = response.body()!!
                        for (marketPlace in marketPlaceList){
                           // An item counts as on sale only when both flags equal false; for
                           // example, of five listings with two sold and one deleted, two are
                           // shown.
                           if (marketPlace.sold == false && marketPlace.delete == false){
                               onSaleFishList.add(marketPlace)
                           }
                        }

                        // A result left empty by filtering shows the same empty layout as an empty
                        // response.
                        if (onSaleFishList.size == 0){
                            Utility.visibilityGone(recyclerView)
                            Utility.visibilityVisible(noFishListFoundLLayout)
                        }else{
                            Utility.visibilityGone(noFishListFoundLLayout)
                            Utility.visibilityVisible(recyclerView)

                            // When the fragment is detached, activity is null, the adapter becomes
                            // null and the grid shows nothing.
                            val marketAdapter = activity?.let {
                                MarketPlaceAdapter(
                                    it,
                                    onSaleFishList,fishUnits)
                            }
                            recyclerView.adapter = marketAdapter
                        }
                    }else{
                        Utility.visibilityGone(progressBar)
                        Utility.visibilityGone(recyclerView)
                        Utility.visibilityVisible(noFishListFoundLLayout)
                    }
                }else{
                    Utility.visibilityGone(progressBar)
                    if (activity != null){
                        Toast.makeText(activity, response.message(), Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * Reads the stored phone number from the "userInfo" preferences, passing an empty string to
     * getString as the default.
     */
    private fun getSharedPrefValue() {
        userPhoneNumber = Utility.customPrefs(
            requireActivity(), "userInfo"
        ).getString(
            "userPhoneNumber", ""
        )
    }

    private fun onClick() {
        searchLayoutClickListener()
    }

    private fun searchLayoutClickListener(){
        searchLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Disabled on tap, so further taps start no second SearchActivity until onResume
                // enables the layout again.
                searchLayout.isEnabled = false
                val intent = Intent(activity, SearchActivity::class.java)
                startActivity(intent)
            }
        })
    }

    private fun initialization(view: View) {
        relativeLayout = view.findViewById(R.id.rv_layoutId)
        progressBar = view.findViewById(R.id.progressBarId)
        noFishListFoundLLayout = view.findViewById(R.id.lLayout_noFishListFoundId)
        noInternetConnectionLayout = view.findViewById(R.id.linear_noInternetConnectionLayoutId)
        searchLayout = view.findViewById(R.id.linear_searchLayoutId)
        searchTv = view.findViewById(R.id.tv_searchId)

        recyclerView = view.findViewById(R.id.rv_showListItemId)
        // Three columns per row.
        val gridLayoutManager = GridLayoutManager(activity, 3)
        recyclerView.layoutManager = gridLayoutManager

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayoutId)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,R.color.colorBlack, R.color.colorDeepBlue)
    }

    override fun onResume() {
        super.onResume()
        //enable search layout
        searchLayout.isEnabled = true
        // While no adapter has been set nothing is listed yet, so the receiver is registered
        // again; a new registration for the sticky connectivity action receives the current
        // network broadcast once more.
        if (recyclerView.adapter == null){
            setConnectionReceiver()
        }
    }

    /**
     * Requires an attached activity; when detached, nothing is registered and the listener on
     * AppController is left as it was.
     */
    private fun setConnectionReceiver(){
        if (activity != null){
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            // The receiver registered before is replaced, so only one is registered at a time.
            connectionReceiver?.let { requireActivity().unregisterReceiver(it) }
            connectionReceiver = ConnectionReceiver()
            requireActivity().registerReceiver(connectionReceiver,filter)
            AppController.instance.setConnectionReceiver(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering a receiver that is not registered throws, so the field is cleared to stop
        // setConnectionReceiver from unregistering it a second time.
        connectionReceiver?.let { requireActivity().unregisterReceiver(it) }
        connectionReceiver = null
    }

    /**
     * Connected: hides the offline layout and reruns the whole unit-then-listing chain, which also
     * resets the refresh listener to the unit request. Disconnected: hides the progress bar and
     * empty layout, shows the offline layout only if no grid has been filled yet, and shows a
     * no-internet snackbar while attached.
     */
    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected){
            //internet connection is available
            Utility.visibilityGone(noInternetConnectionLayout)
            //fetch data method here
           fetchData()
        }else{
            Utility.visibilityGone(progressBar)
            Utility.visibilityGone(noFishListFoundLLayout)
            if (recyclerView.adapter != null){
                Utility.visibilityGone(noInternetConnectionLayout)
            }else{
                Utility.visibilityVisible(noInternetConnectionLayout)
            }
            if (activity != null){
                Utility.snackBar(requireActivity(), relativeLayout, requireActivity().getText(R.string.no_internet_connection_txt),
                    Color.BLACK, Color.RED
                )
            }
        }
    }
}
