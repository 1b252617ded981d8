package za.velretro.com.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;

import za.velretro.com.R;
import za.velretro.com.Hotspot.CitySearcher;
import za.velretro.com.Hotspot.HotspotDetectCurrentLocation;
import za.velretro.com.Hotspot.HotspotGeocoder;
import za.velretro.com.Hotspot.HotspotGoogleApiKeyHandler;
import za.velretro.com.Hotspot.HotspotListingHandler;
import za.velretro.com.Hotspot.HotspotState;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.config.SettingsManager;

/**
 * The Class HotspotListActivity. The parent activity that contains the hotspot list and map.
 * 
 */
public class HotspotListActivity extends BaseActivity implements FilterDialogCallback, KeywordDialogListener {

    /**
     * The application context.
     */
    Context mAppContext;

    /**
     * The activity context.
     */
    Context mActivityContext;

    /**
     * The parent layout of the list view.
     */
    LinearLayout mListViewParent;

    /**
     * Map button.
     */
    ImageButton mMapButton;

    /**
     * List button.
     */
    ImageButton mListButton;

    /**
     * The search bar.
     */
    LinearLayout mSearchBar;

    /**
     * The list view of available hotspots.
     */
    ListView mHotspotList;

    private HotspotListAdapter mAdapter;

    /**
     * City/address edit text
     */
    EditText mCityEditText;

    /**
     * Filter button
     */
    private Button mFilter;

    /**
     * Nearby button
     */
    private Button mNearBy;

    /**
     * List of cities matching the searched address
     */
    ListView mCitySearchList;

    /**
     * Instructions for no gps.
     */
    TextView mInstructionNoGpsText;

    /**
     * Image of satellite.
     */
    ImageView mSatelliteImage;

    /**
     * Instructions for no map.
     */
    TextView mInstructionNoMapText;

    /**
     * Image of the world map.
     */
    ImageView mWorldMapImage;

    /**
     * The Constant TAG.
     */
    private static final String TAG = "OM.HotspotListActivity";

    /**
     * mHotspotSearch - For searching available hotspots
     */
    HotspotListingHandler mHotspotSearch;

    /**
     * mApiKeySearch - For searching google api key for maps
     */
    private HotspotGoogleApiKeyHandler mApiKeySearch;

    /**
     * mHotspotDetectCurrentLocation - For getting the current location from GPS
     */
    HotspotDetectCurrentLocation mHotspotDetectCurrentLocation = null;

    /**
     * mHotspotGeocoder- For getting the information of longitude and latitude from an address
     */
    HotspotGeocoder mHotspotGeocoder = null;

    /**
     * FLAG indicating if current location detection needs to be restarted
     */
    private boolean mRestartCurrentLocationDetection = false;

    /**
     * latitude - the latitude of search reference position hotspot list activity
     */
    String mLatitude = null;

    /**
     * longitude - the longitude of search reference position hotspot list activity
     */
    String mLongitude = null;

    private boolean mGeocoderAvailable = false;

    /**
     * Required to check if internet connection has changed
     */
    private boolean mIsOnline = true;

    private boolean mPrevIsOnline;

    private boolean mOfflineDataOn;

    private boolean mFirstResume = true;

    /**
     * The google api key
     */
    String mGoogleApiKey = null;

    /**
     * CitySearcher - For searching cities matching the address
     */
    CitySearcher mCitySearcher = null;

    /**
     * the search city from which the search needs to be started
     */
    String mCity = null;

    /**
     * the search keyword for sites
     */
    String mKeyword = null;

    /**
     * the search hotspot filter to know what sites are going to be searched
     */
    private Map mHotspotSiteTypeFilter = null;

    /**
     * the list of city names matching the searched city name
     */
    String[] mCityNames;

    String mAddress = "";

    boolean mIsGooglePlayServicesAvailable=true;

    /**
     * mHandler - the handler for messages. This is used by the worker threads which serves up to the UI thread
     */
    Handler mHandler = new HotspotListHandler(this);

    /**
     * Click listener for map button.
     */
    View.OnClickListener mMapClickListener = new MapButtonListener(this);

    /**
     * Click listener for list button.
     */
    private View.OnClickListener mListClickListener = new ListButtonListener(this);

    /**
     * Click listener for nearby button.
     */
    private View.OnClickListener mNearByClickListener = new NearbyButtonListener(this);

    /**
     * Click listener for filter button.
     */
    private View.OnClickListener mFilterClickListener = new FilterButtonListener(this);

    /**
     * Click listener for the city edit text.
     */
    private View.OnClickListener mAddressClickListener = new EditTextListener(this);

    /**
     * Click handler for the hotspot list.
     */
    private AdapterView.OnItemClickListener mHotspotItemClickListener = new HotspotItemClickListener(this);

    /**
     * Click handler for the city list (searched from city edit text).
     */
    private AdapterView.OnItemClickListener mCityItemClickListener = new CityItemClickListener(this);

    /**
     * Shows the hotspot list and the search bar and reloads the list.
     */
    final void updateHotspotList() {
        AppLogger.d(TAG, "updateHotspotList()");

        mListViewParent.setBackgroundColor(getResources().getColor(R.color.hsf_bg_color));// change background color
        mHotspotList.setVisibility(View.VISIBLE);
        mSearchBar.setVisibility(View.VISIBLE);
        mListButton.setVisibility(View.GONE);
        if (isHotspotSearchOnline()) {
            mCityEditText.setHint(getResources().getString(R.string.city_search_hint));
        } else {
            mCityEditText.setHint(getResources().getString(R.string.city_only_hint));
        }
        // The map button is hidden when Google Play services were found missing in onCreate.
        if(!mIsGooglePlayServicesAvailable){
        	mMapButton.setVisibility(View.GONE);
        }else{
        	mMapButton.setVisibility(View.VISIBLE);
        }

        mAdapter.update();
        // A full update moves back to the top; refreshHotspotList updates without scrolling.
        mHotspotList.smoothScrollToPosition(0);

        mHotspotList.invalidateViews();
    }

    /**
     * Used to initiate hotspot group search
     * 
     * @param userLocationLabel
     *            The label to be displayed on the users location, may be <b>null</b>
     */
    final void searchHotspots(String userLocationLabel) {
        // The site type filter is read again from settings on each search, so changes made in the
        // filter dialog apply without restarting the activity.
        mHotspotSiteTypeFilter = SettingsManager.getInstance(mAppContext).getHSFSiteTypeFilter();
        
        // Each search builds a new handler from the current coordinates, keyword and filter; the
        // 20.0F and 100 values are passed through unchanged to HotspotListingHandler.
        mHotspotSearch = new HotspotListingHandler(this, mHandler, mLatitude, mLongitude, 20.0F,
                100, userLocationLabel, mHotspotSiteTypeFilter, mKeyword);

        if (isHotspotSearchOnline()) {
            // An online search without both coordinates does nothing here; the new handler still
            // replaces the old one, which onPause and onResume then act on.
            if (mLatitude != null && mLongitude != null) {
                AppLogger.d(TAG, "Search online HSF");
                mHotspotSearch.search();
            }
        } else {
            AppLogger.d(TAG, "Search offline HSF");
            if (mCity != null) {
                AppLogger.d(TAG, "Searched City = " + mCity + ", keyword = " + mKeyword);
            } else {
                AppLogger.d(TAG, "Current location searching, keyword = " + mKeyword);
            }
            // Offline, a null mCity means searching around the current location instead of a
            // chosen city.
            mHotspotSearch.searchOfflineHotspot(mCity);
        }
    }

    /**
     * Update the display.
     */
    final void refreshHotspotList() {
        AppLogger.d(TAG, "updateHotspotListWithoutScroll()");
        // Update the whole list
        mAdapter.update();

        mHotspotList.invalidateViews();
    }

    /**
     * Start (the process of) detecting current location
     */
    final void startLocationDetection() {
        // clean the hotspot list of hotspot state
        if (HotspotState.hotspotList != null) {
            HotspotState.hotspotList.clear();
        }
        // Refresh Hotspot list
        updateHotspotList();

        // One detector is reused for the life of the activity; onPause relies on this same
        // instance to stop updates and unregister listeners.
        if (mHotspotDetectCurrentLocation == null) {
            AppLogger.d(TAG, "create a new mHotspotDetectCurrentLocation");
            mHotspotDetectCurrentLocation = new HotspotDetectCurrentLocation(this, mHandler);
        }
        mHotspotDetectCurrentLocation.detectCurrentLocation();
    }

    /**
     * Check if online or offline, also check offline data on or off if online.
     */

    final boolean isHotspotSearchOnline() {
        mIsOnline = HotspotUtils.checkInternetConnection(mAppContext);
        mOfflineDataOn = SettingsManager.getInstance(mAppContext).isHotspotOfflineDataOn();
        // Online search needs both a live connection and offline data turned off; with offline
        // data on, the offline listing is used even when connected. Both fields are refreshed as a
        // side effect on every call.
        return mIsOnline && !mOfflineDataOn;
    }

    private void resolveSearchLocation() {
        // reset the no-location views
        mInstructionNoGpsText.setVisibility(View.GONE);
        mSatelliteImage.setVisibility(View.GONE);
        mInstructionNoMapText.setVisibility(View.GONE);
        mWorldMapImage.setVisibility(View.GONE);
        String defaultSearch = getResources().getString(R.string.near_default);
        if (isHotspotSearchOnline()) {
            // An empty address, or one equal to the default "near" text ignoring case, means
            // searching around the current position; any other text is geocoded to coordinates.
            if (mAddress == null || mAddress.trim().length() == 0 || mAddress.equalsIgnoreCase(defaultSearch)) {
                startLocationDetection();
            } else {
                // do location search
                mHotspotGeocoder = new HotspotGeocoder(mActivityContext, mHandler, mAddress);
                mHotspotGeocoder.GeocodingLoction();
            }
        } else {
            // Offline there is no geocoder, so a typed address is first matched against city
            // names. Once mCity is set by a city choice, the hotspot search runs directly.
            if (mAddress== null || mAddress.trim().length() == 0 || mAddress.equalsIgnoreCase(defaultSearch)) {
                mHotspotList.setVisibility(View.GONE);
                mCity = null;
                updateHotspotList();
                startLocationDetection();
            } else if (mCity == null) {
                // do location search
                mHotspotList.setVisibility(View.GONE);
                // The city list starts empty and is shown at once, so the previous matches are not
                // visible while the CitySearcher works.
                mCityNames = new String[] {};
                mCitySearchList.setAdapter(new ArrayAdapter(mActivityContext, android.R.layout.simple_list_item_1, mCityNames));
                mCitySearchList.setVisibility(View.VISIBLE);
                mCitySearcher = new CitySearcher(mActivityContext, mHandler, mAddress);
                mCitySearcher.searchingCity();
            } else {
                // do hotspot search
                searchHotspots(null);
            }
        }
    }

    final void updateSearchText() {
        // The edit text is removed from the layout when there is no geocoder, so in that case the
        // text is left unchanged.
        if (mCityEditText != null && mCityEditText.getVisibility() == View.VISIBLE) {
        	// The text shown is "keyword@address" when both are set. For example, keyword "cafe"
        	// and address "Durban" show "cafe@Durban". When only one is set, just that value is
        	// shown.
        	boolean isKeywordNULL = StringUtils.isNullOrEmpty(mKeyword);
        	boolean isAddressNULL = StringUtils.isNullOrEmpty(mAddress);
            if (!isKeywordNULL && !isAddressNULL) {
                mCityEditText.setText(mKeyword + "@" + mAddress);
            } else if (isKeywordNULL && !isAddressNULL) {
                mCityEditText.setText(mAddress);
            } else if (!isKeywordNULL && isAddressNULL ) {
                mCityEditText.setText(mKeyword);
            } else {
                mCityEditText.setText("");
            }
        }
    }

    private void updateFilterIcon() {
        Map filterMap = SettingsManager.getInstance(mAppContext).getHSFSiteTypeFilter();
        boolean isOn = false;
        if (filterMap != null) {
            Iterator iterator = filterMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // The filter icon shows as on as soon as any site type is switched off. With all
                // types switched on, or no map at all, it shows as off. Each value is cast to
                // Boolean, so the map must hold only Boolean values.
                if (!(Boolean) filterMap.get(key)) {
                    isOn = true;
                    break;
                }
            }
        }
        if (isOn) {
            mFilter.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_icon_on));
        } else {
            mFilter.setBackgroundDrawable(getResources().getDrawable(R.drawable.filter_icon_off));
        }
    }

    /**
     * Shows the dialog for editing the site type filter.
     */
    void showFilterDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        HotspotFilterDialog filterDialog = new HotspotFilterDialog();
        filterDialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_MinWidth);
        filterDialog.show(fragmentManager, "filter edit");
    }

    /**
     * Shows the dialog for editing the keyword and the address.
     */
    void showKeywordDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        HotspotKeywordDialog keywordDialog = HotspotKeywordDialog.newInstance(mAddress, isHotspotSearchOnline());
        keywordDialog.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_MinWidth);
        keywordDialog.show(fragmentManager, "keyword edit");
    }

    /**
     * Shows the instructions for when no GPS location is available.
     */
    void showNoGpsInstructions() {
        // The search bar stays visible here, so the user can still type a location by hand; the
        // no-map screen hides it.
        mHotspotList.setVisibility(View.GONE);
        mMapButton.setVisibility(View.GONE);
        mCitySearchList.setVisibility(View.GONE);
        mListButton.setVisibility(View.GONE);
        mListViewParent.setBackgroundColor(getResources().getColor(R.color.no_gps_bg_color));
        mInstructionNoGpsText.setText(R.string.instruction_no_gps);
        mInstructionNoGpsText.setVisibility(View.VISIBLE);
        mSatelliteImage.setVisibility(View.VISIBLE);
        mInstructionNoMapText.setVisibility(View.GONE);
        mWorldMapImage.setVisibility(View.GONE);
    }

    /**
     * Shows the instructions for when no map is available.
     */
    void showNoMapInstructions() {
        mSearchBar.setVisibility(View.GONE);
        mHotspotList.setVisibility(View.GONE);
        mMapButton.setVisibility(View.GONE);
        mCitySearchList.setVisibility(View.GONE);
        mListButton.setVisibility(View.VISIBLE);
        mListViewParent.setBackgroundColor(getResources().getColor(R.color.no_gps_bg_color));
        mInstructionNoMapText.setText(R.string.instruction_no_map);
        mInstructionNoMapText.setVisibility(View.VISIBLE);
        mWorldMapImage.setVisibility(View.VISIBLE);
        mInstructionNoGpsText.setVisibility(View.GONE);
        mSatelliteImage.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A visible list button means the map or the no-map instructions are showing, so back
        // returns to the list instead of leaving the activity.
        if (mListButton.getVisibility() == View.VISIBLE) {
            updateHotspotList();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the views and starts the initial hotspot search.
     * 
     * @param savedInstanceState
     *            the saved instance state
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = getApplicationContext();
        mActivityContext = this;
        // check if geocoder is available
        mGeocoderAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && Geocoder.isPresent();
        AppLogger.i(TAG, "mGeocoderAvailable is: " + mGeocoderAvailable);
        // Get the hotspot options from the settings
        mHotspotSiteTypeFilter = SettingsManager.getInstance(mAppContext).getHSFSiteTypeFilter();

        // Set the view content
        setContentView(R.layout.hotspot_list);

        // init component.
        mListViewParent = (LinearLayout) findViewById(R.id.listview_parent);
        mMapButton = (ImageButton) findViewById(R.id.map_button_id);
        mListButton = (ImageButton) findViewById(R.id.list_button_id);
        mSearchBar = (LinearLayout) findViewById(R.id.search_bar_id);
        mFilter = (Button) findViewById(R.id.filter_button_id);
        mNearBy = (Button) findViewById(R.id.nearby_button_id);
        mCityEditText = (EditText) findViewById(R.id.city_edittext_id);
        // if geocoder is not available, hide city edit text
        if (!mGeocoderAvailable) {
            mSearchBar.removeView(mCityEditText);
            mSearchBar.removeView(mFilter);
        }

        // The search text is set before any intent extras are read, so at this point it shows only
        // the field defaults.
        updateSearchText();
        mHotspotList = (ListView) findViewById(R.id.list);
        mAdapter = new HotspotListAdapter(this, this);

        mHotspotList.setAdapter(mAdapter);

        mCitySearchList = (ListView) findViewById(R.id.citylist);
        mCitySearchList.setOnItemClickListener(mCityItemClickListener);

        // button listeners/handlers
        mMapButton.setOnClickListener(mMapClickListener);
        mListButton.setOnClickListener(mListClickListener);
        mFilter.setOnClickListener(mFilterClickListener);
        updateFilterIcon();
        mNearBy.setOnClickListener(mNearByClickListener);
        // listener for edit text.
        mCityEditText.setLongClickable(false);
        mCityEditText.setOnClickListener(mAddressClickListener);
        // listener for the hotspot item list.
        mHotspotList.setOnItemClickListener(mHotspotItemClickListener);

        mInstructionNoGpsText = (TextView) findViewById(R.id.instruction_no_gps);
        mSatelliteImage = (ImageView) findViewById(R.id.satellite);
        mInstructionNoMapText = (TextView) findViewById(R.id.instruction_no_map);
        mWorldMapImage = (ImageView) findViewById(R.id.world_map);
        
        if(!HotspotUtils.isGooglePlayServicesAvailable(mActivityContext)){
        	mIsGooglePlayServicesAvailable=false;
        }
        
        // start a google api key search
        mIsOnline = HotspotUtils.checkInternetConnection(mAppContext);
        // The starting value for the connectivity comparison in onResume.
        mPrevIsOnline = mIsOnline;
        if (mIsOnline) {
        	mGoogleApiKey = App.getHSFGoogleAPIKey();
            // An empty key in the app config means the key must be fetched online; the fetch is
            // only tried when a connection exists.
            if (mGoogleApiKey.length() == 0) {
                mApiKeySearch = new HotspotGoogleApiKeyHandler(this, mHandler);
                mApiKeySearch.search();
            }
        }

        // check intent
        Bundle extras = getIntent().getExtras();
        // When the caller passes a starting position and is online, the list is only shown, and no
        // search is started here.
        if (extras != null) {
            // initial search location passed by the caller
            mLatitude = extras.getString("latitude");
            mLongitude = extras.getString("longitude");
            mKeyword = extras.getString("keyword");
            mAddress = extras.getString("address");
            if (mIsOnline) {
                updateHotspotList();
            } else {
                startLocationDetection();
            }
        } else {
            startLocationDetection();

        }

    }

    @Override
    protected void onDestroy() {
        AppLogger.d(TAG, "onDestroy()");

        super.onDestroy();
    }

    @Override
    public void onFinishFilterFragmentDialog() {
        // The dialog can finish while the activity is closing; the search is skipped then so views
        // are not updated on a finishing activity.
        if (!((Activity) mActivityContext).isFinishing()) {
            updateFilterIcon();
            resolveSearchLocation();
        }
    }

    @Override
    public void onFinishKeywordFragmentDialog(String keyword, String address) {
        AppLogger.i(TAG, "keyword: " + keyword + ", location: " + address);
        // A new keyword or address drops any city picked earlier, so offline searches go through
        // the city lookup again.
        mCity = null;
        mKeyword = keyword;
        mAddress = address;
        updateSearchText();
        mHotspotList.setVisibility(View.GONE);
        // The analytics label joins the address with the last known coordinates, which may still
        // be null before any location has been found.
        String GASearchLabel = mAddress + "," + mLatitude + "," + mLongitude;

		AppLogger.d(TAG, "GASearchLabel = " + GASearchLabel);
		Analytics.sendEvent("hotspotfinder", "search", GASearchLabel, (long) 1);
		
        updateFilterIcon();
        resolveSearchLocation();
    }

    /**
     * Called when an activity is paused.
     */
    @Override
    protected void onPause() {
        AppLogger.d(TAG, "onPause()");
        // The connectivity seen at pause time is kept in mPrevIsOnline, so onResume can tell
        // whether the connection came or went while the activity was in the background.
        mIsOnline = HotspotUtils.checkInternetConnection(mAppContext);
        mPrevIsOnline = mIsOnline;

        if (mHotspotDetectCurrentLocation != null) {
            AppLogger.d(TAG, "mHotspotDetectCurrentLocation != null");
            // A location dialog still open at pause time means detection was cut short, so
            // onResume must start it again.
            if (mHotspotDetectCurrentLocation.isCurrentLocationProgressDialogON()) {
                AppLogger.d(TAG, "CurrentLocation Progress Dialog is currently running. Cancelling it");
                mRestartCurrentLocationDetection = true;
            }

            // Dismiss current location progress dialog if on screen
            mHotspotDetectCurrentLocation.dismissDetectingGPSProgressBar();

            // Stop listening for location updates
            mHotspotDetectCurrentLocation.stopListeningToLocationUpdates();

            // Unregister the location listener
            mHotspotDetectCurrentLocation.unRegisterLocationListener();
        }

        if (mHotspotSearch != null) {
            // save the hotspot list of hotspot state
            HotspotState.hotspotList = mHotspotSearch.getHotspotList();
            mHotspotSearch.activityPaused();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLogger.d(TAG, "onResume()");
        updateSearchText();
        mIsOnline = HotspotUtils.checkInternetConnection(mAppContext);

        AppLogger.i(TAG, "mIsOnline=" + mIsOnline);
        AppLogger.i(TAG, "mPrevIsOnline=" + mPrevIsOnline);

        // Restart the detection if the connection state changed, except on the first resume
        if ((mIsOnline && !mPrevIsOnline || !mIsOnline && mPrevIsOnline) && !mFirstResume) {
            startLocationDetection();
        } else {

            // With no connectivity change, a pending search is only resumed and the list redrawn,
            // rather than searched again.
            if (mHotspotSearch != null)
                mHotspotSearch.activityResumed();

            // Check whether we need to restart detection of current location as user could have gone to the
            // app settings, granted permissions and come back.
            if (mRestartCurrentLocationDetection) {
                AppLogger.d(TAG, "mRestartCurrentLocationDetection = true. Restarting CurrentLocation Detection in onResume()");
                mRestartCurrentLocationDetection = false;
                startLocationDetection();

            } else if (mHotspotDetectCurrentLocation != null && mHotspotDetectCurrentLocation.wasUserRedirectedToSettings()) {
                AppLogger.d(TAG, "User was redirected to Settings. Restarting CurrentLocation Detection in onResume()");

                mHotspotDetectCurrentLocation.resetUserRedirectedToSettingsFlag();
                startLocationDetection();

            } else {
                AppLogger.d(TAG, "No need to restart CurrentLocation Detection in onResume()");
                refreshHotspotList();
            }
        }

        // Cleared at the end so that every later resume compares connectivity against the value
        // saved in onPause.
        mFirstResume = false;
    }


}
