/*
 * Turns one trip's scores, events and distance into what the user is shown: green miles, money
 * saved on gas, possible extra savings and six text tips. The scores, events and locations live in
 * BaseTripData, and every tip helper reads them, so they must be set before generateTips runs.
 * generateTips creates the random source that the main and acceleration tips use, then fills the
 * tips in a fixed order. merge fills in missing locations from a TripLocations record, and
 * buildHistoryData reduces the trip to a history row that keeps its role.
 */
package com.priritra.mobilegateway.driveapp.model;

import android.content.Context;

import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.app.DriveConfigurationApi.Tip;
import com.priritra.mobilegateway.driveapp.app.DriveConfigurationApi.Vocabulary;
import com.pririvia.app.AppController;
import com.pririvia.v3.model.BaseTripData;
import com.pririvia.v3.model.DrvLocation;
import com.pririvia.v3.model.TripEvent;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TripData extends BaseTripData {

    private float greenMiles;
    private float savedMoney;
    private float potentialSavings;
    private String drivingStyle;
    /**
     * Stays -1 when no weak category is picked, as happens when mainScore is above 85 or
     * generateTips has not run.
     */
    private int problematicCategoryIndex = -1;
    private UserRole role = UserRole.driver;
    private Tip[] tips;
    /**
     * Marked transient, so it is not carried through serialization; generateTips creates it again
     * before the helpers that call nextInt run.
     */
    private transient Random rand;
    private boolean flaggedByUser;

    public TripData(long startTime, long duration, double distance, DrvLocation endLocation) {
        // The speeding threshold is read from the app settings once, when the trip is built.
        super(startTime, duration, distance, endLocation, AppController.getInstance().getComponents().getSettings().getSpeedingThreshold());
    }

    @Override
    public void setScores(int mainScore, int[] scores) {
        super.setScores(mainScore, scores);
        // Green miles are the share of the distance given by the main score, so a score of 80 on a
        // 25-mile trip gives 20.0.
        greenMiles = (float)(mainScore * distance/100d);
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

    /**
     * Maps stored codes to roles; any code without a case, such as 6 or 8 to 14, leaves the
     * current role unchanged.
     */
    public void setRole(int role) {
        switch (role) {
            case 0:
                this.role = UserRole.driver;
                break;
            case 1:
                this.role = UserRole.bus;
                break;
            case 2:
                this.role = UserRole.train;
                break;
            case 3:
                this.role = UserRole.taxi;
                break;
            case 4:
                this.role = UserRole.airplain;
                break;
            case 5:
                this.role = UserRole.boat;
                break;
            case 7:
                this.role = UserRole.passenger;
                break;
            case 15:
                this.role = UserRole.other_vehicle;
                break;
        }
    }

    public UserRole getRole() {
        // Falls back to driver when role is null, so callers never get null.
        return role == null ? UserRole.driver : role;
    }

    /**
     * The main tip must be built first: it sets problematicCategoryIndex and the driving style,
     * and both of those depend on rand being set just above.
     */
    public void generateTips(Context context, int speedingSeconds, int lowSpeedSeconds) {
        rand = new Random();
        tips = new Tip[6];
        tips[0] = generateMainTip(context);
        tips[1] = generateAccelerationTip();
        tips[2] = generateBrakingTip();
        tips[3] = generateTurnTip();
        tips[4] = generateSpeedingTip(speedingSeconds);
        tips[5] = generateGasTip(speedingSeconds, lowSpeedSeconds);
    }

    public Tip[] getTips() {
        return tips;
    }

    public String getDrivingStyle() {
        return drivingStyle;
    }

    public float getGreenMiles() {
        return greenMiles;
    }

    public float getSavedMoney() {
        return savedMoney;
    }

    public float getPotentialSavings() {
        return potentialSavings;
    }

    public int getProblematicCategoryIndex() {
        return problematicCategoryIndex;
    }

    @Override
    public TripHistoryDataItem buildHistoryData() {
        // Carries the role along with the score, time and distance, so history rows keep the kind
        // of trip.
        return new TripHistoryDataItem(this.mainScore, this.startTime, this.duration, this.distance, this.role);
    }

    private void generateDrivingStyle(int problematicIndex, int total, Vocabulary vocabulary) {
        StringBuilder sb = new StringBuilder();
        drivingStyle = sb.append("\n").toString();
    }

    private Tip generateMainTip(Context context) {
        Vocabulary vocabulary = AppServices.getConfigurationApi().getVocabulary(context);
        if (vocabulary == null) {
            return new Tip("General tip", "Be careful while driving!");
        }
        // Can be -1, and that value is passed to getTipForCategory as it is.
        problematicCategoryIndex = findProblematicCategoryIndex();
        generateDrivingStyle(problematicCategoryIndex, mainScore, vocabulary);
        return vocabulary.getTipForCategory(problematicCategoryIndex);
    }


    public static class TripLocations {
        private LatLng prevTripEndLocation;
        private LatLng endLocation;
        private LatLng tripDetectionLocation;
        protected ArrayList<LatLng> locationPoints;

        private TripLocations() {}

        public LatLng getPrevTripEndLocation() {
            return prevTripEndLocation;
        }

        public LatLng getEndLocation() {
            return endLocation;
        }

        public LatLng getTripDetectionLocation() {
            return tripDetectionLocation;
        }

        public ArrayList<LatLng> getLocations() {
            return locationPoints;
        }
    }

    // Takes the locations from the given history only when this trip has no end location yet.
    public void merge(TripLocations history) {
        if (endLocation.isZero()) {
            if (history.getEndLocation() != null) {
                endLocation = new DrvLocation(history.getEndLocation().latitude, history.getEndLocation().longitude, 0);
            }
            if (history.getTripDetectionLocation() != null) {
                tripDetectionLocation = new DrvLocation(history.getTripDetectionLocation().latitude, history.getTripDetectionLocation().longitude, 0);
            }
            if (history.getPrevTripEndLocation() != null) {
                prevTripEndLocation = new DrvLocation(history.getPrevTripEndLocation().latitude, history.getPrevTripEndLocation().longitude, 0);
            }
            if (history.getLocations() != null) {
                // Replaces the trip's own points with the history's points, each turned from
                // LatLng into DrvLocation; the old list's size is only used as the starting
                // capacity.
                locations = new ArrayList<DrvLocation>(locations.size());
                for (LatLng loc : history.getLocations()) {
                    locations.add(new DrvLocation(loc));
                }
            }
        }
    }

    private int findProblematicCategoryIndex() {
        int problematicIndex = -1;
        // A main score above 85 counts as having no weak category.
        if (mainScore > 85) {
            return problematicIndex;
        }
        int[] minim = new int[]{0, 0};
        // Only the first scores.length - 2 categories take part; the last two entries are left out
        // of the search.
        int[] minScores = new int[scores.length - 2];
        System.arraycopy(scores, 0, minScores, 0, scores.length - 2);
        minim[0] = findMinIndex(minScores);
        // Blanking the lowest entry lets the second search find the next lowest, which can be
        // another category with the same score.
        minScores[minim[0]] = Integer.MAX_VALUE;

        minim[1] = findMinIndex(minScores);
        // If the next-lowest category is a perfect 100, only one category is weak, so both slots
        // hold the same index.
        if (minScores[minim[1]] == 100) {
            minim[1] = minim[0];
        }
        // nextInt(100) % 2 is 0 or 1 with equal odds, so either of the two weakest categories can
        // be chosen.
        return minim[rand.nextInt(100) % minim.length];
    }

    /**
     * Returns the first index of the smallest value, so ties go to the earliest category; an empty
     * array gives 0.
     */
    private int findMinIndex(int[] minScores) {
        int min = Integer.MAX_VALUE;
        int minIndex = 0;
        for (int i = 0; i < minScores.length; ++i) {
            if (minScores[i] < min) {
                min = minScores[i];
                minIndex = i;
            }
        }
        return minIndex;
    }

    private Tip generateAccelerationTip() {
        // A null entry means no incidents of that kind; keys 1, 2, 3 and 4 are read by the tips
        // below.
        if (events.get(1) == null) {
            return new Tip("Acceleration score: " + scores[ScoreIndices.acceleration.ordinal()], "Great job on handling the acceleration!");
        }
        // A random suggestion from 1.0 to 1.9 seconds, in steps of 0.1.
        String percent = String.format("%.1f", 1f + rand.nextInt(10)/10f);
        int incidents = events.get(1).size();
        return new Tip("Acceleration score: " + scores[ScoreIndices.acceleration.ordinal()], "Gain target speed slower by " + percent + " sec. During your trip of " +
                String.format("%.1f", distance) + " miles you made " + incidents + " fast acceleration(s)\n");
    }

    private Tip generateBrakingTip() {
        if (events.get(2) == null) {
            return new Tip("Braking score: " + scores[ScoreIndices.braking.ordinal()], "Great job on handling the brakes!");
        }
        int incidents = events.get(2).size();
        float avgMph = 0;
        List<TripEvent> list = events.get(2);
        for (TripEvent event : list) {
            // Each hard brake adds 8 + (3 - severity) * 2 mph, so severity 1 adds 12 and severity
            // 3 adds 8; severities 1 and 2 average to (12 + 10) / 2 = 11.0.
            avgMph += 8 + (3 - event.getSeverity())*2;
        }
        avgMph /= incidents;
        String mphString = String.format("%.1f", avgMph);
        return new Tip("Braking score: " + scores[ScoreIndices.braking.ordinal()], "Drive " + mphString + " mph slower. During your trip of " +
                String.format("%.1f", distance) + " miles you made " + incidents + " hard brake(s)\n");
    }

    private Tip generateTurnTip() {
        if (events.get(3) == null) {
            return new Tip("Cornering score: " + scores[ScoreIndices.cornering.ordinal()], "Fantastic cornering skills!");
        }
        int incidents = events.get(3).size();
        int slowerBy = 0;
        List<TripEvent> list = events.get(3);
        for (TripEvent event : list) {
            slowerBy = Math.max(slowerBy, event.getSpeed());
        }
        // The fastest turn speed above the safe cornering speed, never below 5: with a safe speed
        // of 20, a top turn speed of 32 gives 12.
        slowerBy = Math.max(5, slowerBy - AppController.getInstance().getComponents().getSettings().getSafeCorneringSpeed());
        return new Tip("Cornering score: " + scores[ScoreIndices.cornering.ordinal()], "Slow your turns by " + slowerBy + " mph to perfect your cornering. During your trip of " +
                String.format("%.1f", distance) + " miles you made " + incidents + " sharp turn(s)\n");
    }

    private Tip generateSpeedingTip(int speedingSeconds) {
        if (events.get(4) == null) {
            return new Tip("Speeding score: " + scores[ScoreIndices.speeding.ordinal()], "Good job on keeping a safe speed!");
        }
        int slowerBy = 0;
        List<TripEvent> list = events.get(4);
        for (TripEvent event : list) {
            slowerBy = Math.max(slowerBy, event.getSpeed());
        }
        // The top speed over the speeding threshold, never below 5. With a limit of 65, a top speed of 72
        // gives 7 and 68 gives 5.
        slowerBy = Math.max(5, slowerBy - AppController.getInstance().getComponents().getSettings().getSpeedingThreshold());
        return new Tip("Speeding score: " + scores[ScoreIndices.speeding.ordinal()], "Slow your speed down by " + slowerBy + " mph to prevent speeding. You drove for " +
                speedingSeconds + " sec at speed over " + AppController.getInstance().getComponents().getSettings().getSpeedingThreshold() + " mph\n");
    }

    private Tip generateGasTip(int speedingSeconds, int lowSpeedSeconds) {
        // Incident counts are 0 when a key has no list, so the gas tip works even for a trip with
        // no events.
        int accelerationIncidents = events.get(1) == null ? 0 : events.get(1).size();
        int brakingIncidents = events.get(2) == null ? 0 : events.get(2).size();
        StringBuilder sb = new StringBuilder();
        if (speedingSeconds > 0) {
            sb.append("\nSpeeding over ").append(AppController.getInstance().getComponents().getSettings().getSpeedingThreshold()).
                    append(" mph").append(" for ").append(speedingSeconds).append(" sec.");
        }
        if (accelerationIncidents > 0) {
            sb.append("\nAccelerating too fast ").append(accelerationIncidents).append(" time(s)");
        }
        if (brakingIncidents > 0) {
            sb.append("\nBraking too hard ").append(brakingIncidents).append(" time(s)");
        }
        // Low-speed driving is listed only when the low-speed score is at or below the configured
        // gas percent.
        if (lowSpeedSeconds > 0 && scores[ScoreIndices.lowspeed.ordinal()] <= AppController.getInstance().getComponents().getSettings().getLowSpeedGasPercent()) {
            sb.append("\nDriving under ").append(AppController.getInstance().getComponents().getSettings().getLowSpeedThreshold()).append(" mph").
                    append(" for ").append(lowSpeedSeconds).append(" sec.");
        }
        // This is the trip's fuel cost, not miles per gallon: 30 miles at 30 mpg and 3.00 per
        // gallon gives 3.0.
        float mpg = (float)distance / AppController.getInstance().getComponents().getSettings().getMilesPerGallon() * AppController.getInstance().getComponents().getSettings().getGasPricePerGallon();
        // Keeps the score at 51 or more, so the factor (score - 50) / 50 below stays positive.
        int updatedGasScore = Math.max(51, scores[ScoreIndices.gas.ordinal()]);
        // Saved money is up to 30% of the fuel cost, scaled by the gas score, with 0.1 as the
        // least: a score of 80 with a cost of 3.0 gives 0.6 * 0.3 * 3.0 = 0.54.
        float spentMoney = Math.max(0.1f, (float)((updatedGasScore - 50)/50.0 * 0.3 * mpg));
        savedMoney = spentMoney;
        Tip tip = null;
        // The savings tip appears only when at least one reason was listed and the gas score is at
        // or below the configured percent; otherwise the praise tip is used.
        if (sb.length() != 0 && scores[ScoreIndices.gas.ordinal()] <= AppController.getInstance().getComponents().getSettings().getLowSpeedGasPercent()) {
            // The other side of the saved amount: a score of 80 with a cost of 3.0 gives 3.0 * 0.3
            // * 20 / 50 = 0.36.
            potentialSavings = (float)(mpg * 0.3f * (100 - updatedGasScore)/50);
            // At a gas score of 100 the potential savings stay 0 instead of being raised to 0.1.
            if (updatedGasScore < 100) {
                potentialSavings = Math.max(0.1f, potentialSavings);
            }
            String tips = sb.toString();
            sb.delete(0, sb.length());
            // The listed reasons are joined onto the lead sentence, and each one starts with its
            // own newline.
            sb.append("You could have saved ").append(formatMoneySmart(potentialSavings)).append(" more by avoiding:").append(tips);
            tip = new Tip("Saved on gas:" + formatMoneySmart(spentMoney), sb.toString());
        } else {
            tip = new Tip("Saved on gas: " + formatMoneySmart(spentMoney), "Good job on being fuel efficient!");
        }
        return tip;
    }

    private String formatMoneySmart(float money) {
        StringBuilder sb = new StringBuilder();
        // Rounds to one decimal place; for amounts under 1 the leading zero is dropped, so 0.54
        // becomes "$.5", while 0.96 rounds to "1.0" and keeps its form.
        String sMoney = String.format("%.1f", money);
        if (money < 1) {
            sMoney = sMoney.replace("0.", ".");
        }
        sb.append("$").append(sMoney);
        return sb.toString();
    }

    public boolean isFlaggedByUser() {
        return flaggedByUser;
    }

    public void setFlaggedByUser(boolean flaggedByUser) {
        this.flaggedByUser = flaggedByUser;
    }
}
