/*
 * Shows nearby hotspots as map markers and re-runs the hotspot search when the user edits the
 * keyword or location, changes filters or pans and zooms the map. A search starts from runSearch,
 * either directly or after geocoding an address or detecting the current location, with this
 * activity's handler passed to the worker. updateMapMarkers rebuilds the marker set from the
 * latest search results, or from the list kept in HotspotState when none are available. The map
 * callbacks record the camera centre, zoom and visible radius, which the next "refresh" search
 * uses. onPause stores the current results in HotspotState and stops location detection.
 */
package za.velretro.com.Ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import za.velretro.com.R;
import za.velretro.com.Hotspot.HotspotDetectCurrentLocation;
import za.velretro.com.Hotspot.HotspotGeocoder;
import za.velretro.com.Hotspot.HotspotInfoAdapter;
import za.velretro.com.Hotspot.HotspotListingHandler;
import za.velretro.com.Hotspot.HotspotRecord;
import za.velretro.com.Hotspot.HotspotState;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.Hotspot.LocationStrings;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.analytics.Analytics;
import za.velretro.com.config.SettingsManager;

/**
 * The map reports camera moves, info-window taps and location changes to this activity, and the
 * filter and keyword dialogs report back through their callback interfaces.
 */
public class HotspotMapActivity extends BaseActivity implements GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener,
															    GoogleMap.OnMyLocationChangeListener, FilterDialogCallback, KeywordDialogListener {
	/**
	 * Hotspot passed in by the caller. When it is set, it overrides the coordinates in the extras,
	 * and it is always drawn with a blue marker even if it lies outside the search results.
	 */
	HotspotRecord selectedRecord;
	ImageButton listButton;
	/**
	 * Computed in addMarkersWithLatLngBounds from the display size and used as the pixel size for
	 * fitting the camera to the markers.
	 */
	private int screenWidth, mapHeight;
	Button refreshButton;
	
	/**
	 * Read from settings each time the filter dialog closes; when it is on, the result is shown in
	 * the list activity instead of being searched here.
	 */
	private boolean offlineDataOn;
	private LinearLayout searchBar;
	private EditText cityEditText;
    
	/**
	 * Search centre, kept as strings because that is how it arrives in intent extras.
	 * onCameraChange overwrites it with the camera target.
	 */
	String latitude = null, longitude = null, address;
	
	/**
	 * Zoom used when the camera cannot be fitted to the marker bounds.
	 */
	private final float defaultZoom = 13;
	HotspotGeocoder geocodingTask = null;
	GoogleMap map = null;
	

	/**
	 * True only when the OS is Gingerbread or later and a Geocoder backend is present. Without it,
	 * text search and filtering are removed from the screen.
	 */
	private boolean geocoderAvailable = false;
	
	/**
	 * Hotspots keyed by PopID in the order they were found. A later record with the same PopID
	 * replaces the earlier one. The marker snippet holds the PopID, so onInfoWindowClick and the
	 * info adapter use it to find the record.
	 */
	private Map hotspotsById = new LinkedHashMap();;
	
	private float currentZoom = defaultZoom;
	/**
	 * Distance from the camera centre to the far-right corner of the visible region, passed as the
	 * radius of a "refresh" search.
	 */
	private float visibleRadius;
	/**
	 * Centre and zoom of the last search that ran, compared in onCameraChange to decide whether
	 * the refresh button should appear.
	 */
	private double lastSearchLat;
	private double lastSearchLng;
	private float lastSearchZoom;
	
	Context appContext, activityContext;
	Handler handler;
	HotspotListingHandler hotspotSearch;
	private Button filterButton; 
	
	/**
	 * The handler and listeners are built here because they need this activity. The listener
	 * fields have no initializers, so these assignments are not overwritten afterwards.
	 */
	public HotspotMapActivity() {
		super();
		handler = new HotspotMapHandler(HotspotMapActivity.this);
		filterClickListener = new MapFilterButtonListener(HotspotMapActivity.this);	
		refreshClickListener = new RefreshButtonListener(HotspotMapActivity.this);
		listClickListener = new MapListButtonListener(HotspotMapActivity.this);
		cityClickListener =  new MapEditTextListener(HotspotMapActivity.this);
	}
	

	/**
	 * Selects the marker layout: "refresh" keeps the user's camera, and any other value fits the
	 * camera to the results. onResume resets it to "".
	 */
	String searchMode = "";
	
	/* Click event listener for the filter button */
	private View.OnClickListener filterClickListener;
	
	private View.OnClickListener refreshClickListener;
	View.OnClickListener listClickListener;
	
	
	private View.OnClickListener cityClickListener;
	
	/**
	 * Reloaded from settings before each search, so filter changes take effect on the next search.
	 */
	private Map siteTypeFilter = null;
	String keyword = null;
	HotspotDetectCurrentLocation locationDetector = null;
	
	/**
	 * Does nothing until latitude and longitude are both set. It first records the centre and zoom
	 * of this search, so that later camera moves are measured against them. Non-numeric
	 * coordinates make parseDouble throw.
	 */
	final void runSearch(String searchMode) {	
		if(this.latitude != null && this.longitude != null) {
			lastSearchLat = Double.parseDouble(this.latitude);
			lastSearchLng = Double.parseDouble(this.longitude);
			lastSearchZoom = currentZoom;
			siteTypeFilter = SettingsManager.getInstance(appContext).getHSFSiteTypeFilter();
			
			// A "refresh" search uses the radius currently visible on the map. Other modes use the
			// fixed 20.0F and 50 arguments together with the site-type filter and keyword.
			if(searchMode.equalsIgnoreCase("refresh")) {
				hotspotSearch = new MapSampledHotspotTask(HotspotMapActivity.this, 
						   												   		HotspotMapActivity.this, 
						   												   		this.handler,
						   												   		this.latitude,
						   												   		this.longitude, 
						   												   		visibleRadius,
						   												   		searchMode, (byte) 0);
				hotspotSearch.search();
				
			} else {
				// The new worker replaces the previous one; updateMapMarkers and onPause read
				// results from whichever worker is current.
				hotspotSearch = new HotspotListingHandler(this, 
															this.handler, 
															this.latitude, 
															this.longitude, 
															20.0F, 
															50, 
															searchMode,
															siteTypeFilter,
															keyword);
				hotspotSearch.search();
			}
		}
	}
	
	/**
	 * Picks one of three sources for the search centre. A null address searches the current
	 * coordinates in "refresh_filter" mode. A blank address, or one equal to the "near" default
	 * text, detects the device location. Any other text is geocoded. The last two hand their
	 * result to the handler instead of searching directly.
	 */
	private void startLocationSearch() {
		if(this.address == null) {
			searchMode = "refresh_filter";
			this.runSearch(searchMode);
		}
		else if(address.equalsIgnoreCase(getResources().getString(R.string.near_default)) || address.trim().length() == 0) {
			// The detector is created once and reused, so that onPause can stop the same instance.
			if(locationDetector==null) {
				AppLogger.debug("OM.HotspotMapActivity", "create a new mHotspotDetectCurrentLocation");
				locationDetector = new HotspotDetectCurrentLocation(this, this.handler);
			}
			
			locationDetector.detectCurrentLocation();
		} else {
			/* Convert the address to Lat and Lng. */
			geocodingTask = new HotspotGeocoder(activityContext, this.handler, address);
			geocodingTask.GeocodingLoction();
		}
	}
	
	/**
	 * Writes the search field as "keyword@address". For example, keyword "coffee" with address
	 * "downtown" gives "coffee@downtown", a missing keyword gives just "downtown", and if both are
	 * missing the field is cleared. Returns early when the field is null or not visible.
	 */
	final void updateSearchText() {
		if(cityEditText == null || cityEditText.getVisibility() != View.VISIBLE) {
			return;
		}

		// isNullOrEmpty treats null and "" the same, so either missing value drops that part and
		// the "@" separator.
		boolean kNullOrEmpty = StringUtils.isNullOrEmpty(this.keyword);
		boolean aNullOrEmpty = StringUtils.isNullOrEmpty(this.address);
		
		if(!kNullOrEmpty && !aNullOrEmpty) {
			 this.cityEditText.setText(this.keyword + "@" + this.address);
		} else if(kNullOrEmpty && !aNullOrEmpty) {
			this.cityEditText.setText(this.address);
		} else if(!kNullOrEmpty && aNullOrEmpty){
			this.cityEditText.setText(this.keyword);
		} else {
			this.cityEditText.setText("");
		}
	}
	
	/**
	 * Called from onCreate and presumably once results arrive. The listeners are registered only
	 * after the markers are placed, so a camera change set off by marker placement is the first
	 * event onCameraChange sees.
	 */
	final void updateMapMarkers() {
		// Cleared first so that records from an earlier search do not stay behind in the marker
		// set.
		hotspotsById.clear();
		updateSearchText();
		// Current search results take priority. The HotspotState list saved in onPause is the
		// fallback when this activity has no search results yet, for example after it is
		// recreated.
		if(hotspotSearch != null && hotspotSearch.getHotspotList() != null) {
			for(int i=0; i<hotspotSearch.getHotspotList().size(); i++) {
				HotspotRecord record = (HotspotRecord)hotspotSearch.getHotspotList().get(i);
				hotspotsById.put(record.getmPopID(), record);
			}
		} else if(HotspotState.hotspotList != null) {
			// Same keying as above: each record is stored under its PopID.
			for (int i = 0; i < HotspotState.hotspotList.size(); i++) {
				HotspotRecord record = (HotspotRecord)HotspotState.hotspotList.get(i);
				hotspotsById.put(record.getmPopID(), record);
			}
		} else {
			AppLogger.error("OM.HotspotMapActivity", "Both mHotspotSearchListingHandler and HotspotDataStore.mHotspotList are null!");
		}
		
		// Any mode except "refresh" moves the camera to fit all results. "refresh" redraws markers
		// around the camera position the user chose.
		if(!searchMode.equalsIgnoreCase("refresh")) {
			this.addMarkersWithLatLngBounds();
		} else {
			this.addMarkersWithoutLatLngBounds();
		}
		
		// The adapter gets the same map that the markers' snippets point into, so an info window
		// can resolve its record.
		map.setInfoWindowAdapter(new HotspotInfoAdapter(this.getLayoutInflater(), hotspotsById));

		map.setOnInfoWindowClickListener(this);

		map.setOnCameraChangeListener(this);
		
		map.setMyLocationEnabled(true);
		map.setOnMyLocationChangeListener(this);
	}
	
	/**
	 * Draws up to 51 result markers and gathers their positions into bounds. A result at exactly
	 * the search coordinates gets hue 240 (blue). The selected record is added if it lies outside
	 * the bounds. The camera is then animated to fit the bounds, with a 20 px margin, inside the
	 * area below the title and status bars.
	 */
	private void addMarkersWithLatLngBounds() {
		GoogleMap googleMap = map;
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		googleMap.clear();
		int markerCount = 0;
		// Values are iterated in insertion order, so when the limit is reached the earliest-found
		// records are the ones kept.
		for(HotspotRecord record : (Collection<HotspotRecord>)hotspotsById.values()) {
			LatLng position = new LatLng(record.getmLatitude(), record.getmLongitude());
			// Highlight the hotspot at the current search position
			if(this.latitude != null && this.longitude != null
					&& record.getmLatitude() == Double.parseDouble(this.latitude)
					&& record.getmLongitude() == Double.parseDouble(this.longitude)) {
				googleMap.addMarker(new MarkerOptions().position(position).title(record.getmMapSearchName())
						.snippet(record.getmPopID()).icon(BitmapDescriptorFactory.defaultMarker(240.0F)));
			} else {
				googleMap.addMarker(new MarkerOptions().position(position).title(record.getmMapSearchName())
						.snippet(record.getmPopID()));
			}
			boundsBuilder.include(position);
			markerCount++;
			// The check follows the increment, so the loop stops after the 51st marker.
			if(markerCount > 50) {
				break;
			}
		}
		
		if(selectedRecord != null) {
			LatLng selectedPosition = new LatLng(selectedRecord.getmLatitude(), selectedRecord.getmLongitude());
			// LatLngBounds.Builder.build() throws when nothing was included, so an empty result
			// adds the selected record without building first.
			if(markerCount == 0 || !boundsBuilder.build().contains(selectedPosition)) {
				// Extending the bounds keeps the selected hotspot in view once the camera is
				// fitted.
				boundsBuilder.include(selectedPosition);
				googleMap.addMarker(new MarkerOptions().position(selectedPosition).title(selectedRecord.getmMapSearchName())
						.snippet(selectedRecord.getmPopID()).icon(BitmapDescriptorFactory.defaultMarker(240.0F)));
			}
		}
		
		// Map area is the screen minus the title bar and the status bar
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Title bar height is 50 dp converted to pixels and rounded. At density 1.5 this gives
		// (int)(75 + 0.5) = 75 px.
		int titleBarHeight = (int) (displayMetrics.density * 50.0F + 0.5F);
		int statusBarHeight;
		// Status bar height in pixels for each density bucket: 120 dpi gives 19, 240 dpi gives 38,
		// and 160 dpi and every other value give 25.
		switch(displayMetrics.densityDpi) {
			case 120:
				statusBarHeight = 19;
				break;
			case 160:
				statusBarHeight = 25;
				break;
			case 240:
				statusBarHeight = 38;
				break;
			default:
				statusBarHeight = 25;
				break;
		}
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		screenWidth = width;
		// For example, an 800 px tall display at 240 dpi gives 800 - 75 - 38 = 687 px of map
		// height.
		mapHeight = height - titleBarHeight - statusBarHeight;
		
		CameraUpdate cameraUpdate = null;
		try {
			// newLatLngBounds throws if the bounds are empty or cannot be fitted. The catch then
			// centres the camera on the search coordinates at defaultZoom.
			cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), screenWidth, mapHeight, 20);
			map.animateCamera(cameraUpdate);
		} catch(Exception e) {
			e.printStackTrace();
			try {
				// Coordinates are parsed as floats here. A null or non-numeric value shows the
				// map_failed toast and finishes the activity.
				cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(Float.parseFloat(this.latitude),
						Float.parseFloat(this.longitude)));
			} catch(NumberFormatException e1) {
				e1.printStackTrace();
				AppLogger.error("OM.HotspotMapActivity", "NumberFormatException: Message = " + e1.getMessage());
				Toast.makeText(activityContext, getResources().getString(R.string.map_failed), Toast.LENGTH_SHORT).show();
				finish();
			} catch(NullPointerException e1) {
				e1.printStackTrace();
				AppLogger.error("OM.HotspotMapActivity", "NullPointerException: Message = " + e1.getMessage());
				Toast.makeText(activityContext, getResources().getString(R.string.map_failed), Toast.LENGTH_SHORT).show();
				finish();
			}
			// Zooming is a separate update because newLatLng keeps the current zoom.
			CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(defaultZoom);
			try {
				map.moveCamera(cameraUpdate);
			} catch(NullPointerException e1) {
				e1.printStackTrace();
				AppLogger.error("OM.HotspotMapActivity", "cameraUpdate NullPointerException: Message = " + e1.getMessage());
				Toast.makeText(activityContext, getResources().getString(R.string.map_failed), Toast.LENGTH_SHORT).show();
				finish();
			}
			map.animateCamera(zoomUpdate);
		}
	}
	
	/**
	 * Used in "refresh" mode. It keeps the camera at the current centre and zoom, then redraws
	 * every hotspot with the default marker, without a count limit or highlighting.
	 */
	private void addMarkersWithoutLatLngBounds() {
		CameraUpdate centerUpdate = CameraUpdateFactory.newLatLng(new LatLng(Float.parseFloat(this.latitude),
				Float.parseFloat(this.longitude)));
		CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(currentZoom);
		// The camera moves before the markers are cleared and redrawn, so markers are placed
		// around the position the refresh was run for.
		map.moveCamera(centerUpdate);
		map.animateCamera(zoomUpdate);
		// Clearing also removes the selected-record marker, which this path does not add back.
		map.clear();
		for(HotspotRecord record : (Collection<HotspotRecord>)hotspotsById.values()) {
			LatLng position = new LatLng(record.getmLatitude(), record.getmLongitude());
			map.addMarker(new MarkerOptions().position(position).title(record.getmMapSearchName())
					.snippet(record.getmPopID()));
		}
	}
	
	/**
	 * Chooses the filter icon from the site-type settings. The loop stops at the first type mapped
	 * to false, which selects the "on" icon. If every type is true, or the map is null or empty,
	 * the "off" icon is used.
	 */
	private void updateFilterIcon() {
		boolean allAreChecked = false;
		Map siteTypeFilter = SettingsManager.getInstance(appContext).getHSFSiteTypeFilter();
		if(siteTypeFilter!=null) {
			for(Iterator iter = siteTypeFilter.keySet().iterator(); iter.hasNext();) {
				String key  = (String)iter.next();
				boolean value = (Boolean)siteTypeFilter.get(key);				
				
				// Each entry overwrites the flag, so the result depends only on whether any entry
				// is false. The values must be Boolean; a null value fails when unboxed.
				allAreChecked = !value;
				if(allAreChecked) {
					break;
				}
			}
		}
		
		// For example, a filter of {a=true, b=false} stops at b and selects mapfilter_icon_on.
		if(allAreChecked) {
			filterButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mapfilter_icon_on));
		}
		else{
			filterButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.mapfilter_icon_off));
		}
	}
	
	/**
	 * The dialog reports back through onFinishFilterFragmentDialog.
	 */
	void showFilterDialog() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		HotspotFilterDialog filterDialog = new HotspotFilterDialog();
		// Style 1 is passed as the DialogFragment style, together with the Holo min-width dialog
		// theme. showKeywordDialog uses the same pair.
		filterDialog.setStyle(1, android.R.style.Theme_Holo_Dialog_MinWidth);
		filterDialog.show(fragmentManager, "filter edit");
	}
	
	void showKeywordDialog() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		HotspotKeywordDialog keywordDialog = HotspotKeywordDialog.newInstance(address, true);
		keywordDialog.setStyle(1, android.R.style.Theme_Holo_Dialog_MinWidth);
		keywordDialog.show(fragmentManager, "keyword edit");
	}
	
	/**
	 * Called on every camera move once updateMapMarkers has registered it. It keeps the search
	 * centre, zoom and visible radius in step with the map, so that the refresh button can
	 * re-search exactly what is on screen.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		AppLogger.debug("OM.HotspotMapActivity", String.format("onCameraChange lat: %f, lon: %f, zoom: %f, tilt: %f",
																  cameraPosition.target.latitude, cameraPosition.target.longitude, cameraPosition.zoom, cameraPosition.tilt));
		
		// Overwriting latitude and longitude means the next search of any mode starts from the
		// camera target, not from the original intent extras.
		latitude = String.valueOf(cameraPosition.target.latitude);
		longitude = String.valueOf(cameraPosition.target.longitude);
		currentZoom = cameraPosition.zoom;
		// Determine the range (i.e. radius) of the shown map
		VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
		// The far-right corner is the furthest visible point from the centre, so the radius covers
		// the whole view.
		LatLng farRight = visibleRegion.farRight;
		// The distance units are whatever HotspotUtils.calDistance returns; the same units apply
		// to the 0.3 threshold below.
		visibleRadius = (float) HotspotUtils.calDistance(cameraPosition.target.latitude, cameraPosition.target.longitude, farRight.latitude, farRight.longitude);
		
		// The refresh button appears once the zoom differs from the last search or the centre has
		// moved at least 0.3 from it. Moving back does not hide it again.
		if(lastSearchZoom!=currentZoom || 
			HotspotUtils.calDistance(cameraPosition.target.latitude, cameraPosition.target.longitude, this.lastSearchLat, this.lastSearchLng) 
			>= 0.3) {
			refreshButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Nothing is laid out when Google Play Services is unavailable.
	 */
	@Override
	@SuppressLint("NewApi") 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appContext = getApplicationContext();
		activityContext = this;
		// Also loaded here so the filter exists before any search runs.
		siteTypeFilter = za.velretro.com.config.SettingsManager.getInstance(appContext).getHSFSiteTypeFilter();
		
		// The whole screen setup depends on Play Services, so none of the views or the map are set
		// up without it.
		if(HotspotUtils.isGooglePlayServicesAvailable(this)) {
			// Geocoder.isPresent exists only from Gingerbread onwards, so the version check must
			// come first.
			geocoderAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent();
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				latitude = extras.getString("latitude");
				longitude = extras.getString("longitude");
				keyword = extras.getString("keyword");
				address = extras.getString("address");
			}
			
			// A parcelled record overrides the latitude and longitude extras with its own
			// position.
			selectedRecord = (HotspotRecord)getIntent().getParcelableExtra("hotspot_record");
			if(selectedRecord != null) {
				latitude = String.valueOf(selectedRecord.getmLatitude());
				longitude = String.valueOf(selectedRecord.getmLongitude());
			}
			
			setContentView(R.layout.hotspot_map);
			
			listButton = (ImageButton) findViewById(R.id.list_button_id);
			searchBar = (LinearLayout) findViewById(R.id.search_bar_id);
			cityEditText = (EditText) findViewById(R.id.city_edittext_id);
			filterButton = (Button) findViewById(R.id.filter_button_id);
			// Without a geocoder, typed addresses cannot be resolved, so the text field and the
			// filter button are taken away.
			if(!geocoderAvailable) {
				searchBar.removeView(cityEditText);
				filterButton.setVisibility(View.INVISIBLE);
			}
			
			if(cityEditText.getVisibility()==View.VISIBLE && address != null) {
				cityEditText.setText(address);
			}
			
			listButton.setOnClickListener(listClickListener);

			filterButton.setOnClickListener(filterClickListener);
			updateFilterIcon();

			refreshButton = (Button) findViewById(R.id.refresh_button_id);
			refreshButton.setOnClickListener(refreshClickListener);
			// Starts hidden; onCameraChange shows it once the view has moved away from the last
			// search.
			refreshButton.setVisibility(View.GONE);
			
			cityEditText.setLongClickable(false);
			cityEditText.setOnClickListener(cityClickListener);
			
			// Obtain the map from the map fragment; finish if it is unavailable.
			SupportMapFragment temp = ((SupportMapFragment) (this.getSupportFragmentManager().findFragmentById(
														   R.id.map)));
			
			// getMap returns null when the map cannot be created, so the null check below guards
			// every later use of map.
			this.map = temp.getMap();
				
		    // Finishing here keeps updateMapMarkers from running against a null map.
		    if(this.map == null) {
				AppLogger.error("OM.HotspotMapActivity", "Cannot instance a map, finish the activity!");
			    finish();
			    return;
			}
			
			// The first draw uses extras or state data. With searchMode still "", the camera is
			// fitted to the results.
			updateMapMarkers();
			
		}
	}
	
	

	/**
	 * When offline data is enabled, the filtered result is shown in the list activity with the
	 * same centre, keyword and address. Otherwise this screen re-runs the search unless it is
	 * already finishing.
	 */
	@Override
	public void onFinishFilterFragmentDialog() {
		this.offlineDataOn = SettingsManager.getInstance(appContext).isHotspotOfflineDataOn();
		
		// The selected record is cleared so it is no longer added to this map once the user has
		// moved on.
		if(offlineDataOn) {
			// clear HotspotRecord data object
			if(this.selectedRecord != null) {
				this.selectedRecord = null;
			}
						
			Intent targetIntent = new Intent(appContext, HotspotListActivity.class);
			targetIntent.putExtra("latitude", latitude);
			targetIntent.putExtra("longitude", longitude);
			targetIntent.putExtra("keyword", keyword);
			targetIntent.putExtra("address", address);
			// CLEAR_TOP reuses an existing list activity below this one rather than stacking a new
			// one.
			targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(targetIntent);
		} else {
			// Guards against starting a search and updating the icon after finish(), for example
			// when map setup failed.
			if(!((Activity)activityContext).isFinishing()) {
				updateFilterIcon();
				this.startLocationSearch(); // Filter options have been updated, refresh the Map results			
			}
		}
	}

	/**
	 * Stores the new keyword and location, updates the search field, sends an analytics event, and
	 * then searches using the same three-way choice as the filter dialog.
	 */
	@Override
	public void onFinishKeywordFragmentDialog(String aKeyword, String anAddress) {
		AppLogger.info("OM.HotspotMapActivity", "keyword: " + aKeyword + ", location: " + anAddress);

		keyword = aKeyword;
		address = anAddress;
		
		this.updateSearchText();
		// The label joins address, latitude and longitude with commas; a null address becomes the
		// text "null".
		String GASearchLabel = this.address + "," + this.latitude + "," + this.longitude;
		AppLogger.debug("OM.HotspotMapActivity", "GASearchLabel = " + GASearchLabel);
		Analytics.sendEvent("hotspotfinder", "search", GASearchLabel, 1L);
		updateFilterIcon();
		this.startLocationSearch();
	}
	/**
	 * Opens the detail screen for the tapped marker's hotspot, together with the last location
	 * known to HotspotUtils rather than the marker's own position.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		if(selectedRecord != null) {
			this.selectedRecord = null;
		}
		
		// The snippet set when the marker was added is the PopID key. A marker whose PopID is not
		// in the map yields a null record.
		HotspotRecord record = (HotspotRecord)hotspotsById.get(marker.getSnippet());
		// The location comes from HotspotUtils, not from this activity's camera fields.
		LocationStrings loc = HotspotUtils.getLastLocationStrings();
		
		Intent targetIntent = new Intent(appContext, HotspotDetailActivity.class);
		targetIntent.putExtra("hotspot_record", record);
		targetIntent.putExtra("latitude", loc.getLat());
		targetIntent.putExtra("longitude", loc.getLng());
		targetIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(targetIntent);

	}

	/**
	 * Only logs the new location; it does not start a search.
	 */
	@Override
	public void onMyLocationChange(Location location) {
		AppLogger.debug("OM.HotspotMapActivity", String.format("%s: %f:%f", "onMyLocationChange", 
					location.getLatitude(), location.getLongitude()));
	}
	
	/**
	 * Stops location detection and its progress dialog, and saves the results before pausing.
	 */
	@Override
	protected void onPause() {
		AppLogger.debug("OM.HotspotMapActivity", "onPause()");
		// The detector's dialog and listeners are released even if detection never finished.
		if(locationDetector != null) {
			AppLogger.debug("OM.HotspotMapActivity", "mHotspotDetectCurrentLocation != null");
			if(locationDetector.isCurrentLocationProgressDialogON()) {
				AppLogger.debug("OM.HotspotMapActivity", "CurrentLocation Progress Dialog is currently running. Cancelling it");
			}
			locationDetector.dismissDetectingGPSProgressBar();
			locationDetector.stopListeningToLocationUpdates();
			locationDetector.unRegisterLocationListener();
		}
		if(hotspotSearch!=null) {
			// Saving the list lets updateMapMarkers fall back to it when this activity has no
			// worker, for example after being recreated.
			HotspotState.hotspotList = hotspotSearch.getHotspotList();
			hotspotSearch.activityPaused();		
		}
		
		super.onPause();
	}
	
	/**
	 * Clearing searchMode means the next marker update fits the camera to the results instead of
	 * keeping the refresh view.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		searchMode = "";
		updateSearchText();
	}
	
}
