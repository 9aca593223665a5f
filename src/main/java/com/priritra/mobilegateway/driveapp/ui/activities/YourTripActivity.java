/*
 * Shows one trip's details: themed bars, date, distance, duration, the overall score and four
 * element scores with animated bars, a tip, and route and flag buttons. onCreate loads the trip
 * once, by the id in the intent or as the core API's current trip, and fills each view from it.
 * Flagging opens a dialog of role options. flagTrip sets the role on the screen's trip and, when a
 * stored copy exists, updates it, logs the change and uploads it on a new thread. refreshFlagState
 * redraws the button and caption from the role.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.app.DriveHelper;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;
import com.priritra.mobilegateway.driveapp.gateway.data.ScoringDescriptor;
import com.priritra.mobilegateway.driveapp.gateway.data.TripRecord;
import com.priritra.mobilegateway.driveapp.io.prefs.TripPreferences;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.priritra.mobilegateway.driveapp.ui.components.AnimatingBar;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.pririvia.app.AppController;
import com.pririvia.device.DeviceInfo;
import com.pririvia.v3.model.BaseTripData;
import com.pririvia.v3.model.TripTypeLog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/*
Your Trip screen.
This screen shows information about a single trip, including:
    Title bar with Back button
    Summary section with date/time, distance, duration and user flag button
    Trip score summary with overall and four element scores
    Route button
 */
public class YourTripActivity extends Activity
{
	/**
	 * A single listener instance shared by every role option in the flag dialog.
	 */
	private View.OnClickListener flagClickListener = new YourTripRoleDialogListener(this);
	private TextView flagCaption;
	private ImageButton flagButton;

	/**
	 * Set once in onCreate and read by every later method, so none of them may run before
	 * onCreate.
	 */
	private TripRecord trip;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.your_trip);

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new YourTripCloseListener(this));
		ButtonStyler.applyStyle(backButton, getResources().getColor(R.color.transparent), this);

		ColorThemeData colorData = CoreApiHolder.getCoreApi().getColorTheme();

		// subtracting 0x01000000 from an 0x00RRGGBB value yields the opaque 0xFFRRGGBB color
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.topbar);
		topLayout.setBackgroundColor(colorData.getColorBG() - 16777216);

		RelativeLayout lastTripLayout = (RelativeLayout) findViewById(R.id.lasttripcontainer);
		lastTripLayout.setBackgroundColor(colorData.getColorElement() - 16777216);

		// get the trip by id. if none specified, get current trip
		long tripId = getIntent().getLongExtra("b_k_s_t_y_t", 0);
		// An id of 0, which is also the default when the extra is absent, means the current trip;
		// the code below needs a non-null trip from either call.
		if (tripId == 0)
			trip = CoreApiHolder.getCoreApi().getCurrentTrip();
		else
			trip = CoreApiHolder.getCoreApi().getTripById(tripId);

		TextView tv = (TextView) findViewById(R.id.date);
		// Only the month is upper-cased, which is why it is formatted separately: an abbreviated
		// month, then a two-digit day and a 12-hour time with minutes and marker.
		tv.setText(DateFormat.format("MMM", new Date(trip.getStartTime())).toString().toUpperCase() +
				DateFormat.format(" dd, hh:mma", new Date(trip.getStartTime())).toString());

		tv = (TextView) findViewById(R.id.distance);
		// Two decimal places in the default locale, rounded half up; for example 3.456 shows as
		// "3.46".
		tv.setText(String.format("%.2f", trip.getDistance()));

		tv = (TextView) findViewById(R.id.duration);
		TextView unitsView = (TextView) findViewById(R.id.durationunits);
		// The limits are inclusive: 45 shows "45 SEC", 5 is padded to "05", and exactly 60 still
		// shows "60 SEC".
		long durationSeconds = trip.getDuration();
		if (durationSeconds <= 60)
		{
			tv.setText(String.format("%02d", durationSeconds));
			unitsView.setText("SEC");
		}
		else if (durationSeconds <= 3600)
		{
			// Example: 125 gives minutes 2 and shows "02:05 MIN". Exactly 3600 shows "60:00 MIN".
			long minutes = TimeUnit.SECONDS.toMinutes(durationSeconds);
			tv.setText(String.format("%02d:%02d", minutes, durationSeconds - (minutes * 60)));
			unitsView.setText("MIN");
		}
		else
		{
			// Seconds are dropped here. Example: 3725 gives hours 1 and minutes 2, shown as "01:02 HRS".
			long hours = TimeUnit.SECONDS.toHours(durationSeconds);
			// Hours have no upper cap, so 90000 seconds gives hours 25 and a zero remainder, shown
			// as "25:00 HRS".
			long minutes = TimeUnit.SECONDS.toMinutes(durationSeconds - (hours * 3600));
			tv.setText(String.format("%02d:%02d", hours, minutes));
			unitsView.setText("HRS");
		}


		// Fill in general trip score info
		tv = (TextView) findViewById(R.id.ratingnumber);
		tv.setText(String.valueOf(trip.getMainScore()));

		// The descriptor picked for the main score supplies both the star's tint and the rating
		// text.
		ScoringDescriptor descriptor = CoreApiHolder.getCoreApi().getScoringDescriptor(trip.getMainScore());

		ImageView iv = (ImageView) findViewById(R.id.rating_star);
		iv.setColorFilter(descriptor.getColor());

		tv = (TextView) findViewById(R.id.rating_text);
		tv.setText(descriptor.getText());

		tv = (TextView) findViewById(R.id.corner_rating);
		tv.setText(String.valueOf(trip.getCornerScore()));

		tv = (TextView) findViewById(R.id.braking_rating);
		tv.setText(String.valueOf(trip.getBrakeScore()));

		tv = (TextView) findViewById(R.id.speeding_rating);
		tv.setText(String.valueOf(trip.getSpeedScore()));

		tv = (TextView) findViewById(R.id.accel_rating);
		tv.setText(String.valueOf(trip.getAccelScore()));

		// Each element score gets its own animated bar, in the same order as the ratings above:
		// cornering, braking, speeding, acceleration.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.bar1_container);
		View bar = new AnimatingBar(this, trip.getCornerScore()).createView();
		layout.addView(bar);

		layout = (RelativeLayout) findViewById(R.id.bar2_container);
		bar = new AnimatingBar(this, trip.getBrakeScore()).createView();
		layout.addView(bar);

		layout = (RelativeLayout) findViewById(R.id.bar3_container);
		bar = new AnimatingBar(this, trip.getSpeedScore()).createView();
		layout.addView(bar);

		layout = (RelativeLayout) findViewById(R.id.bar4_container);
		bar = new AnimatingBar(this, trip.getAccelScore()).createView();
		layout.addView(bar);

		TextView tipView = (TextView) findViewById(R.id.summary_tip);
		tipView.setText(trip.getTip());

		Button routeButton = (Button) findViewById(R.id.trip_route_btn);
		// The trip's key (getStartTime) names the shown trip, also when the screen fell back to the
		// current trip.
		routeButton.setOnClickListener(new OpenTripRouteListener(this, trip.getStartTime()));
		// The element color is passed as returned, without the offset applied to the background
		// colors above.
		ButtonStyler.applyStyle(routeButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement(), this);

		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageBitmap(CoreApiHolder.getCoreApi().getLogoIcon(this));

		flagCaption = (TextView) findViewById(R.id.flag_caption_txt);
		flagButton = (ImageButton) findViewById(R.id.flag);
		// The flag is drawn from the trip's loaded role before the click listener is attached.
		refreshFlagState();
		flagButton.setOnClickListener(new YourTripActionListener(this));
	}


	// Handles image shown in flag button and caption
	final void refreshFlagState()
	{
		// Only the driver role counts as unflagged: it shows the off image and clears the caption,
		// while any other role shows the on image and its short name.
		if (trip.getRole() == BaseTripData.UserRole.driver)
		{
			flagButton.setImageResource(R.drawable.flag_trip_off);
			flagCaption.setText("");
		}
		else
		{
			flagButton.setImageResource(R.drawable.flag_trip_on);
			flagCaption.setText(DriveHelper.getShortRoleName(trip.getRole(), getResources()));
		}
	}


	final void flagTrip(BaseTripData.UserRole role)
	{
		// The screen's trip is changed first, so a later refreshFlagState call shows the new role
		// even when no stored copy is found.
		trip.setRole(role);

		// The stored copy is found by start time, the same key the route button uses; the storage
		// component is cast to TripPreferences, so it must be of that type.
		TripData storedTrip = ((TripPreferences) AppController.getInstance().getComponents().getStorage()).getTrip(trip.getStartTime());

		// Without a stored copy only the screen's trip changes; nothing is logged or uploaded.
		if (storedTrip != null)
		{
			storedTrip.setRole(role);

			storedTrip.setFlaggedByUser(true);
			// The change is logged against the trip's detection time, with the device's code for
			// the new role.
			TripTypeLog.recordTypeChange(storedTrip.getTripDetectionTime(), DeviceInfo.getUserRoleCode(role));

			// finish the update on a background thread
			new Thread(new TripUploadTask(this, storedTrip)).start();
		}
	}


	/**
	 * Visible within the package and replaced on each showFlagDialog call; null until the first
	 * call.
	 */
	Dialog flagDialog;

	public void showFlagDialog()
	{
		//inflate layout with custom view
		flagDialog = new Dialog(this, R.style.CustomTheme);
		flagDialog.setContentView(R.layout.flagging_dialog);

		//set dialog's "close" button click event
		flagDialog.findViewById(R.id.cancel_option_btn).setOnClickListener(new YourTripDismissListener(this));
		//set the role options' click events
		flagDialog.findViewById(R.id.option_air).setOnClickListener(flagClickListener);
		flagDialog.findViewById(R.id.option_driver).setOnClickListener(flagClickListener);
		flagDialog.findViewById(R.id.option_passenger).setOnClickListener(flagClickListener);
		flagDialog.findViewById(R.id.option_bus).setOnClickListener(flagClickListener);
		flagDialog.findViewById(R.id.option_train).setOnClickListener(flagClickListener);
		flagDialog.findViewById(R.id.option_taxi).setOnClickListener(flagClickListener);
		flagDialog.findViewById(R.id.option_boat).setOnClickListener(flagClickListener);
		flagDialog.findViewById(R.id.option_air).setOnClickListener(flagClickListener);
		flagDialog.findViewById(R.id.option_other).setOnClickListener(flagClickListener);

		//set dialog's animation, height and width
		flagDialog.getWindow().getAttributes().windowAnimations = R.style.FlagDialogAnimation;
		flagDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		flagDialog.show();
		// With full width and wrapped height set above, this pins the dialog to the bottom edge of
		// the screen.
		flagDialog.getWindow().setGravity(Gravity.BOTTOM);
	}
}
