package za.velretro.com.Ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.Map;

import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.SettingsManager;

/**
 * A dialog box in which a user may search keywords near a location.
 */
public final class HotspotKeywordDialog extends DialogFragment{

	
    private ToggleButton restaurantToggle;
    private ToggleButton hotelToggle;
    private ToggleButton airportToggle;
    private ToggleButton otherToggle;

	Map siteTypeFilter = null;//Initialized in onCreateView()

	/**
	 * Static, and only set by newInstance; a dialog built another way meets null in the keyword
	 * listeners.
	 */
	static SettingsManager settings;
	boolean online;

	
	/*
	 * Create a new Instance of this fragment dialog:
	 */
	public static HotspotKeywordDialog newInstance(String searchedLocation, boolean isOnline) {
		HotspotKeywordDialog frag = new HotspotKeywordDialog();
		
		settings = za.velretro.com.config.SettingsManager.getInstance(App.getContext());

		Bundle args = new Bundle();
		
		/*
		 * Bundle the searched location:
		 */
		if(searchedLocation != null) {
			AppLogger.debug("OM.HotspotKeywordFragmentDialog", "instance searchedLocation=" + searchedLocation);
			args.putString("searchedLocation", searchedLocation);
		}
		
		/*
		 * Bundle the online state:
		 */		
		AppLogger.debug("OM.HotspotKeywordFragmentDialog", "instance isOnline=" + isOnline);			
		args.putBoolean("isOnline", isOnline);

		frag.setArguments(args);
		return frag;
	}

	/** The keyword text field. */
	EditText keywordField;

	/** The near location text field. */
	EditText nearField;

	/** The search button. */
	private Button searchButton;

	/** The nearby button. */
	private Button nearbyButton;
	
	/** The keyword string. */
	String keyword;
	
	/** The near location string. */
	String nearLocation;

    /**
     * Shows the nearby button unless the text is the default 'near' value.
     */
    void updateNearbyButton(String editText) {
    	// Case-insensitive and ignores surrounding spaces; an empty string also shows the button.
    	String stringNear = getActivity().getString(R.string.near_default);
        if (!editText.trim().equalsIgnoreCase(stringNear))
        	nearbyButton.setVisibility(View.VISIBLE);
        else
        	nearbyButton.setVisibility(View.INVISIBLE);
    }

	/** Manages the 'keyword' text field focus. */
	private View.OnFocusChangeListener keywordFocusListener = new KeywordFocusListener(this);

	/** Manages the 'near' text field focus. */
	private View.OnFocusChangeListener nearFocusListener = new NearFocusListener(this);

	/** Detects when the 'near' text field changes. */
	private TextWatcher nearTextWatcher = new NearTextWatcher(this);

	/** Listens for click events from the 'Search' button. */
	private View.OnClickListener searchClickListener = new SearchClickListener(this);

	/** Listens for click events from the 'Nearby' button. */
	private View.OnClickListener nearbyClickListener = new NearbyClickListener(this);


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		/*
		 * Initialize:
		 */
		View keywordView = inflater.inflate(R.layout.hotspot_keyword, container);
		siteTypeFilter = za.velretro.com.config.SettingsManager.getInstance(App.getContext()).getHSFSiteTypeFilter();

		restaurantToggle = (ToggleButton)keywordView.findViewById(R.id.toggle_restaurant);
		hotelToggle = (ToggleButton)keywordView.findViewById(R.id.toggle_hotel);
		airportToggle = (ToggleButton)keywordView.findViewById(R.id.toggle_airport);
		otherToggle = (ToggleButton)keywordView.findViewById(R.id.toggle_other);

		// Each site-type key must be present in the map, or unboxing null throws.
		restaurantToggle.setChecked( (Boolean)siteTypeFilter.get("RESTAURANT") );
		hotelToggle.setChecked( (Boolean)siteTypeFilter.get("HOTEL") );
		airportToggle.setChecked( (Boolean)siteTypeFilter.get("AIRPORT") );
		otherToggle.setChecked( (Boolean)siteTypeFilter.get("OTHER") );

		this.keywordField = (EditText)keywordView.findViewById(R.id.et_keyword);
		this.nearField = (EditText)keywordView.findViewById(R.id.et_near);
		this.searchButton = (Button)keywordView.findViewById(R.id.search_button);
		this.nearbyButton = (Button)keywordView.findViewById(R.id.nearby);

		/*
		 * Initialize the 'keyword' text field from the arguments,
		 * empty if none was given:
		 */
		String keywordText = getArguments().getString("keyword");
		if(keywordText == null){
			keywordText = "";
		}
		this.keywordField.setText(keywordText);
		this.keywordField.setOnFocusChangeListener(keywordFocusListener);
		
		// Retrieve value stored in searchedLocation from newInstance()
		final String searchedLocationKey ="searchedLocation";
		String searchedLocation = getArguments().getString(searchedLocationKey);
		
		// A null or empty location shows the default 'near' text, which also keeps the nearby
		// button hidden.
		if( StringUtils.isNullOrEmpty(searchedLocation)) {
			searchedLocation =  getActivity().getString(R.string.near_default);
		}
		
		
		// Retrieve value stored in isOnline from newInstance()
		boolean isOnlineValue = false;
		final String isOnlineKey ="isOnline";
		isOnlineValue = getArguments().getBoolean(isOnlineKey);
	
		online = isOnlineValue;
		
		/*
		 * Initialize the 'near' field as the name of the value:
		 */
		this.nearField.setText(searchedLocation);
		// Called before the watcher is attached, so the initial setText does not trigger it.
		updateNearbyButton(searchedLocation);
		this.nearField.addTextChangedListener(nearTextWatcher);
		this.nearField.setOnFocusChangeListener(nearFocusListener);
		this.searchButton.setOnClickListener(searchClickListener);
		this.nearbyButton.setOnClickListener(nearbyClickListener);
				
		restaurantToggle.setOnCheckedChangeListener( new RestaurantKeywordListener(this) );
		hotelToggle.setOnCheckedChangeListener( new HotelKeywordListener(this) );
		airportToggle.setOnCheckedChangeListener( new AirportKeywordListener(this) );
		otherToggle.setOnCheckedChangeListener( new OtherKeywordListener(this) );

		return keywordView;
	}
}//HotspotKeywordDialog
