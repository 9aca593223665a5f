/*
 * Describes one score band: an inclusive min-to-max range, its text and a color. Gson fills the
 * text fields min, max and RGBStar through the private constructor, and validate converts them to
 * ints the first time isScoreInRange runs. Until then getMinValue and getMaxValue return 0 and -1;
 * the public constructor sets the ints directly instead.
 */
package com.priritra.mobilegateway.driveapp.gateway.data;

import com.google.gson.annotations.SerializedName;

/**
 * provides description and maps an evaluated score value to it
 */
public class ScoringDescriptor {

    @SerializedName(value = "text")
    private String text;
    @SerializedName(value = "min")
    private String minStr;
    @SerializedName(value = "max")
    private String maxStr;
    private String RGBStar;

    private int minValue;
    private int maxValue = -1;
    private int color;

    private ScoringDescriptor() {}

    public ScoringDescriptor(String text, int minValue, int maxValue, int color) {
        this.text = text;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.color = color;
    }

    public void validate() {
        if ((maxValue == -1) && (maxStr != null)) {
            try {
                minValue = Integer.parseInt(minStr);
                maxValue = Integer.parseInt(maxStr);
                color = Integer.parseInt(RGBStar.substring(1), 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    public String getText() {
        return text;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Forces full opacity, so a stored 0x336699 is returned as 0xFF336699.
     */
    public int getColor() {
        return (0xFF000000 | color);
    }

    public boolean isScoreInRange(int testScore) {
        validate();
        // Both ends are inclusive: with min 60 and max 79, a score of 79 is in range and 80 is
        // not.
        return (testScore >= minValue && testScore <= maxValue);
    }

}
