/*
 * Lets the user report problems with one hotspot by ticking problem checkboxes and/or typing
 * free-text feedback. Submit is enabled only while at least one box is ticked or the feedback is
 * non-empty. Submitting builds a JSON report from the checked problem keys, the feedback, the
 * client ID and the coordinates, logs it, and returns to the map activity at the coordinates
 * received in the intent.
 */
package za.velretro.com.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.velretro.com.Hotspot.HotspotRecord;
import za.velretro.com.R;
import za.velretro.com.Util.App;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.config.ApplicationPrefs;

/**
 * Requires an intent carrying a "hotspot_record" parcel, plus latitude and longitude strings.
 */
public class HotspotReportActivity extends BaseActivity {

	// Indices of problems
	private static Map problemKeys = new HashMap();
	static {
		// The key at index i is reported when problemChecked[i] is set. Indices 0–3 match
		// checkboxes check1–check4.
		problemKeys.put(0, "no_hotspot_here");
		problemKeys.put(1, "hotspot_not_working");
		problemKeys.put(2, "wrong_address");
		problemKeys.put(3, "wrong_network_name");
	}
	
	/**
	 * Labels come from the hotspot_problems string array, and its length sets the size of every
	 * problem array.
	 */
	private String[] problemLabels;
	private int problemCount;
	
	private final String tag = "OM.HotspotReportActivity";
	
	private TextView siteNameView;
	private TextView addressView;
	private ImageView siteIcon;
	
	/**
	 * Element j is bound to the views with ids "label(j+1)" and "check(j+1)".
	 */
	private TextView[] problemTextViews;
	private CheckBox[] problemCheckBoxes;
	/**
	 * One flag per problem, updated by onCheckboxClicked and read by buildReportJson.
	 */
	boolean[] problemChecked;

	EditText feedbackEditText;
	Button submitButton;
	private HotspotRecord hotspotRecord = null;		// Selected hotspot data object
	private boolean problemSelected = false;
	/**
	 * Together with problemSelected, decides whether submit is enabled.
	 */
	boolean feedbackEntered = false;
	
	// Unique identifier for hotspot
	private String uid;
	/**
	 * Coordinates kept as strings, passed back to the map on exit and parsed as floats in the
	 * report.
	 */
	private String latitude;
	private String longitude;
	Context activityContext;
	private Context appContext;
	
	/**
	 * Tracks whether the feedback text is non-empty and updates the submit button on every change.
	 */
	private TextWatcher feedbackWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			feedbackEntered = (s.length()>0);
			updateSubmitState();
		}
	};
	
	/**
	 * Only logs focus changes.
	 */
	private View.OnFocusChangeListener feedbackFocusListener = new View.OnFocusChangeListener() {
		String tag = "OM.HotspotReportActivity.feedbackFocusListener";
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			AppLogger.debug(tag, "focus " + (hasFocus ? "gained" : "lost"));
		}
	}; 
	
	/**
	 * Opens the map at this screen's coordinates and closes the report screen without building a
	 * report.
	 */
	private View.OnClickListener reportClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			// open Hotspot Map Activity
			Intent i = new Intent(activityContext, HotspotMapActivity.class);      
										
			/**
			 * Set the latitude and longitude that will be used to display the
			 * location of the nearest Hotspots on a Google Map.
			 */
			i.putExtra("latitude", latitude);
			i.putExtra("longitude", longitude);
			
			startActivity(i);
			AppLogger.debug("OM.HotspotReportActivity", "SWITCH TO MAP VIEW USING LAT = " + latitude + " LNG = " + longitude);
			finish();
		}
	};
	
	/**
	 * Logs the built report, then opens the map at the same coordinates and finishes, so the
	 * report screen is not left on the back stack.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppLogger.debug(tag,"json=" + buildReportJson());
			
			Intent i = new Intent(activityContext, HotspotMapActivity.class);      
			i.putExtra("latitude", latitude);
			i.putExtra("longitude", longitude);
			startActivity(i);
			finish();
		}
	};
	
	/**
	 * Submit is enabled, with dark text, while a problem is ticked or feedback is entered.
	 * Otherwise it is disabled with light text.
	 */
	final void updateSubmitState() {
		if(problemSelected || feedbackEntered) {
			submitButton.setEnabled(true);
			submitButton.setTextColor(getResources().getColor(R.color.hsf_dark_txt_color));
		} else {
			submitButton.setEnabled(false);
			submitButton.setTextColor(getResources().getColor(R.color.hsf_light_txt_color));
		}
	}
	
	/**
	 * Builds the report object; a JSONException is only printed, and the partly filled object is
	 * still returned.
	 */
	final String buildReportJson() {
		JSONObject drReportJson = new JSONObject();
		JSONArray problemListJson = new JSONArray();

		// Each newline becomes "." before trimming, so "late\n" becomes "late.". Whitespace at
		// either end is removed.
		String feedback = new StringBuffer(feedbackEditText.getText().toString().replace("\n", ".")).toString().trim();
		
		// For example, ticking the second and fourth boxes yields
		// ["hotspot_not_working","wrong_network_name"].
		for(int i=0; i<problemChecked.length; i++) {
			if(problemChecked[i]) {
				problemListJson.put(problemKeys.get(i));						
			}
		}
		
		ApplicationPrefs appPref = ApplicationPrefs.getInstance(App.getContext());
		// The client ID is read from application preferences, not from the intent.
		String metaID = appPref.getClientID();	
		
		try {
			drReportJson.put("UID", uid);
			drReportJson.put("MetaDialerID", metaID);
			drReportJson.put("ProblemType", problemListJson);
			drReportJson.put("Feedback", feedback);
			drReportJson.put("Platform", "Android");
			// Both coordinate strings must hold numbers, because parseFloat throws otherwise.
			drReportJson.put("Latitude", Float.parseFloat(latitude));
			drReportJson.put("Longitude", Float.parseFloat(longitude));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppLogger.debug(tag, "userHotspotReportJObject.toString() = " + drReportJson.toString());
		return drReportJson.toString();
	}

	/**
	 * Maps each of the four checkbox ids to its index in problemChecked, then recomputes
	 * problemSelected and updates submit.
	 */
	public void onCheckboxClicked(View view) {
	    boolean checkState = ((CheckBox) view).isChecked();
	    switch(view.getId()) {
	        case R.id.check1:
	            if(checkState) {
	                AppLogger.debug(tag, "checkbox 1 is checked");
	                problemChecked[0] = true;
	            } else {
	                AppLogger.debug(tag, "checkbox 1 is unchecked");
	                problemChecked[0] = false;
	            }
	            break;
	        case R.id.check2:
	        	if(checkState) {
	        		AppLogger.debug(tag, "checkbox 2 is checked");
	                problemChecked[1] = true;
	            } else {
	                AppLogger.debug(tag, "checkbox 2 is unchecked");
	                problemChecked[1] = false;
	            }
	            break;
	        case R.id.check3:   
	        	if(checkState) {
	        		 AppLogger.debug(tag, "checkbox 3 is checked");
	                 problemChecked[2] = true;
	             } else {
	                 AppLogger.debug(tag, "checkbox 3 is unchecked");
	                 problemChecked[2] = false;
	             }
	            break;
	        case R.id.check4:
	        	if(checkState) {
	        		 AppLogger.debug(tag, "checkbox 4 is checked");
	                 problemChecked[3] = true;
	             } else {
	                 AppLogger.debug(tag, "checkbox 4 is unchecked");
	                 problemChecked[3] = false;
	             }
	            break;
	    }
	    
	    // problemSelected is reset before each element is checked and the loop stops at the first
	    // ticked box. It ends true if any box is ticked and false if none are.
	    for(int i=0; i<problemChecked.length; i++) {
	    	problemSelected = false;
	    	if(problemChecked[i]) {
	    		problemSelected = true;
	    		break;
	    	}
	    }
	    
	    updateSubmitState();
	}
	
	/**
	 * Builds the problem rows from the string array and binds the hotspot's icon, name and
	 * address. It also sets up the feedback and submit listeners and sets the initial submit
	 * state, which is disabled because nothing is ticked yet.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug("OM.HotspotReportActivity", "Inside onCreate()");
		appContext = getApplicationContext();	
        activityContext = this;

        // The record is dereferenced both here and below, so a missing "hotspot_record" extra
        // fails on this screen.
        Intent i = getIntent();
		if (i != null){
			hotspotRecord = (HotspotRecord)i.getParcelableExtra("hotspot_record");
			latitude = i.getStringExtra("latitude");
			longitude = i.getStringExtra("longitude");
			AppLogger.info(tag, "Get the intent with HotspotRecord: " + hotspotRecord.toString() + ", mLat = " + latitude + ", mLng = " + longitude);
		}
		
		// Loaded before setContentView because the row count sizes the view arrays created below.
		this.problemLabels = appContext.getResources().getStringArray(R.array.hotspot_problems);		
		problemCount = problemLabels.length;
        
		setContentView(R.layout.hotspot_report);
				
		siteIcon = (ImageView) findViewById(R.id.siteIcon);
        siteNameView = (TextView) findViewById(R.id.siteName);
        addressView = (TextView) findViewById(R.id.address);
        
        submitButton = (Button) findViewById(R.id.submit_button_id);
		
		problemTextViews = new TextView[problemCount];
		problemCheckBoxes = new CheckBox[problemCount];
		problemChecked = new boolean[problemCount];

		// The views created here are placeholders that the lookup loop below replaces with the
		// layout's own views.
		for(int j = 0; j < problemCount; j++){
			problemTextViews[j] = new TextView(this);
			problemCheckBoxes[j] = new CheckBox(this);
			problemChecked[j] = false;
		}
		
		// Ids are resolved by name at runtime, so the layout must define label1..labelN and
		// check1..checkN for every problem label.
		for(int j = 0; j < problemCount; j++){
			final String labelName = "label" + (j+1);
			final String checkName = "check" + (j+1);
			final int labelId = getResources().getIdentifier(labelName, "id", getPackageName());
			final int checkId = getResources().getIdentifier(checkName, "id", getPackageName());
			problemTextViews[j] = (TextView) findViewById(labelId); 
			problemCheckBoxes[j] = (CheckBox) findViewById(checkId);
		}
	
		siteIcon.setBackgroundResource(hotspotRecord.getmImageResource());
		siteNameView.setText(hotspotRecord.getmSiteName());
		String address = hotspotRecord.getmSiteAddress() + ", " + hotspotRecord.getmCity() + ", " + hotspotRecord.getmState() + ", " + hotspotRecord.getmCountry();
		addressView.setText(address);
		uid = hotspotRecord.getmUID();
		
		getResources();
		// Looks up the system Holo light checkbox drawable by name and applies it to every
		// checkbox.
		int	res_id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
		
		for(int j = 0; j < problemLabels.length; j++){
			problemTextViews[j].setText(problemLabels[j]);
			problemCheckBoxes[j].setButtonDrawable(res_id);
		}
		
		feedbackEditText = (EditText)findViewById(R.id.other_feedback_id);
		// Feedback edits go through ReportTextWatcher, which receives this activity.
		feedbackEditText.addTextChangedListener(new ReportTextWatcher(this));
		
		// Submit clicks are handled by SubmitButtonListener, which receives this activity.
		submitButton.setOnClickListener(new SubmitButtonListener(this));
		updateSubmitState();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * The submit button background is reset to btn_up each time the screen resumes.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    submitButton.setBackgroundResource(R.drawable.btn_up);
	}
}
