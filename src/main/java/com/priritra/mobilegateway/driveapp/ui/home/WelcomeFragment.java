package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;
import com.priritra.mobilegateway.driveapp.gateway.data.LeaderboardData;
import com.priritra.mobilegateway.driveapp.gateway.data.LeaderboardEntry;
import com.priritra.mobilegateway.driveapp.gateway.data.ScoringDescriptor;
import com.priritra.mobilegateway.driveapp.gateway.data.TripRecord;
import com.priritra.mobilegateway.driveapp.gateway.data.TripSummary;
import com.priritra.mobilegateway.driveapp.io.network.light.LightRequests;
import com.priritra.mobilegateway.driveapp.ui.activities.ReconfirmActivity;
import com.priritra.mobilegateway.driveapp.ui.activities.TypefaceCache;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.pririvia.app.NetworkStateTracker;
import com.pririvia.io.network.NetworkUtils;
import com.pririvia.io.storage.BasicBtDeviceInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Home screen: last trip, running totals, top three leaderboard places, the call-us bar, and a
 * one-time Bluetooth device confirmation. It is the popup's callback.
 */
public class WelcomeFragment extends Fragment implements BluetoothPopupFragment.ConfirmationCallback {
	public static final String CLASS_NAME = WelcomeFragment.class.getCanonicalName();
	/**
	 * Last trip count read from the core API. It starts at 0 with each new view, which refreshState
	 * treats as the empty state, so the first non-zero count removes the empty view and fills in
	 * the trip data.
	 */
	private int previousTripCount;
	private RelativeLayout lastTripContainer;
	private Button driverReportButton;
	private View emptyView;
	private RelativeLayout callUsBar;
    /**
     * Devices still to be offered, head first. onCancel drops the head and offers the next one.
     */
    private ArrayList<BasicBtDeviceInfo> pendingDevices;

	Context context;

	public WelcomeFragment() {
		// The instance survives configuration changes. Fields such as pendingDevices are kept,
		// while views are rebuilt by onCreateView, which sets previousTripCount back to 0.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Kept for CallUsClickListener, which builds its dialog from this context.
		context = inflater.getContext();

		// Select the activity_layout to load from device resolution
		View root;
		Point screenSize = ButtonStyler.getScreenSize(inflater.getContext());

		// Only a width of exactly 480 with a height of up to 840 gets the compact layout. Every
		// other size gets the default one.
		if (screenSize.x == 480 && screenSize.y <= 840) {
			root = inflater.inflate(R.layout.main_480x800, container, false);
		} else {
			root = inflater.inflate(R.layout.main, container, false);
		}

		boolean isEmpty = CoreApiHolder.getCoreApi().isTripHistoryEmpty();
		previousTripCount = 0;
		// Inflated even when data exists, so refreshState can later remove it whatever the
		// starting state was.
		emptyView = inflater.inflate(R.layout.main_empty, container, false);
		LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.linearLayout);
		TextView emptyTitle = (TextView) emptyView.findViewById(R.id.title);
		// 16777216 is 0x01000000. Subtracting it from a color with a zero top byte sets alpha to
		// 0xFF, e.g. 0x00336699 - 0x01000000 = 0xFF336699 as an int. The same applies to every
		// color below.
		emptyTitle.setTextColor(CoreApiHolder.getCoreApi().getColorTheme().getColorBG() - 16777216);
		lastTripContainer = (RelativeLayout) root.findViewById(R.id.lasttripcontainer);

		// initialize the Driver Report button
		driverReportButton = (Button) root.findViewById(R.id.driverreport_button);
		driverReportButton.setTypeface(TypefaceCache.loadTypeface(inflater.getContext(),"fonts/BebasNeue.ttf"));

		driverReportButton.setOnClickListener(new DriverReportClickListener(this));
		driverReportButton.setTypeface(TypefaceCache.loadTypeface(inflater.getContext(),"fonts/BebasNeue.ttf"));
		ButtonStyler.applyStyle(driverReportButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement(), context);

        // Stylize the top data areas
        ColorThemeData coreTheme = CoreApiHolder.getCoreApi().getColorTheme();
        driverReportButton.setBackgroundColor(coreTheme.getColorElement() - 16777216);
        driverReportButton.setTextColor(coreTheme.getColorFontLight() - 16777216);

        String reportButtonText = AppServices.getConfigurationApi().getDriverReportAlias();
        // A null text keeps the label from the layout.
        if (reportButtonText != null) {
        	driverReportButton.setText(reportButtonText);
        }

        ((RelativeLayout) root.findViewById(R.id.stats_background))
        	.setBackgroundColor(coreTheme.getColorBG() - 16777216);

        // Call Us bar
        ((RelativeLayout) root.findViewById(R.id.callusbar_bg))
    		.setBackgroundColor(coreTheme.getColorElement() - 16777216);
        ((ImageView) root.findViewById(R.id.callusbar_img))
        	.setColorFilter(coreTheme.getColorFontLight() - 16777216);
        ((TextView) root.findViewById(R.id.callusbar_text))
        	.setTextColor(coreTheme.getColorFontLight() - 16777216);
        ((TextView) root.findViewById(R.id.callusbar_text2))
    		.setTextColor(coreTheme.getColorFontLight() - 16777216);


        // With no data, the scrolling content is hidden and the placeholder is shown in its place.
        if (isEmpty) {
			ScrollView rootScrollView = (ScrollView) root.findViewById(R.id.scrollView);
			rootScrollView.setVisibility(View.GONE);
			linearLayout.addView(emptyView);
		}

        callUsBar = (RelativeLayout) root.findViewById(R.id.callusbar_bg);
        callUsBar.setOnClickListener(new CallUsClickListener(this));

	    // Consider showing the bluetooth popup
	    // Offered once the trip recorder has finished gathering Bluetooth statistics
	    // (isBtRegistered) and until the user has chosen a device (isBtSensing).
	    if (!AppServices.getDataStore().isBtSensing() && AppServices.getDataStore().isBtRegistered()) {
	    	// The popup appears only until a choice is confirmed. Relevant devices are offered one
	    	// at a time, head of the list first.
	    	pendingDevices = AppServices.getDataStore().getBtStatistics().getMostRelevant();
	    	// An empty list shows no popup and leaves the flag unconfirmed, so this check runs
	    	// again the next time the view is created.
	    	if (pendingDevices.size() > 0) {
	    		showBluetoothPopup();
	    	}
	    }

	    return root;
	}
	/*---------------------------------------------------------------------------------------------
	 Reconfirm - See if we need to send them to ReconfirmActivity
	/*---------------------------------------------------------------------------------------------*/
	private void checkReconfirm() {
		// Reconfirmation starts only while no trip runs (NetworkStateTracker follows the trip
		// started/stopped broadcasts) and only when the accepted terms version differs from the
		// current one.
		if (NetworkStateTracker.getInstance().isTripRunning() == false && !AppServices.getDataStore().getTermsConsentValue().equals(AppServices.getConfigurationApi().getTermsAndConditionsVersion())) {
			startActivity(new Intent(getActivity(), ReconfirmActivity.class));
		}
	}
	/*---------------------------------------------------------------------------------------------
	 Guarantee the bluetooth device chosen is exactly correct.
	 If none...then 0 devices are sent into the light call.
	 */
    /*---------------------------------------------------------------------------------------------*/
    private void showBluetoothPopup() {
    	// This guard keeps an empty list from opening a dialog, where get(0) would throw.
    	if (pendingDevices.size() > 0) {
	        // DialogFragment.show() will take care of adding the fragment
	        // in a transaction.
	        getFragmentManager().beginTransaction();
	        BluetoothPopupFragment newFragment = new BluetoothPopupFragment();
	        // This fragment is the callback. The dialog names the device at the head of the list.
	        newFragment.configure(this, pendingDevices.get(0).getName());

			// Show the dialog.
	        newFragment.show(getFragmentManager(), "dialog");
    	}
    }
    /*---------------------------------------------------------------------------------------------*/
    @Override
    public void onConfirm() {
    	// Confirming picks the device currently shown, which is always the head of the list.
    	chooseDevice(pendingDevices.get(0));
    }
    /*---------------------------------------------------------------------------------------------*/
    @Override
    public void onCancel() {
    	// The declined device is dropped. Once every device is declined, an empty device info is
    	// sent, so a choice is still recorded and the popup stops.
    	pendingDevices.remove(0);
    	if (pendingDevices.size() == 0) {
    		chooseDevice(BasicBtDeviceInfo.getEmpty());
    	} else {
    		showBluetoothPopup();
    	}
    }
    /*---------------------------------------------------------------------------------------------
	 Handle the users choice from the bluetooth popup. Valid choices are:
	 > there are no devices
	 > there is only one device
	 > there are multiple devices and one should be chosen by the end user
	 */
    /*---------------------------------------------------------------------------------------------*/
    private void chooseDevice(BasicBtDeviceInfo chosenDevice) {
	    LightRequests.btChoice(chosenDevice, getActivity().getApplicationContext(), null);
    	// Setting this stops onCreateView from offering the popup again.
    	AppServices.getDataStore().setBtSensing(true);
    }
	/*---------------------------------------------------------------------------------------------
	 Fill in the data boxes that describe the most recent trip.
	/*---------------------------------------------------------------------------------------------*/
	private void populateLastTrip() {
		// Needs a created view. It runs only from refreshState, which is called in onStart and
		// onResume after onCreateView.
		View v = getView();

		TripRecord trip = CoreApiHolder.getCoreApi().getCurrentTrip();
		TripSummary tripSummary = CoreApiHolder.getCoreApi().getTripSummary(getActivity().getApplicationContext());

		// fill out the GUI elements
		((TextView) v.findViewById(R.id.date)).setText(DateFormat.format("MMM", new Date(trip.getStartTime())).toString().toUpperCase() + DateFormat.format(" dd, hh:mma", new Date(trip.getStartTime())).toString());
		((TextView) v.findViewById(R.id.distance)).setText(String.format("%.2f",trip.getDistance()));

		TextView durationTextView = (TextView) v.findViewById(R.id.duration);
		TextView durationUnitsTextView = (TextView) v.findViewById(R.id.durationunits);
		// The listener captures this trip. It is replaced each time the last trip is repopulated.
		lastTripContainer.setOnClickListener(new TripClickListener(this, trip));

		long durationInSeconds = trip.getDuration();

		// Examples: 45 shows "45" SEC, 60 shows "60" SEC, 125 shows "02:05" MIN, 3600 shows
		// "60:00" MIN, and 3725 shows "01:02" HRS with the seconds dropped.
		if (durationInSeconds <= 60) {
			durationTextView.setText(String.format("%02d",durationInSeconds));
			durationUnitsTextView.setText("SEC");
		} else if (durationInSeconds <= 60*60) {
			long minutes = TimeUnit.SECONDS.toMinutes(durationInSeconds);
			durationTextView.setText(String.format("%02d:%02d",minutes, durationInSeconds - 60 * minutes));
			durationUnitsTextView.setText("MIN");
		} else {
			long hours = TimeUnit.SECONDS.toHours(durationInSeconds);
			durationTextView.setText(String.format("%02d:%02d",hours, TimeUnit.SECONDS.toMinutes(durationInSeconds - 60 * 60 * hours)));
			durationUnitsTextView.setText("HRS");
		}

		((TextView) v.findViewById(R.id.ratingnumber)).setText(String.valueOf(trip.getMainScore()));
		ScoringDescriptor scoringDescriptor = CoreApiHolder.getCoreApi().getScoringDescriptor(trip.getMainScore());
		((ImageView) v.findViewById(R.id.rating_star)).setColorFilter(scoringDescriptor.getColor());
		((TextView) v.findViewById(R.id.rating_text)).setText(scoringDescriptor.getText());

		TextView milesTextView = (TextView) v.findViewById(R.id.miles);
		TextView tripsTextView = (TextView) v.findViewById(R.id.trips);
		TextView greenTextView = (TextView) v.findViewById(R.id.green);

		// set right stats and display one decimal place
		if (tripSummary != null) {
			milesTextView.setText(String.format("%.1f",tripSummary.getMiles()));
			tripsTextView.setText(String.valueOf(tripSummary.getTripCount()));
			greenTextView.setText(String.format("%.1f",tripSummary.getGreenMiles()));

			((TextView) v.findViewById(R.id.tip)).setText(tripSummary.getTip());
		}

		WebView webView = (WebView) v.findViewById(R.id.webView);

		//Disable hardware acceleration
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setLayerType exists only from API 11, so older versions skip it.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		if (tripSummary != null) {
			// load only from cache if offline
			if (NetworkUtils.isConnected(getActivity())) {
				// Online, normal cache rules apply. Offline, only the cache is read, so a page
				// loaded earlier can still show without a network.
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			}
			webView.loadUrl(tripSummary.getBannerUrl());
		}
	}
    /*---------------------------------------------------------------------------------------------
	 Retrieve the leaderboard image and screen names for the top 3 places.
	 */
    /*---------------------------------------------------------------------------------------------*/
	private void populateLeaderboard() {
		// The stub shows until the data is ready. After that it is hidden, the top three are
		// filled in, and the container becomes clickable.
		View v = getView();
		ImageView avatar1 = (ImageView)v.findViewById(R.id.driver1);
		ImageView avatar2 = (ImageView)v.findViewById(R.id.driver2);
		ImageView avatar3 = (ImageView)v.findViewById(R.id.driver3);

		TextView rank1 = (TextView) v.findViewById(R.id.rank_1);
		TextView rank2 = (TextView) v.findViewById(R.id.rank_2);
		TextView rank3 = (TextView) v.findViewById(R.id.rank_3);

		TextView screenName1 = (TextView) v.findViewById(R.id.name1);
		TextView screenName2 = (TextView) v.findViewById(R.id.name2);
		TextView screenName3 = (TextView) v.findViewById(R.id.name3);

		// check whether or not the leaderboard data is ready
		Boolean leaderboardsAvailable = LeaderboardData.getInstance().isReady();

		// if not, then bypass leaderboard setup
		if (leaderboardsAvailable) {

			// otherwise, hide the leaderboard stub
			View leaderboardStub = v.findViewById(R.id.leaderboard_stub);
			leaderboardStub.setVisibility(View.GONE);

			// retrieve the leaderboard data
			List<LeaderboardEntry> entries = LeaderboardData.getInstance().getEntries();

			// if the entries are there (not empty), populate the leaderboard
			if (!entries.isEmpty()) {

				// set top driver
				LeaderboardEntry topDriver = entries.get(0);
				avatar1.setImageBitmap(topDriver.loadAvatar(getActivity()));
				rank1.setText("#" + topDriver.getDriverRank());
				screenName1.setText(topDriver.getScreenName());

				// set second driver
				LeaderboardEntry secondDriver = entries.get(1);
				avatar2.setImageBitmap(secondDriver.loadAvatar(getActivity()));
				rank2.setText("#" + secondDriver.getDriverRank());
				screenName2.setText(secondDriver.getScreenName());

				// set third driver
				LeaderboardEntry thirdDriver = entries.get(2);
				avatar3.setImageBitmap(thirdDriver.loadAvatar(getActivity()));
				rank3.setText("#" + thirdDriver.getDriverRank());
				screenName3.setText(thirdDriver.getScreenName());
			}

            // The leaderboard screen can be opened only after the data was ready at least once.
            v.findViewById(R.id.virtualleaderboardcontainer).setOnClickListener(new VirtualLeaderboardClickListener(this));

		} else {
			View leaderboardStub = v.findViewById(R.id.leaderboard_stub);
			leaderboardStub.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A refresh is requested on each start. refreshState then draws whatever is ready at this
		// moment, and the stub covers the rest.
		LeaderboardData.getInstance().refresh();
		refreshState();
		// Runs after the screen is refreshed, so the screen is drawn even when it is covered by
		// ReconfirmActivity.
		checkReconfirm();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onStart and onResume both refresh. The leaderboard is redrawn every time, while the last
		// trip is redrawn only when the trip count changes.
		refreshState();
	}
    /*---------------------------------------------------------------------------------------------
     Depending on which state the device is in, it may only show the "Empty" screen.
     */
    /*---------------------------------------------------------------------------------------------*/
	private void refreshState() {

		int tripCount = CoreApiHolder.getCoreApi().getTripCount();
		populateLeaderboard();

		// Repeated calls with the same trip count do no trip work.
		if (tripCount != previousTripCount) {

			// If we are coming out of the empty state, get rid of it!
			if (previousTripCount == 0) {
				// If the view started with data, emptyView was never attached, and removeView then
				// does nothing.
				LinearLayout linearLayout = (LinearLayout) getView().findViewById(R.id.linearLayout);
				linearLayout.removeView(emptyView);

				ScrollView rootScrollView = (ScrollView) getView().findViewById(R.id.scrollView);
				rootScrollView.setVisibility(View.VISIBLE);
			}

			previousTripCount = tripCount;

			populateLastTrip();
		}
	}
}
