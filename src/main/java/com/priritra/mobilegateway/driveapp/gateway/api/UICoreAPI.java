package com.priritra.mobilegateway.driveapp.gateway.api;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;
import com.priritra.mobilegateway.driveapp.gateway.data.ScoringDescriptor;
import com.priritra.mobilegateway.driveapp.gateway.data.TripRecord;
import com.priritra.mobilegateway.driveapp.gateway.data.EnrollmentForm;
import com.priritra.mobilegateway.driveapp.gateway.data.TripSummary;
import com.pririvia.io.network.light.NetworkManager;

/**
 * Ui - Core APIs
 */
public interface UICoreAPI {

    /**
     * Sends the un-enrolment request; its result goes to responseCallback
     */
    public void sendUnenrollRequest(Context context, NetworkManager.ResponseCallback responseCallback);

    /**
     * Retrieves the logo icon
     */
    public Bitmap getLogoIcon(Context context);

    /**
     * Retrieves the scoring descriptor
     */
    public ScoringDescriptor getScoringDescriptor(int score);

    /**
     * return number of trips not uploaded yet
     */
    public int getSettingsPopupCount();

    /**
     * Retrieves a Trip record from given trip ID
     */
    public TripRecord getTripById(long tripId);

    /**
     * Retrieves the current trip information
     */
    public TripRecord getCurrentTrip();

    /**
     * Retrieves the logo
     */
    public Bitmap getLogo(final Context context);

    /**
     * Retrieves the color theme
     */
    public ColorThemeData getColorTheme();

    /**
     * Retrieves a Trip Summary object wrapping user data
     */
    public TripSummary getTripSummary(final Context context);

    /**
     * Builds and returns a enrollment form object with registered data of user
     */
    public EnrollmentForm getSettingsData();

    /***
     * Retrieves the URL of the given type
     * @return (String) url of given type
     */
    public String getUrl(UrlType urlType);

    /**
     * Retrieves Trip record's cursor
     */
    public Cursor getTripsCursor(CoreConstants.TripsSortOrder order);

    /**
     * Resets the count of new trips
     */
    public void resetNewTripCount();

    /**
     * Drops the cached logo and logo icon
     */
    public void onImageDownloadFinished();

    /**
     * Initializes a login session
     */
    void login(LoginCallback callback, Context context);
    /**
     * Sends the user's feedback
     */
    void sendFeedback(String subject, String message, int rating, Context context);

    /**
     * Logs in with the given provider data
     */
    void loginWithProvider(String userName, String password, String carrierId, boolean useDefaultMethod, LoginCallback callback, Context context);
    /**
     * Verifies if the trip history is empty
     * @return Boolean no trip stored
     */
    public boolean isTripHistoryEmpty();

    /**
     * Verifies if the first-run wizard has been completed
     * @return Boolean wizard done
     */
    public boolean isWelcomeDone();

    /**
     * Verifies the user is registered with the application
     * @return If the user is already registered (true/false)
     */
    public boolean isRegistered();

    /**
     * Marks the first-run wizard as completed
     */
    public void markWelcomeDone();

    /**
     * Returns the number of trips saved since the count was last reset
     */
    public int getNewTripCount();

    /**
     * Downloads the logo or logo icon again when its file is missing
     */
    public void downloadMissingImages(Context context);

    /*
    * Get the trouble page address with the given key appended
     */
    public String getUrl(String key, Context context);

    /*
    * is this given feature enabled?
     */
    public boolean getSetting(int key);

    /*
    * set this given feature enabled or not
     */
    public void setSetting(int key, boolean enabled);

    /**
     * gets the number of trips in the history
     */
    public int getTripCount();


    public enum UrlType {
        faq_url,
        privacy_url,
        contact_us_url,
        terms_url,
        driver_report_url,
        leaderboard
    }

}
