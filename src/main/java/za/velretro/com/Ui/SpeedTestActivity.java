/*
 * Drives the connection quality test screen: the start button or a confirmation dialog launches
 * ConnectionQualityTest, and progress then arrives as action strings that handleAction turns into
 * changes to the latency, packet loss, download and upload fields and the gauge. A new
 * EventListener is attached on every resume and detached on pause. A resume with no start intent
 * while a test is running replays the manager's last completed actions, which rebuilds results
 * reported while the listener was detached. Two ViewSwitchers swap the gauge with the quality
 * layout and the latency slide animation with the progress bar, and turn rotates the dial hand.
 * The downloadStarted and uploadStarted flags let one-time setup run once per test, and
 * testRunning decides whether the start button starts the test or cancels it.
 */
package za.velretro.com.Ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

import za.velretro.com.R;
import za.velretro.com.Ui.roboto.TypefaceLoader;
import za.velretro.com.Ui.view.GaugeView;
import za.velretro.com.Ui.view.ProgressBarEx;
import za.velretro.com.Util.AppLogger;
import za.velretro.com.Util.StringUtils;
import za.velretro.com.config.ConfigManager;
import za.velretro.com.config.QualityConfigParser;
import za.velretro.com.config.ServiceType;
import za.velretro.com.conn.ConnectionManager;
import za.velretro.com.dispatch.ActionEvent;
import za.velretro.com.dispatch.EventListener;
import za.velretro.com.dispatch.EventManager;
import za.velretro.com.v.quality.ConnectionQualityTest;
import za.velretro.com.v.quality.ConnectionStatistics;
import za.velretro.com.v.quality.RateConversion;
import za.velretro.com.v.quality.RateSample;

/**
 * Runs the connection quality test and shows latency, packet loss, download
 * and upload results.
 */
public class SpeedTestActivity extends BaseActivity implements
		DialogInterface.OnClickListener, View.OnClickListener {

	// Listener registered on resume and detached on pause.
	private static EventListener mLastEventListenter;
	/**
	 * Connection quality test manager.
	 */
	ConnectionQualityTest qualityTestManager = null;

	private TextView statusText;
	TextView qualityText;
	TextView latencyText;
	private TextView packetLossText;
	TextView uploadText;
	TextView downloadText;
	TextView qualityValue;

	GaugeView gauge;
	private FrameLayout connectionQualityLayout;
	ImageView downloadIcon;
	ImageView latencyIcon;
	ImageView uploadIcon;
	Button startButton;

	private TextView noConnectionText;
	private LinearLayout noConnectionLayout;
	private LinearLayout speedTestLayout;
	private FrameLayout latencyProgress;
	ProgressBarEx progressBar;
	private ViewSwitcher gaugeSwitcher;
	private ViewSwitcher progressSwitcher;

	ConnectionStatistics statistics;

	/**
	 * Reset to false by startQualityTest; the first rate update of each phase flips its flag so
	 * that the progress bar, gauge focus, icon and status setup runs only once.
	 */
	private boolean downloadStarted;
	private boolean uploadStarted;
	/**
	 * Last base angle passed to turn, before turn adds its 30 degree offset; 0 means no quality
	 * was supported, and the start button begins its sweep from handAngle + 30.
	 */
	int handAngle;
	/**
	 * Created in the constructor, so it posts to the thread that constructs the activity;
	 * onTestsComplete uses it to delay the quality update.
	 */
	private Handler handler;
	/**
	 * True from startQualityTest until completion; it makes the start button cancel instead of
	 * restart, gates latency updates and lets onResume replay completed actions.
	 */
	boolean testRunning;

	// tag for logging
	static String logTag = "OM.SpeedTestActivity";

	/**
	 * Unit labels put under the number by setValueWithUnit.
	 */
	private final String mbpsUnit;
	private final String kbpsUnit;
	private final String msUnit;

	public SpeedTestActivity() {
		this.qualityTestManager = ConnectionQualityTest.getInstance();
		this.testRunning = false;
		this.mbpsUnit = "Mbps";
		this.kbpsUnit = "Kbps";
		this.msUnit = "ms";
		this.handler = new Handler();
	}

	/**
	 * Ends the test run and leaves the gauge unfocused.
	 */
	final void onTestsComplete() {
		AppLogger.i(logTag, "onTasksComplete");
		testRunning = false;

		statusText.setText(R.string.speedtest_completed_status);

		gauge.setFocus(false);

		// Shows connectionQualityLayout only if it is the switcher's next view, so a repeated call
		// does not flip back to the gauge; a QualityUpdater is then posted to run 3000 ms later.
		if (gaugeSwitcher != null) {
			if (gaugeSwitcher.getNextView() == connectionQualityLayout) {
				gaugeSwitcher.showNext();
			}
		}
		// update quality
		handler.postDelayed(new QualityUpdater(this), 3000);
	}

	/**
	 * Null-safe, because the progress bar may be missing from the layout.
	 */
	private void updateProgress(int p) {
		if (this.progressBar != null) {
			this.progressBar.setProgress(p);
		}
	}

	/**
	 * INVISIBLE keeps the view's space in the layout, so the metrics around it do not shift; a
	 * null view is ignored.
	 */
	private static void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Updates download fields
	 * 
	 * @param view
	 *            view to be updated
	 * @param dataRate
	 *            value of dataRate
	 * @param done
	 *            if the rate is the average dataRate
	 */
	private void showDownloadRate(TextView view, double dataRate, boolean done) {
		// One-time setup for the download phase, guarded by downloadStarted.
		if (!downloadStarted) {
			showProgressBar();
			gauge.setFocus(true);
			if ((downloadIcon != null) && downloadIcon.isShown()) {
				hideView(downloadIcon);
			}
			setStatusText(R.string.speedtest_download_test_status);

			downloadStarted = true;
		}
		// If not done, update progressbar
		if (!done) {
			// Only interim samples move the progress bar; the final average keeps whatever
			// progress was last shown.
			updateProgress(statistics.getDownloadProgress());
		}

		displayRate(view, dataRate, done);
	}

	static void setTextColor(TextView view, int color) {
		view.setTextColor(color);
	}

	/**
	 * Puts the number on the first line and the unit on the second, then enlarges only the
	 * number's characters by 1.8. For example, number "25" and unit "ms" give "25\nms" with the
	 * span over indexes 0 to 2.
	 */
	private static void setValueWithUnit(TextView tv, String number, String unit) {
		tv.setText(new StringBuilder(number)
				.append("\n")
				.append(unit)
				.toString());
		Spannable spannable = new SpannableString(tv.getText());
		spannable.setSpan(new RelativeSizeSpan(1.8f), 0,
				number.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(spannable);
	}

	/**
	 * Active text marks a quality the connection supports; both colors are read on every call, and
	 * a null view is ignored.
	 */
	final void setQualityColor(TextView view, boolean active) {
		int disabledColor = this.getResources().getColor(
				R.color.quality_color_text_disabled);

		int color = active ? this.getResources().getColor(
				R.color.quality_color_text_active) : disabledColor;
		if (view != null) {
			view.setTextColor(color);
		}
	}

	/**
	 * Updates the UI for an action reported by the quality test
	 * 
	 * @param activity
	 *            activity to be updated
	 * @param action
	 *            the reported action
	 * @param stats
	 *            current statistics of the test
	 */
	static void handleAction(SpeedTestActivity activity, String action,
			ConnectionStatistics stats) {
		// Stores the latest statistics first, because showDownloadRate, showUploadRate and
		// onLatencyTestComplete read the field rather than the parameter.
		activity.statistics = stats;
		if (action.equals("za.velretro.com.LATENCY_UPDATE")) {
			// Interim latency is shown only while a test is running, so late updates after a
			// cancel or completion are dropped.
			if (activity.testRunning) {
				hideView(activity.latencyIcon);
				float latency = activity.statistics.getLatencyUpdate();
				setValueWithUnit(activity.latencyText,
						StringUtils.getDecimalString(latency), "ms");
			}
		} else if (action.equals("za.velretro.com.LATENCY_TEST_COMPLETED")) {
			// A failed latency test swaps the whole screen for the unreachable-server layout.
			if (stats.isLatencyTestSuccessful()) {
				AppLogger.i(logTag, "received latency test complete");
				activity.onLatencyTestComplete();
			} else {
				activity.showNoConnection();
			}
		} else if (action.equals("za.velretro.com.DOWNLOAD_TEST_STARTED")) {
			hideView(activity.downloadIcon);
			activity.setStatusText(R.string.speedtest_download_test_status);
			activity.showProgressBar();
			// Each phase starts the gauge at zero and the progress bar empty, so the previous
			// phase's value does not carry over.
			activity.gauge.setTargetDataRate(0.0);
			activity.updateProgress(0);
			activity.gauge.setFocus(true);
		} else if (action.equals("za.velretro.com.DOWNLOAD_STATISTICS")) {
			double dataRate = activity.statistics.getDownloadRate();
			activity.showDownloadRate(activity.downloadText, dataRate, false);
		} else if (action.equals("za.velretro.com.DOWNLOAD_TEST_COMPLETED")) {
			// A successful download shows the average rate in the active color, while a failure
			// shows the no-connection layout as for latency.
			if (stats.isDownloadTestSuccessful()) {
				AppLogger.i(logTag, "received download test complete");
				double dataRate = activity.statistics.getAverageDownloadRate();
				activity.showDownloadRate(activity.downloadText, dataRate, true);
			} else {
				activity.showNoConnection();
			}
		} else if (action.equals("za.velretro.com.UPLOAD_TEST_STARTED")) {
			hideView(activity.uploadIcon);
			activity.setStatusText(R.string.speedtest_upload_test_status);
			activity.showProgressBar();
			activity.gauge.setTargetDataRate(0.0);
			activity.updateProgress(0);
		} else if (action.equals("za.velretro.com.UPLOAD_STATISTICS")) {
			double dataRate = activity.statistics.getUploadRate();
			activity.showUploadRate(activity.uploadText, dataRate, false);
		} else if (action.equals("za.velretro.com.UPLOAD_TEST_COMPLETED")) {
			// The progress bar is hidden whether the upload succeeded or not.
			hideView(activity.progressBar);
			if (stats.isUploadTestSuccessful()) {
				AppLogger.i(logTag, "received upload test complete");
				double dataRate = activity.statistics.getAverageUploadRate();
				activity.showUploadRate(activity.uploadText, dataRate, true);
			} else {
				// A failed upload does not show the no-connection layout; it still runs the
				// one-time upload setup and shows "---" two lines down, below where a number and
				// unit would sit.
				activity.startUploadTest();
				activity.uploadText.setText("\n\n---");
			}
		} else if (action.equals("za.velretro.com.CONNECTION_TEST_COMPLETE")) {
			AppLogger.i(logTag, "received quality test complete");
			// testRunning is cleared again here, although onTestsComplete has already cleared it.
			activity.onTestsComplete();
			activity.testRunning = false;
		}
	}

	/**
	 * Highlights the qualities supported by the connection and turns the dial
	 * hand to the best of them
	 * 
	 * @param activity
	 *            activity to be updated
	 * @return true if all qualities are supported
	 */
	static boolean showSupportedQualities(SpeedTestActivity activity) {
		// Checks video, voice, web browsing and email in that order; the first supported one sets
		// the hand angle (video 140, voice 100, web 20, email 320), and every quality found is
		// highlighted. For example, with only voice and web supported, handAngle becomes 100, turn
		// sweeps the hand from 0 to 130, and the result is false.
		activity.handAngle = 0;
		boolean allSupported;
		boolean angleSet;
		if (activity.qualityTestManager.hasQuality(ServiceType.VIDEO)) {
			activity.findViewById(R.id.image_video).setSelected(true);
			activity.setQualityColor(
					(TextView) activity.findViewById(R.id.text_video), true);
			// Video is checked first, so when it is supported it always sets the angle.
			activity.handAngle = 140;
			allSupported = true;
			angleSet = true;
		} else {
			allSupported = false;
			angleSet = false;
		}
		if (activity.qualityTestManager.hasQuality(ServiceType.VOICE)) {
			activity.findViewById(R.id.image_voice).setSelected(true);
			activity.setQualityColor(
					(TextView) activity.findViewById(R.id.text_voice), true);
			if (!angleSet) {
				activity.handAngle = 100;
				angleSet = true;
			}
		} else {
			allSupported = false;
		}
		if (activity.qualityTestManager.hasQuality(ServiceType.WEBBROWSING)) {
			activity.findViewById(R.id.image_web).setSelected(true);
			activity.setQualityColor(
					(TextView) activity.findViewById(R.id.text_web), true);
			if (!angleSet) {
				activity.handAngle = 20;
				angleSet = true;
			}
		} else {
			allSupported = false;
		}
		if (activity.qualityTestManager.hasQuality(ServiceType.EMAIL)) {
			activity.findViewById(R.id.image_email).setSelected(true);
			activity.setQualityColor(
					(TextView) activity.findViewById(R.id.text_email), true);
			// Email is last, so it sets the angle only when none of the other three is supported.
			if (!angleSet) {
				activity.handAngle = 320;
			}
		} else {
			allSupported = false;
		}
		// With no quality supported, handAngle stays 0 and the hand is not rotated.
		if (activity.handAngle != 0) {
			activity.turn(0, activity.handAngle);
		}
		// True only when all four qualities are supported, since any missing one clears the flag.
		return allSupported;
	}

	/**
	 * Null-safe, unlike the direct statusText calls elsewhere.
	 */
	final void setStatusText(int resid) {
		if (this.statusText != null) {
			this.statusText.setText(resid);
		}
	}

	/**
	 * Update upload fields
	 * 
	 * @param view
	 *            view to be updated
	 * @param dataRate
	 *            value of dataRate
	 * @param done
	 *            if the rate is the average dataRate
	 */
	final void showUploadRate(TextView view, double dataRate, boolean done) {
		// Called on every upload rate update; the uploadStarted flag makes the setup run only
		// once.
		startUploadTest();
		// If not done, update progressbar
		if (!done) {
			updateProgress(statistics.getUploadProgress());
		}
		displayRate(view, dataRate, done);
	}

	/**
	 * Active color marks final values, and the metrics color marks interim or cleared ones; the
	 * view is enabled in both cases.
	 */
	private void setMetricColor(TextView view, boolean active) {
		if (active) {
			view.setTextColor(this.getResources().getColor(
					R.color.spt_text_metrics_active));
		} else {
			view.setTextColor(this.getResources().getColor(
					R.color.spt_color_text_metrics));
		}
		view.setEnabled(true);
	}

	/**
	 * show progress bar between guage and download/upload matrics
	 */
	final void showProgressBar() {
		// Switches to the progress bar only if it is the next view, so repeated calls leave it
		// showing.
		if (this.progressSwitcher != null) {
			if (this.progressSwitcher.getNextView() == this.progressBar) {
				this.progressSwitcher.showNext();
			}
		}
	}

	/**
	 * Update the label(download or upload rate) and the gauge
	 * 
	 * @param view
	 *            view to be updated
	 * @param dataRate
	 *            value of dataRate
	 * @param done
	 *            if the rate is the average dataRate
	 */
	private void displayRate(TextView view, double dataRate, boolean done) {

		// The gauge always takes the kilobit value, while the label picks its unit from the
		// megabit value.
		RateSample sample = RateConversion.convert(dataRate);
		gauge.setTargetDataRate(sample.kilobitsPerSecond);

		SpeedTestParams speedTestParams = new SpeedTestParams(this, sample);

		double value;
		// Rates of at least 1 Mbps are shown in Mbps; anything lower is shown as a kilobit figure
		// with the Kbps unit.
		if (speedTestParams.sample.megabitsPerSecond >= 1) {
			speedTestParams.text = mbpsUnit;
			value = speedTestParams.sample.megabitsPerSecond;
		} else {
			speedTestParams.text = kbpsUnit;
			value = speedTestParams.sample.kilobitsPerSecond;
		}
		String textValue = StringUtils.getDecimalString(value);
		String text = speedTestParams.text;
		setValueWithUnit(view, textValue, text);
		// The text is rewritten here with a 1.6 number span, and this replaces the 1.8 span that
		// setValueWithUnit just applied.
		view.setText(new StringBuilder(textValue).append("\n").append(text)
				.toString());
		Spannable spannable = new SpannableString(view.getText());
		spannable.setSpan(new RelativeSizeSpan(1.6f), 0, textValue.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		view.setText(spannable);
		// The done flag picks the color, so interim samples stay in the metrics color and the
		// final average turns active.
		setMetricColor(view, done);
	}

	/**
	 * show the gauge at beginning. called when starting the test
	 */
	private void showGauge() {
		// Makes the gauge the current view only if it is the next one, so the quality layout shown
		// after a previous run is swapped back.
		if (this.gaugeSwitcher != null)
			if (gaugeSwitcher.getNextView() == gauge) {
				gaugeSwitcher.showNext();
			}
	}

	/**
	 * Updates UI when latency test completed
	 */
	final void onLatencyTestComplete() {
		// Reads the average round trip time and the packet loss percentage from the statistics
		// that handleAction or onResume stored just before the call.
		hideView(latencyIcon);

		float rttTime = statistics.getAverageRttTime();
		int packetLoss = statistics.getPacketLossPercentage();

		// The slide animations repeat without end, so they are cleared before the latency view is
		// hidden.
		if (progressSwitcher.getCurrentView() == latencyProgress) {
			ImageView leftProgress = (ImageView) progressSwitcher
					.findViewById(R.id.image_left_slide_progress);
			ImageView rightProgress = (ImageView) progressSwitcher
					.findViewById(R.id.image_right_slide_progress);
			leftProgress.clearAnimation();
			rightProgress.clearAnimation();
		}

		latencyProgress.setVisibility(View.GONE);

		String rttValue = StringUtils.getDecimalString(rttTime);

		setValueWithUnit(this.latencyText, rttValue, this.msUnit);
		setMetricColor(this.latencyText, true);

		// Packet loss is an integer percentage shown with a "%" unit.
		setValueWithUnit(this.packetLossText, Integer.toString(packetLoss), "%");
		setMetricColor(this.packetLossText, true);
	}

	/**
	 * update UI elements for uploading
	 */
	final void startUploadTest() {
		// Same one-time setup as the download phase, guarded by uploadStarted.
		if (!uploadStarted) {
			showProgressBar();
			gauge.setFocus(true);
			if ((uploadIcon != null) && uploadIcon.isShown()) {
				hideView(uploadIcon);
			}

			setStatusText(R.string.speedtest_upload_test_status);

			uploadStarted = true;

		}
	}

	/**
	 * Starts quality test and updates UI elements
	 */
	private void startQualityTest() {
		// Start the connection quality test.
		downloadStarted = uploadStarted = false;
		// Set before the test starts, so actions reported right away are not dropped and the
		// button already acts as cancel.
		testRunning = true;
		statusText.setText(R.string.speedtest_latency_test_status);

		QualityConfigParser connectionProfiler = ConfigManager.getInstance(
				this.getApplicationContext()).getConnectionProfiler();
		// Runs the test with the connection profiler from the ConfigManager.
		this.qualityTestManager.doConnectionQualityTest(connectionProfiler);
		// The button now reads Cancel, which matches the testRunning branch in onClick.
		startButton.setText(R.string.Cancel);

		// The gauge is shown but left unfocused; it gains focus when the download phase starts.
		showGauge();
		gauge.setFocus(false);

		// starting the loading animation
		startSlideAnimation();

	}

	/**
	 * Hides the whole speed test layout and shows the unreachable-server message in its place.
	 */
	final void showNoConnection() {
		speedTestLayout.setVisibility(android.view.View.GONE);
		noConnectionLayout.setVisibility(android.view.View.VISIBLE);
		noConnectionText
				.setText(R.string.speedtest_unreachable_server);
	}

	@Override
	public void onBackPressed() {
		// Cancels through the statistics object only when a test is running and statistics have
		// already been received.
		if (this.testRunning && this.statistics != null) {
			statistics.cancel();
		}
		super.onBackPressed();
	}

	/**
	 * Click listeners for dialog
	 */
	public void onClick(DialogInterface dialogface, int which) {
		// The dialog shown by onResume sends its buttons here: positive starts the test and
		// negative closes the activity.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			AppLogger.i(logTag, "started quality test ");
			this.startQualityTest();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			AppLogger.i(logTag, "canceled the task");
			this.finish();
			break;
		}
	}

	/**
	 * Click listeners for Speedtest button and GaugeView
	 */
	@Override
	public void onClick(View v) {
		// Only the start button's id is handled; clicks from any other view, including the gauge
		// switcher registered in onCreate, do nothing.
		switch (v.getId()) {
		case R.id.button_speedTest:
			// While a test runs, the button cancels it through the manager and closes the screen.
			if (testRunning == true) {
				AppLogger.i(logTag, "Cancelling the test in progress");
				qualityTestManager.cancel();
				this.finish();
			} else {
				// Before a new run, clears the gauge, the quality highlights and colors, and every
				// metric value, so nothing from the last run stays on screen.
				gauge.setTargetDataRate(0.0);
				View videoImg = findViewById(R.id.image_video);
				videoImg.setSelected(false);
				View voiceImg = findViewById(R.id.image_voice);
				voiceImg.setSelected(false);
				View webImg = findViewById(R.id.image_web);
				webImg.setSelected(false);
				View emailImg = findViewById(R.id.image_email);
				emailImg.setSelected(false);

				TextView videoText = (TextView) findViewById(R.id.text_video);
				TextView voiceText = (TextView) findViewById(R.id.text_voice);
				TextView webText = (TextView) findViewById(R.id.text_web);
				TextView emailText = (TextView) findViewById(R.id.text_email);
				setQualityColor(videoText, false);
				setQualityColor(voiceText, false);
				setQualityColor(webText, false);
				setQualityColor(emailText, false);
				// Sweeps the hand from just past its last position (handAngle + 30) to 330,
				// matching turn's 30 degree offset.
				turn(handAngle + 30, 300);
				statusText.setText(R.string.speedtest_init_status);

				// The icons come back, and the one-time setup for each phase hides them again.
				latencyIcon.setVisibility(android.view.View.VISIBLE);
				downloadIcon.setVisibility(android.view.View.VISIBLE);
				uploadIcon.setVisibility(android.view.View.VISIBLE);
				setMetricColor(latencyText, false);
				setMetricColor(downloadText, false);
				setMetricColor(uploadText, false);
				downloadText.setText("");
				uploadText.setText("");
				latencyText.setText("");
				packetLossText.setText("");
				showGauge();
				showProgressBar();
				qualityValue.setText("");

				// start the progressbar animation loop
				startSlideAnimation();
				// startQualityTest also starts the slide animation and resets the phase flags.
				startQualityTest();
			}
			break;
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Looks up every view used by the handlers; most later calls use these fields without null
		// checks.
		super.onCreate(savedInstanceState);
		// setup the content view
		setContentView(R.layout.activity_speed_test);

		// Get references to the UI elements.
		speedTestLayout = (LinearLayout) findViewById(R.id.speed_test_layout);
		statusText = (TextView) findViewById(R.id.text_status);
		qualityValue = (TextView) findViewById(R.id.text_quality_value);
		qualityText = (TextView) findViewById(R.id.text_quality);
		gauge = (GaugeView) findViewById(R.id.gauge_view_datarate);

		connectionQualityLayout = (FrameLayout) findViewById(R.id.guage_view_connection_quality);

		startButton = (Button) findViewById(R.id.button_speedTest);

		latencyText = (TextView) findViewById(R.id.text_metric_latency);
		packetLossText = (TextView) findViewById(R.id.text_metric_packet_loss);
		downloadText = (TextView) findViewById(R.id.text_metric_download);
		uploadText = (TextView) findViewById(R.id.text_metric_upload);

		downloadIcon = (ImageView) findViewById(R.id.image_download);
		latencyIcon = (ImageView) findViewById(R.id.image_latency);
		uploadIcon = (ImageView) findViewById(R.id.image_upload);

		noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_layout);
		noConnectionText = (TextView) findViewById(R.id.text_no_connection);

		latencyProgress = (FrameLayout) findViewById(R.id.progress_latency_test);

		progressBar = (ProgressBarEx) findViewById(R.id.progressBarEx);
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.progress_indicator);
		// The progress indicator's bounds are 5 px wider than the drawable's intrinsic width.
		Rect bounds = new Rect(0, 0, drawable.getIntrinsicWidth() + 5,
				drawable.getIntrinsicHeight());
		drawable.setBounds(bounds);
		progressBar.setProgressIndicator(drawable);

		gaugeSwitcher = (ViewSwitcher) findViewById(R.id.switcher_guage);
		// The activity handles clicks from both the gauge switcher and the start button.
		gaugeSwitcher.setOnClickListener(this);
		progressSwitcher = (ViewSwitcher) findViewById(R.id.switcher_progress_bar);

		startButton.setOnClickListener(this);

		gauge.setTargetDataRate(0.0);

		Typeface tf = TypefaceLoader.obtaintTypeface(this, 2);
		latencyText.setTypeface(tf);
		downloadText.setTypeface(tf);
		uploadText.setTypeface(tf);
		packetLossText.setTypeface(tf);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Detaching on pause means no actions reach this screen while it is in the background;
		// onResume replays completed ones.
		if (mLastEventListenter != null) {
			EventManager.getInstance().detachListener(mLastEventListenter);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// A new listener is created on each resume and kept in the static field, so onPause
		// detaches the one that was last attached.
		mLastEventListenter = new SpeedTestStatsListener(this, ActionEvent.class);
		EventManager.getInstance().attachListener(mLastEventListenter);

		// The start dialog is offered only when the intent carries the start action, and
		// setIntent(null) then makes later resumes take the replay branch.
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if (action != null
					&& action.equals("za.velretro.com.START_CONNECTION_QUALITY_TEST")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				ConnectionManager connectionManager = ConnectionManager
						.getInstance(this.getApplicationContext());
				// Title and message depend on the connection type; with neither a cellular nor a
				// Wi-Fi connection the dialog has no title or message.
				if (connectionManager.isMdsConnected()) {
					builder.setTitle(R.string.speedtest_cellular);
					builder.setMessage(R.string.speedtest_notify_cellular);
				} else if (connectionManager.isWifiConnected()) {
					builder.setTitle(R.string.speedtest);
					builder.setMessage(R.string.speedtest_notify);
				}
				AlertDialog dialog = builder.create();
				String text1 = this.getString(R.string.speedtest_start);

				String text2 = this.getString(R.string.cancel);
				if (dialog != null) {
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, text1,
							this);
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text2,
							this);
					// Not cancelable, so the dialog can only close through one of the two buttons.
					dialog.setCancelable(false);
					dialog.show();
				}
			}
			this.setIntent(null);
		} else {
			// While a test is still running, replays each completed action from the manager in
			// order, with the same UI effects that handleAction gives for it.
			if (this.testRunning) {
				ArrayList<String> completedActions = qualityTestManager
						.getLastCompletedActions();
				for (int index = 0; index < completedActions.size(); index++) {
					String action = completedActions.get(index);
					// Fresh statistics are fetched for each action; a null result is handled like
					// a failed test.
					ConnectionStatistics statistics = qualityTestManager
							.getConnectionQualityStatistics();

					if (action
							.equals("za.velretro.com.LATENCY_TEST_COMPLETED")) {
						if ((statistics != null)
								&& statistics.isLatencyTestSuccessful()) {
							this.statistics = statistics;
							onLatencyTestComplete();
						} else {
							showNoConnection();
						}
					} else if (action
							.equals("za.velretro.com.DOWNLOAD_TEST_COMPLETED")) {
						if (statistics != null
								&& statistics.isDownloadTestSuccessful()) {
							if (downloadIcon != null) {
								hideView(downloadIcon);
							}
							double dataRate = statistics
									.getAverageDownloadRate();
							showDownloadRate(downloadText, dataRate, true);
						} else {
							showNoConnection();
						}

					} else if (action
							.equals("za.velretro.com.UPLOAD_TEST_COMPLETED")) {
						if (uploadIcon != null) {
							hideView(uploadIcon);
						}

						if (statistics != null
								&& statistics.isUploadTestSuccessful()) {
							double dataRate = statistics.getAverageUploadRate();
							showUploadRate(uploadText, dataRate, true);
						} else {
							// A failed upload shows "---", just as in handleAction.
							startUploadTest();
							uploadText.setText("\n\n---");
						}
						hideView(progressBar);
					} else if (action
							.equals("za.velretro.com.CONNECTION_TEST_COMPLETE")) {
						// onTestsComplete clears testRunning and swaps to the quality layout.
						this.onTestsComplete();
					}

				}
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Rotates the dial hand around its center from offset to (angle + 30) % 360 over 1000 ms, and
	 * keeps the final position. For example, turn(0, 140) goes from 0 to 170, and turn(0, 320)
	 * from 0 to 350.
	 */
	public void turn(int offset, int angle) {
		angle = (angle + 30)%360;
		RotateAnimation anim = new RotateAnimation(offset, angle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1000);
		anim.setFillEnabled(true);
		// Fill-after keeps the hand at the end angle, and that is why the next sweep starts from
		// handAngle + 30.
		anim.setFillAfter(true);
		ImageView image = (ImageView) findViewById(R.id.image_dialhand);
		image.startAnimation(anim);
	}

	/**
	 * Update the progressbar during latency test
	 */
	private void startSlideAnimation() {

		// if the animation view is not shown make it visible
		if (progressSwitcher != null) {
			// Makes the latency view current only if it is the next view, so repeated calls leave
			// it showing.
			if (progressSwitcher.getNextView() == latencyProgress) {
				progressSwitcher.showNext();

			}
		}

		// get reference to the view
		if (progressSwitcher.getCurrentView() == latencyProgress) {
			// The two images slide 540 px in opposite directions for 3000 ms and repeat without
			// end (repeat count -1), until onLatencyTestComplete clears them.
			ImageView imageLeft = (ImageView) progressSwitcher
					.findViewById(R.id.image_left_slide_progress);
			ImageView imageRight = (ImageView) progressSwitcher
					.findViewById(R.id.image_right_slide_progress);

			// allocate the animation
			TranslateAnimation leftAnim = new TranslateAnimation(0, 540, 0, 0);
			leftAnim.setDuration(3000);
			leftAnim.setRepeatCount(-1);
			leftAnim.setFillAfter(true);

			// position the animation
			imageLeft.startAnimation(leftAnim);

			// allocate the animation
			TranslateAnimation rightAnim = new TranslateAnimation(0, -540, 0, 0);
			rightAnim.setDuration(3000);
			rightAnim.setRepeatCount(-1);
			rightAnim.setFillAfter(true);

			// position the animation
			imageRight.startAnimation(rightAnim);
		}
	}
}
