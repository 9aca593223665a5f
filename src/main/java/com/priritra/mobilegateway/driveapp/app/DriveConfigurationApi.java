package com.priritra.mobilegateway.driveapp.app;

import android.content.Context;
import android.graphics.Color;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;
import com.priritra.mobilegateway.driveapp.gateway.data.EnrollmentData;
import com.priritra.mobilegateway.driveapp.gateway.data.ScoringDescriptor;
import com.priritra.mobilegateway.driveapp.io.network.ImageDownloader;
import com.pririvia.ResourceIds;
import com.pririvia.app.AppController;
import com.pririvia.app.config.ConfigProvider;
import com.pririvia.app.config.DrivingConfig;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.v3.model.BaseTripData;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Holds the current config parsed with Gson from JSON. Getters with null checks return null before
 * a config exists; the others dereference configItem and need reload or isEnabled to have run.
 */
public class DriveConfigurationApi implements ConfigProvider {

    public static final String TAG = DriveConfigurationApi.class.getCanonicalName();
    private Gson gson = new Gson();
    private EnrollmentData enrollment;
    private Vocabulary vocabulary;
    ConfigDataItem configItem;

    /**
     * Read from the data store once; later changes there are not seen by this instance.
     */
    public synchronized EnrollmentData getEnrollment() {
        if (enrollment == null) {
            enrollment = AppServices.getDataStore().getEnrollmentData();
        }
        return enrollment;
    }

    @Override
    public boolean applyConfigJson(String s) {
        // A null string returns false without touching the current config; otherwise s is applied
        // as config JSON.
        return s != null && applyConfig(s);
    }

    @Override
    public String getAuthToken() {
        return configItem.getAuthToken();
    }

    @Override
    public String getAuthTokenExpired() {
        return configItem.getAuth_token_expired();
    }

    public String getPrivacyPolicyUrl() {
        return configItem != null && configItem.data != null ? buildPageUrl("PrivacyPolicy") : null;
    }

    public String getContactUsUrl() {
        return configItem != null && configItem.data != null ? buildPageUrl("ContactUS") : null;
    }

    public String getDriverReportUrl() {
        return configItem != null && configItem.data != null ? buildPageUrl("DriverReport") : null;
    }

    public String getLeaderBoardUrl() {
        return configItem != null && configItem.data != null ? buildPageUrl("LeaderBoard") : null;
    }

    public String getTermsAndConditionsUrl() {
        return configItem != null && configItem.data != null ? buildPageUrl("TermsAndConditions") : null;
    }

    @Override
    public String getFeedbackUrl() {
        return configItem == null ? null : configItem.getUrls().get("feedback");
    }

    public String getBluetoothUrl() {
        return configItem == null ? null : configItem.getUrls().get("bluetooth");
    }

    public String getAboutFaqUrl() {
        return configItem != null && configItem.data != null ? buildPageUrl("AboutFAQ") : null;
    }

    public String getDriverReportAlias() {
        return configItem != null && configItem.data != null ? configItem.data.driverReportAlias : null;
    }

    /**
     * Returns null when Pages has no entry for key. Otherwise driver and group are added as a
     * query, e.g. "…/report" becomes "…/report?driverguid=<guid>&groupID=<group>". The page URL
     * must not already carry a query, since "?" is always added.
     */
    private String buildPageUrl(String key) {
        String url = null;
        String pageUrl = configItem.data.pages.get(key);
        if (pageUrl != null) {
            StringBuilder sb = new StringBuilder(pageUrl);
            sb.append("?");
            sb.append("driverguid=").append(AppServices.getDataStore().getDriverGuid());
            sb.append("&groupID=").append(AppServices.getConfigurationApi().getConfigGroup());


            url = sb.toString();
        }
        return url;
    }

    /**
     * This and the following URL getters fall back to a bundled resource string when the key is
     * missing, but need configItem to be set.
     */
    @Override
    public String getPingUrl() {
        String url = configItem.getUrls().get("ping");

        if (url == null) {
            url = AppController.getInstance().getContext().getResources().getString(ResourceIds.StringIds.default_url_ping);
        }

        return url;
    }

    @Override
    public String getGpsTrailUrl() {
        String url = configItem.getUrls().get("gps_session_data");

        if (url == null) {
            url = AppController.getInstance().getContext().getResources().getString(ResourceIds.StringIds.default_url_gps_trail);
        }

        return url;
    }

    @Override
    public String getGeolocationUrl() {
        String url = configItem.getUrls().get("geolocation");

        if (url == null) {
            url = AppController.getInstance().getContext().getResources().getString(ResourceIds.StringIds.default_url_geolocation);
        }

        return url;
    }

    @Override
    public String getSessionUrl() {
        String url = configItem.getUrls().get("session");

        if (url == null) {
            url = AppController.getInstance().getContext().getResources().getString(ResourceIds.StringIds.default_url_session);
        }
        return url;
    }

    @Override
    public String getErrorUrl() {
        String url = configItem.getUrls().get("error");

        if (url == null) {
            url = AppController.getInstance().getContext().getResources().getString(ResourceIds.StringIds.default_url_error);
        }

        return url;
    }

    @Override
    public String getFacebookUrl() {
        String url = configItem.getUrls().get("facebook");

        if (url == null) {
            url = AppController.getInstance().getContext().getResources().getString(ResourceIds.StringIds.default_url_facebook);
        }

        return url;
    }

    @Override
    public String getConfigUrl() {
        // Depends only on resources, so it is usable before any config has been loaded.
        if (AppController.getInstance().getContext().getResources().getBoolean(ResourceIds.BoolIds.testing)) {
            return AppController.getInstance().getContext().getResources().getString(R.string.url_config_testing);
        } else {
            return AppController.getInstance().getContext().getResources().getString(R.string.url_config);
        }
    }

    public String getTripTipsUrl() {
        return configItem != null && configItem.getUrls() != null ? configItem.getUrls().get("trip_tips") : null;

    }

    public String getAvatarUpdateUrl() {
        return configItem != null && configItem.getUrls() != null ? configItem.getUrls().get("avatar_upd") : null;
    }

    public String getRankingUpdateUrl() {
        return configItem != null && configItem.getUrls() != null ? configItem.getUrls().get("ranking_upd") : null;
    }

    public String getCheckEnrollmentUrl() {
        return configItem != null && configItem.getUrls() != null ? configItem.getUrls().get("check_enrollment") : null;
    }

    public String getServerTripTypesUrl() {
        return configItem != null && configItem.getUrls() != null ? configItem.getUrls().get("server_trip_types") : null;
    }

    // Turns the per-hour frequency into an interval, clamped to 1..3600.
    @Override
    public int getGpsTrailInterval() {
        // Example: "60" gives 3600 / 60 = 60; "7200" gives 0, raised to 1; "-5" gives -720, raised
        // to 1. "0" skips the division and returns 0 unclamped. A missing key gives 1, and a
        // non-numeric value throws NumberFormatException.
        int n = 1;
        String featureFreq = configItem.getFeatures().get("gps_trail");
        if (featureFreq == null) {
            n = 1;
        } else {
            n = Integer.parseInt(featureFreq);
            if (n != 0) {
                final int maxOneHourFreq = 3600;
                n = maxOneHourFreq / n;
                n = Math.max(1, n);
                n = Math.min(n, maxOneHourFreq);
            }
        }
        return n;
    }

    @Override
    public int getSpeedingThreshold() {
        return getConfig().getExSpeedGpsThreshold();
    }

    @Override
    public int getLowSpeedThreshold() {
        return 15;
    }


    @Override
    public int getLowSpeedGasPercent() {
        return getConfig().getExSpeedGpsThreshold();
    }

    @Override
    public int getSafeCorneringSpeed() {
        return 15;
    }

    @Override
    public int getMilesPerGallon() {
        return 24;
    }

    @Override
    public float getGasPricePerGallon() {
        return 3.5f;
    }

    public ColorThemeData getThemeData() {
        return configItem.data.themeData;
    }


    /**
     * Parses content as a config document. Returns false on malformed JSON, or when Gson yields
     * null as it does for empty input; other runtime exceptions propagate. Synchronized with
     * reload and getConfig so configItem is not swapped mid-read.
     */
    private synchronized boolean applyConfig(String content) {
        try {
            ConfigDataItem item = gson.fromJson(content, ConfigDataItem.class);
            if (item == null) return false;
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.config_request, "cID: "
                    + AppServices.getDataStore().getCoInterval() + ", cIDVer: " + AppServices.getDataStore().getCoVersion() + "; new cID: " + item.configID + ", cIDVer: " + item.configVer);
            // Only a change of configID or configVer replaces the current config. The same pair
            // again only rechecks images, so edits sent under an unchanged ID and version are
            // dropped.
            if (configItem == null || item.configVer != configItem.configVer || item.configID != configItem.configID) {
                // Runs before the item becomes current so showScore is derived and the theme and
                // scoring descriptors are validated.
                item.verify();
                AppServices.getDataStore().setCoInterval(item.configID);
                AppServices.getDataStore().setCoVersion(item.configVer);
                configItem = item;
                // Placed after the swap because it reads the new values through getConfig.
                logScoringParams();
                checkImageVersions();
                // Persists the whole item so reload can rebuild it after a restart.
                saveConfig();
            } else {
                checkImageVersions();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void logScoringParams() {
        if (getConfig() != null) {
            StringBuilder b = new StringBuilder();
            b.append("new scoring params: ExcessiveSpeedThreshold:").append(getConfig().getExSpeedGpsThreshold());
            b.append(", TripScoreHighwayAccelerationWeight:").append(getConfig().getAccScoreSafetyWeightHighway());
            b.append(", TripScoreHighwayBrakeWeight:").append(getConfig().getBrkScoreSafetyWeightHighway());
            b.append(", TripScoreHighwaySpeedingWeight:").append(getConfig().getExSpeedScoreSafetyWeightHighway());
            b.append(", TripScoreHighwayCorneringWeight:").append(getConfig().getCrnScoreSafetyWeightHighway());

            b.append(", TripScoreLocalAccelerationWeight:").append(getConfig().getAccScoreSafetyWeightCity());
            b.append(", TripScoreLocalBrakeWeight:").append(getConfig().getBrkScoreSafetyWeightCity());
            b.append(", TripScoreLocalSpeedingWeight:").append(getConfig().getExSpeedScoreSafetyWeightCity());
            b.append(", TripScoreLocalCorneringWeight:").append(getConfig().getCrnScoreSafetyWeightCity());


            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, b.toString());
        }
    }

    /**
     * Never null: "" when no config is loaded or the page map lacks the version.
     */
    public String getTermsAndConditionsVersion() {
        String ver = "";
        if (configItem != null && configItem.data != null) {
            ver = configItem.data.pages.get("TermsAndConditionsVer");
            if (ver == null) {
                ver = "";
            }
        }
        return ver;
    }

    /**
     * Downloads only when the config's version string differs from the stored one. When Images is
     * present, LogoVersion and IconVersion must be non-null, as equals is called on them.
     */
    public void checkImageVersions() {
        if (configItem.data.imagesData != null) {
            if (!configItem.data.imagesData.logoVersion.equals(AppServices.getDataStore().getLogoVersion())) {
                downloadLogo();
            }

            if (!configItem.data.imagesData.iconVersion.equals(AppServices.getDataStore().getIconVersion())) {
                downloadIcon();
            }
        }
    }

    public long getLoginExpirationMillis() {
        // 24L forces long arithmetic: 30 days is 2,592,000,000 ms, already past int range. The
        // default of Integer.MAX_VALUE days stays within long, about 1.86e17 ms.
        return configItem.data.loginExpDays * 24L * 60 * 60 * 1000L;
    }

    public void downloadLogo() {
        if (configItem.data.imagesData != null) {
            new ImageDownloader(buildImageUrl(), new LogoLoadCallback(this)).start();
        }
    }

    public void downloadIcon() {
        if (configItem.data.imagesData != null) {
            new ImageDownloader(configItem.data.imagesData.iconUrl, new LogoIconLoadCallback(this)).start();
        }
    }

    @Override
    public synchronized DrivingConfig getConfig() {
        // Never returns null: a default DrivingConfig stands in until a config with data is
        // loaded.
        return configItem != null && configItem.data != null ? configItem.data.getAlgoConfig() : new DrivingConfig();
    }

    @Override
    public String getTripTypesUrl() {
        return configItem.getUrls().get("trip_types");
    }


    // Uses the logo URL as is when it names a .png, otherwise appends carrier code and config group.
    private String buildImageUrl() {
        String url = null;
        if (configItem != null && configItem.data != null && configItem.data.imagesData != null) {
            if (configItem.data.imagesData.logoUrl != null && configItem.data.imagesData.logoUrl.endsWith(".png")) {
                url = configItem.data.imagesData.logoUrl;
            } else {
                String mask = configItem.data.imagesData.logoUrl;
                if (mask != null) {
                    StringBuilder sb = new StringBuilder(mask);
                    sb.append(configItem.data.carrierInfo.carrierCode);
                    sb.append("_").append(configItem.data.configGroup);
                    sb.append(".png");

                    url = sb.toString();
                }
            }
        }
        return url;
    }

    /**
     * With nothing stored, configItem becomes an empty item. Its default data yields null page
     * URLs and resource defaults for the mapped URLs. Stored JSON is verified again so the derived
     * and validated state is recomputed on load.
     */
    @Override
    public synchronized void reload() {
        String text = AppServices.getDataStore().getServerConfig();
        if (text == null) {
            configItem = new ConfigDataItem();
        } else {
            configItem = gson.fromJson(text, ConfigDataItem.class);
            configItem.verify();
        }
    }

    public static class ImagesData {
        @SerializedName("Logo")
        private String logoUrl;

        @SerializedName("Icon")
        private String iconUrl;

        @SerializedName("LogoVersion")
        String logoVersion;

        @SerializedName("IconVersion")
        String iconVersion;
    }

    public static class InnerConfigData {

        @SerializedName("ConfigGroupVersion")
        private String configGroupVersion;

        @SerializedName("algoParams")
        private DrivingConfig algoConfig;

        /**
         * Field initializers act as defaults only when the JSON omits the key, since Gson builds
         * this class through its no-argument constructor. An explicit null in the JSON still
         * overwrites them.
         */
        @SerializedName("LoginExpirationDays")
        private int loginExpDays = Integer.MAX_VALUE;

        @SerializedName("CarrierInfo")
        private CarrierInfo carrierInfo = new CarrierInfo();

        @SerializedName("ConfigGroup")
        private String configGroup;

        @SerializedName("urls")
        private HashMap<String, String> urls = new HashMap<>();

        @SerializedName("Pages")
        private HashMap<String, String> pages = new HashMap<>();

        private HashMap<String, String> features = new HashMap<>();

        private HashMap<String, HashMap<String, Object>> scoringParams = new HashMap<>();

        @SerializedName("Logo")
        private String logoUrl;

        @SerializedName("Images")
        ImagesData imagesData;

        @SerializedName("LogoVersion")
        private String logoVer;

        @SerializedName("StreamingDataFreqPerHour")
        private int streamingFreq;

        @SerializedName("DriverReportAlias")
        private String driverReportAlias;

        @SerializedName("Scoring")
        private ArrayList<ScoringDescriptor> scoring;

        @SerializedName("Theme")
        private ColorThemeData themeData = new ColorThemeData();

        /**
         * Not read from JSON under its own key in practice; verify derives it from
         * TripScoreVisible, true only for "y" in any case.
         */
        private boolean showScore;

        @SerializedName("TripScoreVisible")
        private String isScoreVisible;

        public DrivingConfig getAlgoConfig() {
            return algoConfig == null ? new DrivingConfig() : algoConfig;
        }
    }

    public static class CarrierInfo {

        @SerializedName("Phone")
        private String phone;

        @SerializedName("CarrierCode")
        private String carrierCode;

        @SerializedName("ContactYourAlias")
        private String contactYourAlias;

        @SerializedName("CarrierName")
        private String carrierName;

        @SerializedName("Website")
        private String website;

        public String getPhone() {
            return phone;
        }

        public String getCarrierCode() {
            return carrierCode;
        }

        public String getContactYourAlias() {
            return contactYourAlias;
        }

        public String getCarrierName() {
            return carrierName;
        }

        public String getWebsite() {
            return website;
        }
    }

    public String getConfigGroup() {
        return configItem != null && configItem.data != null ? configItem.data.configGroup : null;
    }

    public String getConfigGroupVersion() {
        return configItem != null && configItem.data != null ? configItem.data.configGroupVersion : null;
    }

    public String getHomePageBannerUrl() {
        return configItem != null && configItem.data != null ? buildPageUrl("HomePageBanner") : null;
    }

    private synchronized void saveConfig() {
        String json = gson.toJson(configItem);
        AppServices.getDataStore().setServerConfig(json);
    }

    public String getCarrierPhone() {
        return configItem.data.carrierInfo.getPhone();
    }

    /**
     * The question asked before dialling the carrier, e.g. "Call your agent at 555-0100?".
     */
    public String getCallUsMessage() {
        CarrierInfo info = configItem.data.carrierInfo;
        String who = info.getContactYourAlias() != null ? info.getContactYourAlias() : info.getCarrierName();
        return "Call " + (who != null ? who : "us") + (info.getPhone() != null ? " at " + info.getPhone() : "") + "?";
    }

    static class ConfigDataItem {

        @SerializedName("data")
        InnerConfigData data = new InnerConfigData();

        private String auth_token;

        private String auth_token_expired;

        private int configID;

        private int configVer;

        private ConfigDataItem() {
        }

        public String getAuth_token_expired() {
            return auth_token_expired;
        }

        private String getAuthToken() {
            return auth_token == null ? "" : auth_token;
        }

        /**
         * The date parses as local midnight, so a token dated today counts as expired once the day
         * has started. A null or unparseable date counts as not expired.
         */
        private boolean isAuthTokenExpired() {
            if (auth_token_expired != null) {

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    Date date = format.parse(auth_token_expired);
                    if (date.compareTo(new Date()) < 0) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            return false;
        }

        private HashMap<String, String> getUrls() {
            return data.urls;
        }

        private HashMap<String, String> getFeatures() {
            return data.features;
        }

        private HashMap<String, HashMap<String, Object>> getScoringParams() {
            return data.scoringParams;
        }

        public void verify() {
            data.showScore = data.isScoreVisible != null && data.isScoreVisible.equalsIgnoreCase("y");
            data.themeData.validate();
            if (data.scoring != null) {
                for (ScoringDescriptor sd : data.scoring) {
                    sd.validate();
                }
            }
        }

        /**
         * Only scoringParams and urls are merged. Keys from anotherItem overwrite matching keys
         * here, and a null argument changes nothing.
         */
        synchronized void merge(ConfigDataItem anotherItem) {
            if (anotherItem != null) {
                if (anotherItem.getScoringParams() != null) {
                    if (data.scoringParams == null) {
                        data.scoringParams = new HashMap<>();
                    }

                    data.scoringParams.putAll(anotherItem.getScoringParams());
                }

                if (anotherItem.getUrls() != null) {
                    if (data.urls == null) {
                        data.urls = new HashMap<>();
                    }

                    data.urls.putAll(anotherItem.getUrls());
                }
            }
        }
    }

    public static class Tip {
        private String title;
        private String tip;

        public Tip() {
        }

        public Tip(String title, String tip) {
            this.title = title;
            this.tip = tip;
        }

        public String getTitle() {
            return title;
        }

        public String getTip() {
            return tip;
        }
    }

    public static class Vocabulary extends HashMap<String, ArrayList<Tip>> {
        private Random random = new Random();

        private Vocabulary() {
        }

        /**
         * The key for index must map to a non-empty list. A missing key gives a
         * NullPointerException, and an empty list makes nextInt throw IllegalArgumentException.
         */
        public Tip getTipForCategory(int index) {
            ArrayList<Tip> tips = get(getVocKeyByCategoryIndex(index));
            return tips.get(random.nextInt(tips.size()));
        }

        /**
         * Negative indices and categories without a case map to "no_problem". An index at or past
         * the number of ScoreIndices values throws ArrayIndexOutOfBoundsException.
         */
        public String getVocKeyByCategoryIndex(int categoryIndex) {
            if (categoryIndex < 0) {
                return "no_problem";
            }

            String key = "no_problem";
            BaseTripData.ScoreIndices category = BaseTripData.ScoreIndices.values()[categoryIndex];
            switch (category) {
                case acceleration:
                    key = "accel";
                    break;
                case braking:
                    key = "brake";
                    break;
                case cornering:
                    key = "corner";
                    break;
                case speeding:
                    key = "high_speed";
                    break;
                case lowspeed:
                    key = "low_speed";
                    break;
            }
            return key;
        }
    }

    /**
     * Without Scoring in the config, four default bands cover 0..100 from black to white. A new
     * list is built on each call.
     */
    public List<ScoringDescriptor> getScoring() {
        if (configItem.data.scoring != null) {
            return configItem.data.scoring;
        } else {
            List<ScoringDescriptor> scoring = new ArrayList<>(4);
            scoring.add(new ScoringDescriptor("Bad", 0, 29, Color.BLACK));
            scoring.add(new ScoringDescriptor("Normal", 30, 59, 0xff666666));
            scoring.add(new ScoringDescriptor("Good", 60, 89, 0xffaaaaaa));
            scoring.add(new ScoringDescriptor("Perfect", 90, 100, Color.WHITE));
            return scoring;
        }
    }

    /**
     * A vocabulary version of 0 skips the stored copy. A failed or absent stored copy keeps the
     * vocabulary already loaded, and the bundled asset is read only when none is loaded yet.
     */
    public void loadVocabulary(Context context) {
        Vocabulary vocabulary = null;
        if (AppServices.getDataStore().getTipsVersion() != 0) {
            InputStream is = null;
            try {
                Gson gson = new Gson();
                is = AppServices.getDataStore().getTipsStream();
                vocabulary = is != null ? gson.fromJson(new InputStreamReader(is), Vocabulary.class) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closed outside the try so the stream is released even when parsing threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        if (vocabulary != null) {
            this.vocabulary = vocabulary;
        } else if (this.vocabulary == null) {
            this.vocabulary = readDefaultVocabulary(context);
        }
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    private Vocabulary readDefaultVocabulary(Context context) {
        Vocabulary vocabulary;
        try {
            Gson gson = new Gson();
            InputStream is = context.getAssets().open("tripSummaryJson.txt");
            vocabulary = gson.fromJson(new InputStreamReader(is), Vocabulary.class);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            vocabulary = null;
        }
        return vocabulary;
    }

    /**
     * Can still return null when both the stored copy and the bundled asset fail to load.
     */
    public Vocabulary getVocabulary(Context context) {
        if (vocabulary == null) {
            loadVocabulary(context);
        }

        return vocabulary;
    }
}
