/*
 * Shows the hotspot filter choices: four site-type toggles, a distance-unit switch and an
 * offline-data switch, all backed by SettingsManager. loadFilterState copies saved values into the
 * controls on creation and on each resume. Toggle changes go to one listener class per type, which
 * edits siteTypeFilter and saves it; the two switches are handled here and save their flag at
 * once. Turning offline data on with an empty hotspot database opens a confirmation instead, and
 * both of its buttons uncheck the switch, one of them also launching the download screen. The host
 * activity must implement FilterDialogCallback, which is told on every pause.
 */
package za.velretro.com.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.util.Map;

import za.velretro.com.Hotspot.HotspotDbWrapper;
import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.Switch;
import za.velretro.com.config.SettingsManager;

public final class HotspotFilterDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener{
	private ToggleButton restaurantToggle;
	private ToggleButton hotelToggle;
	private ToggleButton airportToggle;
	private ToggleButton otherToggle;
	private Switch distanceSwitch;
	/**
	 * Package-visible so the confirmation's button listeners can uncheck it.
	 */
	Switch offlineSwitch;

	/**
	 * Keys RESTAURANT, HOTEL, AIRPORT and OTHER map to Boolean; the unboxing in loadFilterState
	 * throws NullPointerException if a key is absent.
	 */
	Map siteTypeFilter = null;//Initialized in onCreateView()
		
	private boolean distanceKm; //Distance unit is km when true.
	boolean offlineOn; //Offline hotspot data is on when true.
	
	/**
	 * Looked up when the fragment is constructed, so the application context must already be
	 * available.
	 */
	SettingsManager settings = za.velretro.com.config.SettingsManager.getInstance(App.getContext());
	
	private void loadFilterState(){
		// Replaces the map on every load, so the listeners always edit the copy read last.
		siteTypeFilter = za.velretro.com.config.SettingsManager.getInstance(App.getContext()).getHSFSiteTypeFilter();
		
		// Load the filter settings into the controls:
		restaurantToggle.setChecked( (Boolean)siteTypeFilter.get("RESTAURANT") );
		hotelToggle.setChecked( (Boolean)siteTypeFilter.get("HOTEL") );
		airportToggle.setChecked( (Boolean)siteTypeFilter.get("AIRPORT") );
		otherToggle.setChecked( (Boolean)siteTypeFilter.get("OTHER") );

		distanceKm = settings.isHotspotDistanceKMUnit();
		distanceSwitch.setChecked(distanceKm);

		offlineOn = settings.isHotspotOfflineDataOn();
		offlineSwitch.setChecked(offlineOn);
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
			case R.id.switch_distance_unit:
				if(isChecked){
					AppLogger.debug("OM.HotspotFilterFragmentDialog", "switch_distance_unit is checked");
					distanceKm = true;		
				}else{
					AppLogger.debug("OM.HotspotFilterFragmentDialog", "switch_distance_unit is unchecked");
					distanceKm = false;	
				}
				settings.setHotspotDistanceKMUnit(distanceKm);
				break;
			case R.id.switch_offline:
				if(isChecked){
					// With an empty database offlineOn is left unchanged, so the save below
					// rewrites the old value while the switch shows checked until a dialog button
					// unchecks it.
					if(HotspotDbWrapper.isHotspotDBEmpty()){
						// Set up the confirmation dialog:
						final FilterDialogCallback activity = (FilterDialogCallback)getActivity();
						AlertDialog alertDialog = new AlertDialog.Builder((Context) activity).create();
						alertDialog.setMessage( App.getContext().getResources()
								.getString(R.string.hotspot_offline_data_warning) );
						// Search and back are consumed and outside touches are ignored, so only
						// the two buttons close the confirmation.
						alertDialog.setOnKeyListener( new FilterDialogKeyListener(this) );
						alertDialog.setButton
							(DialogInterface.BUTTON_NEGATIVE, App.getContext().getResources()
								.getString(R.string.Cancel), new OfflineCancelListener(this) );
						alertDialog.setButton
							(DialogInterface.BUTTON_POSITIVE, App.getContext().getResources()
								.getString(R.string.hsf_database_download),
								 new OfflineDownloadListener(this) );
						alertDialog.setCanceledOnTouchOutside(false);
						if( !((Activity) activity).isFinishing() )
							// Don't show the dialog on a finishing activity
							alertDialog.show();
					}else{
						AppLogger.debug("OM.HotspotFilterFragmentDialog", "switch_offline is checked");
						offlineOn = true;
					}
				}else{
					AppLogger.debug("OM.HotspotFilterFragmentDialog", "switch_offline is unchecked");
					offlineOn = false;					
				}
				settings.setHotspotOfflineDataOn(offlineOn);
				break;

		}
		
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View filterView = inflater.inflate(R.layout.hotspot_filter, container);

		//Set up status of the filters:
		restaurantToggle = (ToggleButton)filterView.findViewById(R.id.toggle_restaurant);
		hotelToggle = (ToggleButton)filterView.findViewById(R.id.toggle_hotel);
		airportToggle = (ToggleButton)filterView.findViewById(R.id.toggle_airport);
		otherToggle = (ToggleButton)filterView.findViewById(R.id.toggle_other);
		distanceSwitch = (Switch)filterView.findViewById(R.id.switch_distance_unit);
		distanceSwitch.setOnCheckedChangeListener(this);
		offlineSwitch = (Switch)filterView.findViewById(R.id.switch_offline);
		// Both switches get this listener before loadFilterState, while the toggles get theirs
		// after it, so the first load never triggers the toggle listeners' save and preview-time
		// reset.
		offlineSwitch.setOnCheckedChangeListener(this);

		loadFilterState();

		// Attach a checked-change listener to the four filter-toggles:		
		restaurantToggle.setOnCheckedChangeListener( new RestaurantFilterListener(this) );
		hotelToggle.setOnCheckedChangeListener( new HotelFilterListener(this) );
		airportToggle.setOnCheckedChangeListener( new AirportFilterListener(this) );
		otherToggle.setOnCheckedChangeListener( new OtherFilterListener(this) );
		
		return filterView;
	}
	
	@Override
	public final void onDestroyView(){
		super.onDestroyView();
		AppLogger.debug("OM.HotspotFilterFragmentDialog", "onDestroyView()");
	}

	@Override
	public final void onPause() {
		super.onPause();
		AppLogger.debug("OM.HotspotFilterFragmentDialog", "onPause()");
		// Notify the parent activity:
		((FilterDialogCallback)getActivity()).onFinishFilterFragmentDialog();
	}

	@Override
	public final void onResume() {
		super.onResume();
		AppLogger.debug("OM.HotspotFilterFragmentDialog", "onResume()");
		// Reloads so that values saved while the dialog was paused appear in the controls.
		loadFilterState();		
	}
	
}
