package com.priritra.mobilegateway.driveapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.BaseColumns;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.DriveHelper;
import com.priritra.mobilegateway.driveapp.app.RegistratorService;
import com.priritra.mobilegateway.driveapp.gateway.api.CoreConstants;
import com.priritra.mobilegateway.driveapp.gateway.api.LoginCallback;
import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;
import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;
import com.priritra.mobilegateway.driveapp.gateway.data.CompetitionDriver;
import com.priritra.mobilegateway.driveapp.gateway.data.EnrollmentData;
import com.priritra.mobilegateway.driveapp.gateway.data.EnrollmentForm;
import com.priritra.mobilegateway.driveapp.gateway.data.IconEntry;
import com.priritra.mobilegateway.driveapp.gateway.data.ScoringDescriptor;
import com.priritra.mobilegateway.driveapp.gateway.data.TripRecord;
import com.priritra.mobilegateway.driveapp.gateway.data.TripSummary;
import com.priritra.mobilegateway.driveapp.gateway.data.VehicleInfo;
import com.priritra.mobilegateway.driveapp.gateway.data.WeeklyStatistic;
import com.priritra.mobilegateway.driveapp.io.network.light.LightRequests;
import com.priritra.mobilegateway.driveapp.model.TripData;
import com.priritra.mobilegateway.driveapp.model.TripHistoryDataItem;
import com.pririvia.app.AppController;
import com.pririvia.app.AppUtils;
import com.pririvia.io.network.files.FileUploadManager;
import com.pririvia.io.network.light.NetworkManager;
import com.pririvia.v3.model.BaseTripData;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CoreApiImpl implements UICoreAPI {
	private Comparator<TripHistoryDataItem> startTimeComparator = new StartTimeComparator(
			this);
	private Comparator<TripHistoryDataItem> scoreComparator = new ScoreComparator(
			this);
	private Comparator<TripHistoryDataItem> distanceComparator = new DistanceComparator(
			this);
	private SoftReference<Bitmap> cachedLogo;
	private SoftReference<Bitmap> cachedLogoIcon;

	@Override
	public TripSummary getTripSummary(Context ctx) {
		TripData lastTripData = AppServices.getDataStore().getLatestTrip();

		WeeklyStatistic ws = AppServices.getDataStore()
				.getWeeklyStatistic();

		// Before the first trip there is no latest trip, and so no tip.
		TripSummary data = new TripSummary(ws.getMiles(), ws.getGreens(),
				ws.getTripsCount(), lastTripData == null ? null : lastTripData.getTips()[0].getTip(),
				DriveHelper.forceHttps(AppServices.getConfigurationApi()
						.getHomePageBannerUrl()));

		data.setTrip(getCurrentTrip());
		data.setItems(buildCompetitionDrivers(ctx));
		return data;
	}

	private ArrayList<IconEntry> buildCompetitionDrivers(Context ctx) {
		// The hooks refresh the stored drivers before the list is read.
		AppServices.getHooks().refresh(ctx);
		ArrayList<CompetitionDriver> drivers = AppServices
				.getDataStore().getCompetitionDrivers();

		// The capacity of 3 is only an initial size; every driver is added.
		ArrayList<IconEntry> items = new ArrayList<IconEntry>(3);
		for (CompetitionDriver driver : drivers) {
			items.add(new IconEntry(driver.getName(), ctx.getResources()
					.getDrawable(driver.getIconResId())));
		}
		return items;
	}

	@Override
	public TripRecord getCurrentTrip() {
		TripData lastTripData = AppServices.getDataStore().getLatestTrip();
		if (lastTripData == null)
			return null;
		else
			return buildTripRecord(lastTripData);
	}

	@Override
	public TripRecord getTripById(long driveId) {
		TripData tripData = AppServices.getDataStore().getTrip(driveId);
		if (tripData == null)
			return null;
		else
			return buildTripRecord(tripData);
	}

	/**
	 * Throws on null, which is why both callers check for a missing trip first.
	 */
	private TripRecord buildTripRecord(TripData data) {
		if (data == null) {
			throw new IllegalStateException("no trips- nothing to show");
		}
		// Keys are ScoreType ordinals and values are picked by ScoreIndices ordinals, so
		// reordering either enum changes which score lands under which key.
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		map.put(TripRecord.ScoreType.score_main.ordinal(), data.getMainScore());
		map.put(TripRecord.ScoreType.score_accel.ordinal(),
				data.getScores()[BaseTripData.ScoreIndices.acceleration.ordinal()]);
		map.put(TripRecord.ScoreType.score_brake.ordinal(),
				data.getScores()[BaseTripData.ScoreIndices.braking.ordinal()]);
		map.put(TripRecord.ScoreType.score_corner.ordinal(),
				data.getScores()[BaseTripData.ScoreIndices.cornering.ordinal()]);
		map.put(TripRecord.ScoreType.score_speed.ordinal(),
				data.getScores()[BaseTripData.ScoreIndices.speeding.ordinal()]);

		// The duration is divided by 1000 before it is passed on; for example 90000 becomes 90.
		return new TripRecord((float) data.getDistance(),
				data.getDuration() / 1000, data.getStartTime(), map, data
						.getTips()[0].getTip(), data.getRole());
	}

	@Override
	public String getUrl(UICoreAPI.UrlType type) {
		// An unmatched type leaves url null, and null is what gets passed to forceHttps.
		String url = null;
		switch (type) {

		case faq_url:
			url = AppServices.getConfigurationApi().getAboutFaqUrl();
			break;
		case privacy_url:
			url = AppServices.getConfigurationApi().getPrivacyPolicyUrl();
			break;
		case terms_url:
			url = AppServices.getConfigurationApi()
					.getTermsAndConditionsUrl();
			break;
		case contact_us_url:
			url = AppServices.getConfigurationApi().getContactUsUrl();
			break;
		case driver_report_url:
			url = AppServices.getConfigurationApi().getDriverReportUrl();
			break;
		case leaderboard:
			url = AppServices.getConfigurationApi().getLeaderBoardUrl();
			break;
		default:
			break;
		}
		return DriveHelper.forceHttps(url);
	}

	@Override
	public String getUrl(String key, Context ctx) {

		// Returns the url_trouble resource text with key appended directly.
		return ctx.getResources().getString(R.string.url_trouble) + key;
	}

	@Override
	public void login(LoginCallback callback, Context ctx) {
		// An unregistered user starts registration; a user who is already registered always gets
		// wrong_credentials.
		if (!AppUtils.isRegistered()) {
			startRegistration(callback);
		} else {
			callback.onError(LoginCallback.LoginError.wrong_credentials);
		}
	}

	@Override
	public void loginWithProvider(final String userName,
			final String password, final String carrierId,
			boolean useDefaultMethod, final LoginCallback callBack,
			Context ctx) {
		// When useDefaultMethod is true nothing is sent and the callback is never called.
		if (!useDefaultMethod) {
			LightRequests.fakeSso(userName, password, carrierId, ctx,
					new LoginResponseListener(this, callBack));
		}

	}

	void startRegistration(LoginCallback callback) {
		Intent registration = new Intent(AppController.getInstance()
				.getContext(), RegistratorService.class);
		registration.setAction("com.S.app.R.perform_reg");

		// The callback travels in the intent under the extra "receiver".
		registration.putExtra("receiver", callback);
		AppController.getInstance().getContext().startService(registration);
	}

	@Override
	public EnrollmentForm getSettingsData() {
		EnrollmentData enrollment = AppServices.getConfigurationApi()
				.getEnrollment();
		EnrollmentForm form = new EnrollmentForm();
		form.setPolicyKey(enrollment.getPolicyNo());

		List<EnrollmentData.DriverData> drivers = enrollment.getDrivers();
		ArrayList<EnrollmentData.DriverData> otherDrivers = new ArrayList<EnrollmentData.DriverData>();
		for (EnrollmentData.DriverData driver : drivers) {

			// A non-zero isPrimary marks the selected driver, and if several match, the last one
			// wins. Only the remaining drivers are passed to setDrivers.
			if (driver.getIsPrimary() != 0) {
				form.setSelectedDriver(driver);
			} else {
				otherDrivers.add(driver);
			}
		}

		form.setDrivers(otherDrivers);

		List<EnrollmentData.VehicleData> vehicles = enrollment.getVehicles();
		ArrayList<VehicleInfo> selectedVehicles = new ArrayList<VehicleInfo>(2);
		for (EnrollmentData.VehicleData vehicle : vehicles) {
			// The label is make, a space, then model. Integer.parseInt throws
			// NumberFormatException on a non-numeric year.
			selectedVehicles.add(new VehicleInfo(vehicle.getVehicleMake() + " "
					+ vehicle.getVehicleModel(), Integer.parseInt(vehicle
					.getVehicleYear()), vehicle.getIsPrimary() != 0));
		}
		form.setSelectedVehicles(selectedVehicles);
		return form;
	}

	@Override
	public boolean isTripHistoryEmpty() {
		// True only when the trip history is empty.
		return (AppServices.getDataStore().getTripHistory().size() == 0);
	}

	@Override
	public int getTripCount() {
		return AppServices.getDataStore().getTripHistoryCount();
	}

	@Override
	public boolean isRegistered() {
		// All three must hold: registered, not unenrolled, and the last login younger than the
		// expiration. For example, with an expiration of 3600000 ms, a login 1000000 ms ago
		// passes.
		return (AppUtils.isRegistered()
				&& !AppServices.getDataStore().isUnenrollmentDone() && (System
				.currentTimeMillis() - AppServices.getDataStore()
				.getLastLoginTime()) < AppServices.getConfigurationApi()
					.getLoginExpirationMillis());
	}

	@Override
	public boolean isWelcomeDone() {
		return AppServices.getDataStore().isWelcomeDone();
	}

	@Override
	public void markWelcomeDone() {
		AppServices.getDataStore().setWelcomeDone(true);
	}

	@Override
	public Cursor getTripsCursor(CoreConstants.TripsSortOrder sortInfo) {
		List<TripHistoryDataItem> items = AppServices.getDataStore()
				.getTripHistory();
		MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID,
				"date", "dist", "score", "role_txt", "is_driver" });
		// Start time is the default order; only rating and distance pick another comparator.
		Comparator<TripHistoryDataItem> comparator = startTimeComparator;

		switch (sortInfo) {
		case sortingTypeRating:
			comparator = scoreComparator;
			break;
		case sortingTypeDistance:
			comparator = distanceComparator;
			break;
		default:
			break;
		}

		// Collections.sort reorders this list object in place.
		Collections.sort(items, comparator);

		// Rows are added from last to first, so the ascending comparators give descending cursor
		// order. The _ID column is the sorted index, so the first row's id is size-1.
		for (int i = items.size() - 1; i >= 0; i--) {
			TripHistoryDataItem item = items.get(i);
			cursor.addRow(new Object[] {
					i,
					item.getStartTime(),
					item.getDistance(),
					item.getScore(),
					DriveHelper
							.getShortRoleName(
									item.getRole(),
									AppController.getInstance().getContext()
											.getResources()),
					(item.getRole() == BaseTripData.UserRole.driver) ? 1 : 0 });
		}
		return cursor;
	}

	@Override
	public int getNewTripCount() {
		return AppServices.getDataStore().getNewTripCount();
	}

	@Override
	public void resetNewTripCount() {
		AppServices.getDataStore().resetNewTripCount();
	}

	@Override
	public int getSettingsPopupCount() {
		return AppServices.getDataStore().getUnsentTripCount();
	}

	@Override
	public void sendFeedback(String subject, String message, int rating,
			Context context) {
		// A null listener means no response callback.
		LightRequests.feedback(subject, message, rating, context, null);

	}

	@Override
	public void sendUnenrollRequest(Context ctx,
			NetworkManager.ResponseCallback listener) {

		// Un-enrollment reuses feedback with the fixed "Un-Enroll" strings and rating 0.
		LightRequests.feedback("Un-Enroll", "Un-Enroll", 0, ctx, listener);
	}

	@Override
	public void setSetting(int option, boolean enabled) {
		// Option 1 enabled sets the upload interval to 0 and starts uploads; disabled sets
		// interval 5 and retry 15. getSetting(1) reports true exactly when the interval is
		// 0.
		switch (option) {
		case 1:
			if (enabled) {
				AppServices.getDataStore().setUnsentLocalLimit(0);
				FileUploadManager.start(AppController.getInstance()
						.getContext());
				// Breaking here keeps the enabled path from also applying the disabled settings.
				break;
			}
			AppServices.getDataStore().setUnsentLocalLimit(5);
			AppServices.getDataStore().setUnsentTripLimit(15);
			break;
		case 2:
			AppServices.getDataStore().setTripEndNoticeEnabled(enabled);
			break;
		case 3:
			AppServices.getDataStore().setEarnedBadgeNoticeEnabled(enabled);
			break;
		// Unknown options are ignored, and getSetting returns false for them.
		default:
			break;
		}

	}

	@Override
	public boolean getSetting(int option) {
		boolean result = false;
		switch (option) {
		case 1:
			result = (AppServices.getDataStore().getUnsentLocalLimit() == 0);
			break;
		case 2:
			result = AppServices.getDataStore().isTripEndNoticeEnabled();
			break;
		case 3:
			result = AppServices.getDataStore().isEarnedBadgeNoticeEnabled();
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public ScoringDescriptor getScoringDescriptor(int score) {
		List<ScoringDescriptor> descriptorRanges = AppServices
				.getConfigurationApi().getScoring();
		// The first matching range wins, so the order of the configured list matters. An empty
		// list makes the fallback get(0) throw IndexOutOfBoundsException.
		for (ScoringDescriptor descriptor : descriptorRanges) {
			if (descriptor.isScoreInRange(score)) {
				return descriptor;
			}
		}
		// no range matched: fall back to the first descriptor
		return descriptorRanges.get(0);
	}

	@Override
	public ColorThemeData getColorTheme() {
		return AppServices.getConfigurationApi().getThemeData();
	}

	@Override
	public synchronized Bitmap getLogo(Context context) {
		Bitmap image;
		// The SoftReference may be cleared under memory pressure, in which case the file is
		// decoded again.
		if ((cachedLogo != null) && (cachedLogo.get() != null)) {
			return cachedLogo.get();
		}
		String file = AppServices.getDataStore().getString("logo.png");
		image = BitmapFactory.decodeFile(file);
		if (image == null) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.default_logo);
			// The fallback drawable is never cached, so the file is retried on every call. The
			// cast requires a BitmapDrawable.
			image = ((BitmapDrawable) drawable).getBitmap();
		} else {
			cachedLogo = new SoftReference<Bitmap>(image);
		}
		return image;
	}

	@Override
	public synchronized Bitmap getLogoIcon(Context context) {
		Bitmap image;
		if ((cachedLogoIcon != null) && (cachedLogoIcon.get() != null)) {
			return cachedLogoIcon.get();
		}
		String file = AppServices.getDataStore().getString("logo_icon.png");
		image = BitmapFactory.decodeFile(file);
		if (image == null) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.topbar_logo);
			image = ((BitmapDrawable) drawable).getBitmap();
		} else {
			cachedLogoIcon = new SoftReference<Bitmap>(image);
			// Runs only when the icon was decoded from file, not when the cached copy or the
			// fallback is used.
			AppServices.getConfigurationApi().checkImageVersions();
		}
		return image;
	}

	@Override
	public synchronized void onImageDownloadFinished() {
		// Drops both caches, so the next calls decode the files again.
		cachedLogo = null;
		cachedLogoIcon = null;
	}

	@Override
	public synchronized void downloadMissingImages(Context context) {
		// Each file is decoded only as a test; a missing or undecodable file triggers its
		// download. Cached bitmaps are left unchanged.
		if (BitmapFactory.decodeFile(AppServices.getDataStore().getString(
				"logo_icon.png")) == null) {
			AppServices.getConfigurationApi().downloadIcon();
		}
		if (BitmapFactory.decodeFile(AppServices.getDataStore().getString(
				"logo.png")) == null) {
			AppServices.getConfigurationApi().downloadLogo();
		}
	}

}
