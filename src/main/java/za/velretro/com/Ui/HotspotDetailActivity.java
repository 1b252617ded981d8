package za.velretro.com.Ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import za.velretro.com.R;
import za.velretro.com.Hotspot.DayHours;
import za.velretro.com.Hotspot.HotspotGPRecord;
import za.velretro.com.Hotspot.HotspotGoogleApiKeyHandler;
import za.velretro.com.Hotspot.HotspotRecord;
import za.velretro.com.Hotspot.HotspotState;
import za.velretro.com.Hotspot.HotspotUtils;
import za.velretro.com.Util.CirclePageIndicator;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ApplicationPrefs;
import za.velretro.com.config.SettingsManager;

@SuppressLint("NewApi")
public class HotspotDetailActivity extends BaseActivity {

	private final String						logTag							= "OM.HotspotDetailActivity";

	// hotspot's record, stored in HotspotRecord object
	HotspotRecord								hotspotRecord					= null;
	// these 2 strings store the latitude and longitude of the last map activity
	// location
	String										searchLatitude					= null;
	String										searchLongitude					= null;
	private boolean								distanceInKm					= true;

	Button										directionButton;
	Button										callButton;
	Button										reportButton;
	// this size will be used for download Google Street View image and Google
	// StaticMap image
	int											photoHeight;
	int											screenWidth;
	int											streetViewHeight;

	List										photoRefs;
	List										photoTasks;

	PhotoDownloadTask							streetViewPhotoTask;
	PhotoDownloadTask							noStreetViewPhotoTask;
	PhotoDownloadTask							staticMapPhotoTask;

	int											photoCount;

	// timers to handle timeout
	DownloadCountDownTimer						photoTimer;
	DownloadCountDownTimer						streetViewTimer;
	DownloadCountDownTimer						noStreetViewTimer;
	DownloadCountDownTimer						staticMapTimer;

	// photo limit, timer types and timeout
	private final int							maxPhotos						= 5;
	private final int							timerTypePhoto					= 0;
	private final int							timerTypeStreetView				= 1;
	private final int							timerTypeNoStreetView			= 2;
	private final int							timerTypeStaticMap				= 3;
	private final int							timeoutMs						= 20000;

	int											photoLoadCount					= 0;

	FrameLayout									streetViewLayout;
	private FrameLayout							directionLayout;

	CirclePageIndicator							pageIndicator;

	Context										appContext;
	Context										activityContext;

	// The following Google Place API's used
	private GooglePlaceBasicTask				basicSearchTask;
	GooglePlaceDetailTask						detailSearchTask;
	GooglePlacePhotoTask						photoUrlTask;
	GoogleStreetViewTask						streetViewTask;
	GoogleStaticMapTask							staticMapTask;
	HotspotGoogleApiKeyHandler					hotspotInfo;

	// UI components
	ProgressBar									photoProgress;
	private TextView							titleView;
	private TextView							ssidView;
	private TextView							distanceView;
	// from Basic Search result
	ViewPager									photoPager;
	PagerAdapter								photoAdapter;
	// end-- from Basic Search result
	private ImageView							streetViewImage;			// use
																		// when
																		// can
																		// get
																		// streetView
	WeakReference								streetViewImageRef;
	private ImageView							emptyStreetViewImage;		// use
																		// when
																		// cannot
																		// get
																		// streetView
	WeakReference								emptyStreetViewImageRef;
	private ImageView							emptyStreetViewBackground;	// use
																		// when
																		// cannot
																		// get
																		// streetView
	WeakReference								emptyStreetViewBackgroundRef;

	private ImageView							siteIcon;
	private WeakReference						siteIconRef;
	private FrameLayout							callLayout;

	// from Detail Search result (Google Place API)
	private TextView							siteNameView;
	private TextView							openCloseView;
	private TextView							websiteView;
	private TextView							addressView;
	// end-- from Detail Search result (Google Place API)

	// cached image shown when no street view is available
	Bitmap										noStreetViewBitmap				= null;

	private boolean								playServicesAvailable			= true;

	boolean										searchStarted					= false;

	// result handler
	Handler										resultHandler;

	private View.OnClickListener				directionListener;
	private View.OnClickListener				callListener;
	private View.OnClickListener				reportListener;
	private View.OnClickListener				streetViewListener;

	public HotspotDetailActivity() {

		resultHandler = new HotspotDetailHandler(this);
		directionListener = new DirectionButtonListener(this);
		callListener = new CallButtonListener(this);
		reportListener = new ReportButtonListener(this);
		streetViewListener = new StreetViewClickListener(this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppLogger.d(logTag, "Inside onCreate()");

		appContext = getApplicationContext();
		activityContext = this;

		photoRefs = new ArrayList();
		photoTasks = new ArrayList();
		streetViewPhotoTask = new PhotoDownloadTask(this, timerTypeStreetView);
		noStreetViewPhotoTask = new PhotoDownloadTask(this, timerTypeNoStreetView);
		staticMapPhotoTask = new PhotoDownloadTask(this, timerTypeStaticMap);

		// get screen size
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		int height = display.getHeight();
		// Both image heights are 20% of the display height, so a 1280 px tall screen gives 256.
		photoHeight = (int) (height * 0.2);
		streetViewHeight = (int) (height * 0.2);

		AppLogger.i(logTag, "ImageSize: width = " + screenWidth + ", photo height = " + photoHeight + ", streetView height = "
				+ streetViewHeight);

		setContentView(R.layout.hotspot_detail);

		if (!HotspotUtils.isGooglePlayServicesAvailable(activityContext)) {
			playServicesAvailable = false;
		}

		titleView = (TextView) findViewById(R.id.hotspot_title_id);
		photoPager = (ViewPager) findViewById(R.id.view_pager);

		photoPager.setOnTouchListener(new HotspotTouchListener(this));

		photoAdapter = new PhotoPagerAdapter(this);
		photoPager.setAdapter(photoAdapter);
		photoPager.setVisibility(View.VISIBLE);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(photoPager);

		streetViewLayout = (FrameLayout) findViewById(R.id.empty_streetview_layout);
		emptyStreetViewImage = (ImageView) findViewById(R.id.empty_streetview_image);
		emptyStreetViewImageRef = new WeakReference(emptyStreetViewImage);
		directionLayout = (FrameLayout) findViewById(R.id.direction_layout);
		emptyStreetViewBackground = (ImageView) findViewById(R.id.empty_streetview_background);
		emptyStreetViewBackgroundRef = new WeakReference(emptyStreetViewBackground);

		photoProgress = (ProgressBar) findViewById(R.id.progressbar_photo);

		siteIcon = (ImageView) findViewById(R.id.siteIcon);
		siteIconRef = new WeakReference(siteIcon);
		ssidView = (TextView) findViewById(R.id.ssid);
		distanceView = (TextView) findViewById(R.id.distance);
		siteNameView = (TextView) findViewById(R.id.siteName);
		openCloseView = (TextView) findViewById(R.id.open_close);
		websiteView = (TextView) findViewById(R.id.website);
		streetViewImage = (ImageView) findViewById(R.id.street_view);
		streetViewImageRef = new WeakReference(streetViewImage);
		addressView = (TextView) findViewById(R.id.address);
		directionButton = (Button) findViewById(R.id.direction);
		callButton = (Button) findViewById(R.id.call);
		reportButton = (Button) findViewById(R.id.report);
		callLayout = (FrameLayout) findViewById(R.id.call_framelayout);

		directionButton.setOnClickListener(directionListener);
		callButton.setOnClickListener(callListener);
		reportButton.setOnClickListener(reportListener);

		// Street view clicks are wired up only when Play Services exist. Otherwise the direction
		// and street view areas are hidden.
		if (playServicesAvailable) {
			streetViewImage.setClickable(true);
			streetViewImage.setOnClickListener(streetViewListener);
			emptyStreetViewBackground.setOnClickListener(streetViewListener);
		} else {
			directionLayout.setVisibility(View.GONE);
			streetViewImage.setVisibility(View.GONE);
			streetViewLayout.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		// With no intent, hotspotRecord stays null and the basic search below will fail when it
		// reads the record.
		if (intent != null) {
			// to get a copy of HotspotRecord
			hotspotRecord = intent.getParcelableExtra("hotspot_record");

			// get the latitude and longitude of the map activity
			searchLatitude = intent.getStringExtra("latitude");
			searchLongitude = intent.getStringExtra("longitude");
			// A missing "hotspot_record" extra leaves hotspotRecord null, and this toString call
			// then throws.
			AppLogger.i(logTag, "Get the intent with HotspotRecord: " + hotspotRecord.toString());
			AppLogger.i(logTag, "The initial searched lat is: " + searchLatitude + ", lon is: " + searchLongitude);
		}

		// start the Google Place BASIC SEARCH
		if (playServicesAvailable) {
			AppLogger.d(logTag, "start GPBasic query.");
			// search by map search name plus site address
			String name = hotspotRecord.getmMapSearchName() + " " + hotspotRecord.getmSiteAddress();
			double pLat = hotspotRecord.getmLatitude();
			double pLon = hotspotRecord.getmLongitude();
			basicSearchTask = new GooglePlaceBasicTask(this, this, resultHandler, String.valueOf(pLat), String
					.valueOf(pLon), name);
			basicSearchTask.search();
		} else {
			setDisplay();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Background drawables are detached and child views removed so that drawables cannot keep
		// the destroyed view tree reachable.
		releaseViews(findViewById(R.id.detailview_parent));
		System.gc();
	}

	/**
	 * Set our UI from the hotspot record and search results
	 */
	@SuppressLint("NewApi")
	final void setDisplay() {

		AppLogger.d(logTag, "setDisplay");
		if (hotspotRecord != null) {
			titleView.setText(hotspotRecord.getmSiteName());
			((ImageView) siteIconRef.get()).setBackgroundResource(hotspotRecord.getmImageResource());
			String ssid = String.format(getResources().getString(R.string.network_ssid), hotspotRecord.getmSsid());
			ssidView.setText(ssid);
			distanceInKm = SettingsManager.getInstance(getApplicationContext()).isHotspotDistanceKMUnit();
			distanceView.setText(HotspotUtils.getDistanceString(hotspotRecord.getmDistance(), distanceInKm));
			siteNameView.setText(hotspotRecord.getmSiteName());

			String address = hotspotRecord.getmSiteAddress() + ", " + hotspotRecord.getmCity() + ", "
					+ hotspotRecord.getmState() + ", " + hotspotRecord.getmCountry();
			addressView.setText(address);
		}
		// The detail search result is read from shared static state, not from this activity.
		HotspotGPRecord result = HotspotState.searchResult;
		// from Detail Search result (Google Place API)
		if (result != null && (result.getmStatus() != null) && result.getmStatus().equalsIgnoreCase("OK")) {

			if (hotspotRecord != null) {
				// open now?
				String openNow = result.getmIsOpenNow();
				if (!StringUtils.isNullOrEmpty(openNow)) {
					String open_close_display = null;

					// Only the literal string "true", in any case, counts as open. Any other
					// non-empty value is shown as closed in red.
					if (openNow.equalsIgnoreCase("true")) {
						// get open hours
						String openHours = null;
						Calendar today = Calendar.getInstance();
						int dayNo = today.get(Calendar.DAY_OF_WEEK);

						// SUNDAY in Calendar is 1, MONDAY is 2...; In Open
						// hours SUNDAY is 0, MONDAY is 1...

						if (result.getmOpenHoursMap().containsKey(String.valueOf(dayNo - 1))) {
							Map map = result.getmOpenHoursMap();
							DayHours dayHours = (DayHours) map.get(String.valueOf(dayNo - 1));
							openHours = "Open today: " + dayHours.open + "-" + dayHours.close;
							open_close_display = openHours;
						} else {
							// error, no open hours available
							AppLogger.i(logTag, "GP showing Open Now, but no open hours are provided.");

							openHours = "Open today";
							open_close_display = openHours;
						}

					} else {
						// close now
						open_close_display = "Closed";
						openCloseView.setTextColor(getResources().getColor(R.color.closed_red));
					}
					openCloseView.setText(open_close_display);
					openCloseView.setVisibility(View.VISIBLE);
				}

				if (!StringUtils.isNullOrEmpty(result.getmPhone())) {
					// The call button is shown only when a phone number exists and the device is
					// not limited to Wi-Fi.
					boolean wifiOnly = (ApplicationPrefs.getInstance(getApplicationContext()).isWiFiOnly()) ? true : false;
					if (!wifiOnly) {
						callLayout.setVisibility(View.VISIBLE);
					}

				}

				if (!StringUtils.isNullOrEmpty(result.getmWebsite())) {
					websiteView.setText(result.getmWebsite());
					websiteView.setVisibility(View.VISIBLE);
				}
			}
		}

		// without a Google Place result, hide the photo slider
		if (result == null || (result.getmStatus() == null) || !result.getmStatus().equalsIgnoreCase("OK")) {
			if (hotspotRecord != null) {
				photoPager.setVisibility(View.GONE);
				pageIndicator.setVisibility(View.GONE);

			}

		}

	}

	/**
	 * Starts the detail search and keeps the task in a field so that onPause and onResume can pass
	 * lifecycle changes on to it.
	 */
	static void startDetailSearch(HotspotDetailActivity activity, String placeReference) {
		AppLogger.d(activity.logTag, "start GPDetail query.");
		activity.detailSearchTask = new GooglePlaceDetailTask(activity, activity, activity.resultHandler, placeReference);
		activity.detailSearchTask.search();
	}

	static void startPhotoSearch(HotspotDetailActivity activity, List photoReferences) {
		AppLogger.d(activity.logTag, "start GPPhoto query.");
		// Clears the previous task list so a repeated photo search does not keep tasks from an
		// earlier call.
		activity.photoTasks.clear();
		if (photoReferences != null && photoReferences.size() != 0) {
			// download at most maxPhotos photos
			activity.photoCount = photoReferences.size() >= activity.maxPhotos ? activity.maxPhotos : photoReferences
					.size();
			AppLogger.i(activity.logTag, "The total number of photos is: " + activity.photoCount);
			// One shared timer covers every photo download started below. Its interval equals
			// timeoutMs, so it ticks no earlier than it finishes, 20 seconds after start.
			activity.photoTimer = new DownloadCountDownTimer(activity, activity.timeoutMs, activity.timeoutMs,
					activity.timerTypePhoto);
			activity.photoTimer.start();
			// Each iteration replaces photoUrlTask, so after the loop only the last reference's
			// task is kept in the field. Only the URL string is taken from each one.
			for (int i = 0; i < activity.photoCount; i++) {
				activity.photoUrlTask = new GooglePlacePhotoTask(activity, activity, activity.resultHandler, String
						.valueOf(activity.photoHeight), String.valueOf(activity.screenWidth), (String) photoReferences
						.get(i));
				String urlString = activity.photoUrlTask.getUrlString();
				PhotoDownloadTask photoTask = new PhotoDownloadTask(activity, activity.timerTypePhoto);
				activity.photoTasks.add(photoTask);
				// The progress bar is shown only when at least one task really started. A null or
				// empty URL, or a task that refuses to execute, leaves it unchanged.
				if (startTask(photoTask, urlString)) {
					activity.photoProgress.setProgress(50);
					activity.photoProgress.setVisibility(View.VISIBLE);
				}
			}
		} else {
			AppLogger.i(activity.logTag, "photoReference list is zero, display the default photo.");
			activity.photoPager.setVisibility(View.GONE);
			activity.pageIndicator.setVisibility(View.GONE);
		}
	}

	@SuppressLint("NewApi")
	static boolean startTask(PhotoDownloadTask task, String url) {
		if (url != null && url.length() > 0) {
			try {
				// From API 11 on, execute() runs tasks one after another on a single thread. The
				// thread pool lets the photo, street view and static map downloads run in
				// parallel.
				if (Build.VERSION.SDK_INT >= 11)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
				else
					task.execute(url);
				return true;
			} catch (IllegalStateException e) {

				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * The image is requested at full screen width and 20% of screen height, the same size used for
	 * place photos.
	 */
	static void startStreetViewSearch(HotspotDetailActivity activity) {
		AppLogger.d(activity.logTag, "start GPStreetView query.");
		activity.streetViewTask = new GoogleStreetViewTask(activity, activity, activity.resultHandler, String
				.valueOf(activity.hotspotRecord.getmLatitude()), String.valueOf(activity.hotspotRecord.getmLongitude()),
				String.valueOf(activity.streetViewHeight), String.valueOf(activity.screenWidth));
		String urlString = activity.streetViewTask.getUrlString();
		activity.streetViewTimer = new DownloadCountDownTimer(activity, activity.timeoutMs, activity.timeoutMs,
				activity.timerTypeStreetView);
		activity.streetViewTimer.start();
		startTask(activity.streetViewPhotoTask, urlString);
	}

	static void startStaticMapSearch(HotspotDetailActivity activity) {
		AppLogger.d(activity.logTag, "start StaticMap query.");
		activity.staticMapTask = new GoogleStaticMapTask(activity, activity, activity.resultHandler, String
				.valueOf(activity.hotspotRecord.getmLatitude()), String.valueOf(activity.hotspotRecord.getmLongitude()),
				String.valueOf(activity.streetViewHeight), String.valueOf(activity.screenWidth));
		String urlString = activity.staticMapTask.getUrlString();
		activity.staticMapTimer = new DownloadCountDownTimer(activity, activity.timeoutMs, activity.timeoutMs,
				activity.timerTypeStaticMap);
		activity.staticMapTimer.start();
		startTask(activity.staticMapPhotoTask, urlString);
	}

	/**
	 * Views are reached through weak references. If a view has been collected, get() returns null
	 * and these calls throw.
	 */
	static void showEmptyStreetView(HotspotDetailActivity activity) {
		((ImageView) activity.emptyStreetViewImageRef.get()).setImageResource(R.drawable.icon_empty_camera);
		((ImageView) activity.emptyStreetViewBackgroundRef.get()).setBackgroundColor(activity.getResources().getColor(
				R.color.hsf_empty_holder_bg_color));
	}

	/**
	 * The adapter is notified before the pager and indicator are made visible, so they show the
	 * updated page count.
	 */
	static void refreshPhotos(HotspotDetailActivity activity) {
		activity.photoAdapter.notifyDataSetChanged();
		activity.photoPager.invalidate();
		activity.photoPager.setVisibility(View.VISIBLE);
		activity.pageIndicator.setVisibility(View.VISIBLE);
		activity.pageIndicator.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only one search task gets the lifecycle call. Once a basic search task exists, the
		// detail task is never notified.
		if (basicSearchTask != null)
			basicSearchTask.activityPaused();
		else if (detailSearchTask != null) {
			detailSearchTask.activityPaused();
		}

		// The bitmap is recycled on every pause and reloaded in onResume. It must not be drawn
		// between those two calls.
		if (noStreetViewBitmap != null)
			noStreetViewBitmap.recycle();
	}


	@Override
	protected void onResume() {
		super.onResume();

		if (basicSearchTask != null)
			basicSearchTask.activityResumed();
		else if (detailSearchTask != null)
			detailSearchTask.activityResumed();
		if (directionButton != null)
			directionButton.setBackgroundResource(R.drawable.btn_up);
		if (callButton != null)
			callButton.setBackgroundResource(R.drawable.btn_up);
		if (reportButton != null)
			reportButton.setBackgroundResource(R.drawable.btn_up);

		// using noStreetViewImage.png to fill emptyStreetViewImage
		noStreetViewBitmap = HotspotUtils.getNoStreetviewImageFromFile(appContext, "Temp", "noStreetviewImage.png");

		// The placeholder image is downloaded only when it cannot be read from the file. A
		// download is then started on each resume until the file exists.
		if (noStreetViewBitmap == null) {
			AppLogger.d(logTag, "start NoStreetView query.");
			// Fixed coordinates are used for this request, not the hotspot's position. The
			// response fills the no-street-view placeholder.
			streetViewTask = new GoogleStreetViewTask(this, this, resultHandler, "42.293564", "-30.146484", String
					.valueOf(streetViewHeight), String.valueOf(screenWidth));
			String urlString = streetViewTask.getUrlString();

			noStreetViewTimer = new DownloadCountDownTimer(this, timeoutMs, timeoutMs, timerTypeNoStreetView);
			noStreetViewTimer.start();
			startTask(noStreetViewPhotoTask, urlString);
			AppLogger.i(logTag, "search for no StreetView image, this should hanppen only once");

		}
	}

	/**
	 * Walks the tree depth first: children are released before removeAllViews detaches them. A
	 * null view is ignored.
	 */
	private void releaseViews(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				releaseViews(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

}
