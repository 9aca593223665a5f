/*
 * Models a driver on the competition screen: the local driver (index DRIVER_ME) shows the score it
 * is given, while the other drivers get random scores derived from that score and capped at 100.
 */
package com.priritra.mobilegateway.driveapp.gateway.data;

import java.util.Random;

/**
 * driver data to display on competition screen
 */
public class CompetitionDriver {
    /**
     * Index values passed to the constructor; only DRIVER_ME and DRIVER_LEFT change behaviour, and
     * any other index is scored like DRIVER_RIGHT.
     */
    public static final int DRIVER_LEFT = 1;
    public static final int DRIVER_ME = 3;
    public static final int DRIVER_RIGHT = 2;

    private int index;
    private int iconResId;
    private int score;
    private String name;

    public CompetitionDriver(int iconResId, String name, int index) {
        this.iconResId = iconResId;
        this.name = name;
        this.index = index;
        generateScore(0);
    }

    public int getScore() {
        return score;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    /**
     * Other drivers keep their current score when elapsedMin is true and get a new random score
     * otherwise.
     */
    public void updateScore(int newScore, boolean elapsedMin) {
        if (index == DRIVER_ME) {
            score = newScore;
        }
        else {
            if (!elapsedMin) {
                generateScore(newScore);
            }
        }
    }

    /**
     * With newScore 0, the left driver gets 30 to 70 and the others get 30 to 90. Otherwise a
     * newScore of 90 gives 50 to 100, 70 gives 50 to 90 and 10 gives 11 to 40, each then capped at
     * 100.
     */
    private void generateScore(int newScore) {

        if (index == DRIVER_ME) {
            score = newScore;
        }
        else {
            Random rand = new Random();
            int tmpScore;
            if (newScore == 0) {
                if (index == DRIVER_LEFT) {
                    tmpScore = 30 + rand.nextInt(41);
                }
                else {
                    tmpScore = 30 + rand.nextInt(61);
                }
            }
            else {
                if (newScore >= 80) {
                    tmpScore = (newScore - 40) + rand.nextInt(51);
                }
                else if ((newScore >= 60) && (newScore < 80)) {
                    tmpScore = (newScore - 20) + rand.nextInt(41);
                }
                else {
                    tmpScore = newScore + 1 + rand.nextInt(30);
                }
            }

            score = Math.min(100, tmpScore);
        }
    }
}
