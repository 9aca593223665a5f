/*
 * Holds driving-event detection and scoring parameters as Gson-mapped string maps and turns them
 * into numbers only when a getter is called. The no-argument constructor fills every map with
 * defaults, and Gson runs that constructor before copying JSON in. So a top-level JSON key that is
 * absent keeps its default, while a key that is present replaces the whole object or map beneath
 * it. Each getter reads one key from coreModules or scoring and parses it through lookupInt,
 * lookupFloat or parseFloatList, which turn a missing key or malformed text into 0 instead of
 * throwing. Nothing is cached, so every call parses the stored text again.
 */
package com.pririvia.app.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration model for driving event detection and scoring parameters.
 * Deserialized from JSON.
 */
public class DrivingConfig {

    /**
     * When JSON supplies "coreModulesInit", Gson builds a fresh CoreModuleConfig whose maps stay
     * null for any of GPS, Gyro or Accel the JSON leaves out. A replacement object must therefore
     * carry all three maps, because every core-module getter calls get on its map without a null
     * check.
     */
    @com.google.gson.annotations.SerializedName("coreModulesInit")
    private CoreModuleConfig coreModules;

    /**
     * The same replacement rule applies here: a JSON "scoring" object must include both weights
     * and scoreFunctions, since the weight and table getters read both maps directly.
     */
    @com.google.gson.annotations.SerializedName("scoring")
    private ScoringConfig scoring;

    /**
     * Plain string tag with default "1"; nothing here parses it, so any text from the JSON is kept
     * as is.
     */
    @com.google.gson.annotations.SerializedName("algoParamVersion")
    private String algoVersion;

    /**
     * Maps a sensor name to a rate kept as text, so any reader has to parse the value itself.
     */
    @com.google.gson.annotations.SerializedName("sensorRates")
    private Map<String, String> sensorRates;

    /**
     * Maps an event name to an array of threshold strings. The defaults give three per entry in
     * ascending order, but Gson accepts arrays of any length from JSON.
     */
    @com.google.gson.annotations.SerializedName("severityThresholds")
    private Map<String, String[]> severityThresholds;

    /** Canonical class name */
    public static final String className = DrivingConfig.class.getCanonicalName();

    /**
     * Constructor — sets default configuration values.
     */
    public DrivingConfig() {
        // Nested maps are never merged with these defaults. For example, JSON carrying
        // "sensorRates":{"Accel":"50"} replaces this whole map, so the Gyro entry disappears
        // rather than keeping "30".
        this.algoVersion = "1";

        // Sensor rates
        this.sensorRates = new HashMap<>(2);
        this.sensorRates.put("Accel", "30");
        this.sensorRates.put("Gyro", "30");

        // Severity thresholds
        this.severityThresholds = new HashMap<>(4);
        // Each row gets its own new array even where the contents match, so changing an element of
        // one entry's array leaves the other entries unchanged.
        this.severityThresholds.put("Accel", new String[]{"0.2", "0.4", "0.45"});
        this.severityThresholds.put("Brake", new String[]{"0.2", "0.4", "0.45"});
        this.severityThresholds.put("Corner", new String[]{"0.2", "0.4", "0.45"});
        this.severityThresholds.put("ExSpeed", new String[]{"75", "85", "90"});

        // GPS core module parameters
        this.coreModules = new CoreModuleConfig();
        // The GPS map holds whole-number strings read through lookupInt. Integer.parseInt accepts
        // the leading minus in "-5", but a decimal such as "70.5" supplied by JSON fails and the
        // getter returns 0.
        this.coreModules.gpsParams = new HashMap<>(7);
        this.coreModules.gpsParams.put("fExSpdGpsTreshInMphs", "70");
        this.coreModules.gpsParams.put("fAccCandGpsTresh", "5");
        this.coreModules.gpsParams.put("fBrkCandGpsTresh", "-5");
        this.coreModules.gpsParams.put("fMinAngle", "60");
        this.coreModules.gpsParams.put("fLegDistanceM", "50");
        this.coreModules.gpsParams.put("nMaxValidGPSAccuracy", "50");
        this.coreModules.gpsParams.put("nMinSpeedForLegDistCalcMPH", "3");

        // Gyro core module parameters
        this.coreModules.gyroParams = new HashMap<>(3);
        // These are read through lookupInt like the GPS values. "2000" becomes 2000, but text with
        // surrounding spaces, such as " 2000", fails Integer.parseInt and yields 0.
        this.coreModules.gyroParams.put("fMinAngleDeg", "70");
        this.coreModules.gyroParams.put("fMaxnAngleDeg", "120");
        this.coreModules.gyroParams.put("nnDeltaAngleDurMsec", "2000");

        // Accelerometer core module parameters
        this.coreModules.accelParams = new HashMap<>(3);
        // Both fractional thresholds go through lookupFloat, so "0.25" gives 0.25f, whereas
        // lookupInt would reject it and return 0. The whole-millisecond gap below them goes
        // through lookupInt.
        this.coreModules.accelParams.put("fAccTreshInG", "0.25");
        this.coreModules.accelParams.put("fBrkTreshInG", "0.25");
        this.coreModules.accelParams.put("nnMinTimeBetweenEventsMsec", "5000");

        // Scoring module parameters
        this.scoring = new ScoringConfig();
        // There are five weights in each of three groups: highway safety, city safety and gas. The
        // defaults in each group add up to 1.0; for example, highway is 0.15 + 0.15 + 0.0 + 0.7 +
        // 0 and gas is 0.2 + 0 + 0 + 0.3 + 0.5. Nothing in this class checks that a JSON
        // replacement keeps that total.
        this.scoring.weights = new HashMap<>(15);
        this.scoring.weights.put("accScoreSafetyWeightHighway", "0.15");
        this.scoring.weights.put("brkScoreSafetyWeightHighway", "0.15");
        this.scoring.weights.put("crnScoreSafetyWeightHighway", "0.0");
        this.scoring.weights.put("exSpeedScoreSafetyWeightHighway", "0.7");
        // Whole-number text such as "0" still parses through lookupFloat, giving 0.0f.
        this.scoring.weights.put("lowSpeedScoreSafetyWeightHighway", "0");
        this.scoring.weights.put("accScoreSafetyWeightCity", "0.3");
        this.scoring.weights.put("brkScoreSafetyWeightCity", "0.3");
        this.scoring.weights.put("crnScoreSafetyWeightCity", "0.2");
        this.scoring.weights.put("exSpeedScoreSafetyWeightCity", "0.2");
        this.scoring.weights.put("lowSpeedScoreSafetyWeightCity", "0");
        this.scoring.weights.put("accScoreGasWeight", "0.2");
        this.scoring.weights.put("brkScoreGasWeight", "0");
        this.scoring.weights.put("crnScoreGasWeight", "0");
        this.scoring.weights.put("exSpeedScoreGasWeight", "0.3");
        this.scoring.weights.put("lowSpeedScoreGasWeight", "0.5");

        // Scoring function lookup tables
        this.scoring.scoreFunctions = new HashMap<>(10);
        // Each table is a single comma-separated string per key. It stays unparsed until a table
        // getter passes it to parseFloatList, which builds a new float array from it on every
        // call.
        this.scoring.scoreFunctions.put("accScoreHiwayTable",
                "180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,180.171,9.009,8.922,8.835,8.748,8.662,8.575,8.488,8.401,8.315,8.228,8.168,8.108,8.048,7.988,7.928,7.867,7.807,7.747,7.687,7.627,7.560,7.494,7.427,7.360,7.294,7.227,7.160,7.093,7.027,6.941,6.855,6.769,6.683,6.598,6.512,6.426,6.306,6.186,6.066,5.946,5.826,5.675,5.525,5.375,5.225,5.025,4.825,4.624,4.424,4.224,4.024,3.724,3.423,3.123,2.823,2.522,2.222,1.622,1.441,1.261,1.171,1.081,0.991,0.901,0.811,0.721,0.631,0.541,0.480,0.420,0.360,0.324,0.288,0.252,0.216,0.180,0.162,0.144,0.126,0.108,0.090,0.072,0.054,0.036,0.018,0.000");
        this.scoring.scoreFunctions.put("brkScoreHiwayTable",
                "225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,225.250,10.887,10.812,10.737,10.662,10.587,10.512,10.437,10.362,10.286,10.203,10.120,10.036,9.953,9.869,9.786,9.702,9.619,9.536,9.452,9.369,9.285,9.202,9.118,9.035,8.952,8.868,8.785,8.678,8.570,8.463,8.356,8.248,8.141,8.034,7.846,7.659,7.471,7.283,7.133,6.983,6.833,6.682,6.532,6.282,6.032,5.781,5.406,5.031,4.655,4.280,3.904,3.529,3.154,2.778,2.027,1.802,1.577,1.352,1.239,1.126,1.014,0.901,0.826,0.751,0.676,0.601,0.526,0.451,0.394,0.338,0.282,0.225,0.209,0.193,0.177,0.161,0.145,0.129,0.113,0.097,0.080,0.064,0.048,0.032,0.016,0.000");
        this.scoring.scoreFunctions.put("crnScoreHiwayTable",
                "1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,90.883,83.006,82.456,81.905,81.354,80.803,80.252,79.702,79.151,78.600,78.049,77.498,76.948,76.274,75.601,74.928,74.255,73.581,72.908,72.235,71.562,70.889,70.215,69.542,68.869,68.196,67.523,66.849,66.176,65.503,64.830,63.618,62.406,61.194,59.983,58.771,57.256,55.742,54.227,52.712,51.197,49.683,48.168,46.653,43.624,40.594,38.575,36.555,34.536,31.506,28.477,25.447,22.418,19.388,16.359,14.541,12.724,10.906,10.300,9.694,9.088,8.179,7.271,6.362,5.453,4.999,4.544,4.090,3.635,3.272,2.908,2.545,2.181,1.818,0.909,0.000");
        this.scoring.scoreFunctions.put("exSpeedScoreHiwayTable",
                "300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,5.142,5.053,4.964,4.875,4.786,4.697,4.662,4.628,4.594,4.560,4.525,4.491,4.457,4.422,4.388,4.354,4.320,4.285,4.251,4.217,4.183,4.148,4.114,4.080,4.045,4.011,3.968,3.925,3.883,3.840,3.797,3.754,3.711,3.668,3.583,3.497,3.411,3.325,3.257,3.188,3.120,3.051,2.983,2.868,2.754,2.640,2.468,2.297,2.183,2.068,1.954,1.783,1.611,1.440,1.268,0.926,0.874,0.823,0.720,0.617,0.566,0.514,0.463,0.411,0.377,0.343,0.309,0.274,0.240,0.206,0.185,0.165,0.144,0.123,0.103,0.086,0.069,0.051,0.034,0.017,0.000");
        this.scoring.scoreFunctions.put("lowSpeedScoreHiwayTable",
                "2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,2056.490,102.825,101.042,99.260,97.478,95.695,93.913,93.228,92.542,91.857,91.171,90.486,89.800,89.115,88.429,87.744,87.058,86.373,85.687,85.002,84.316,83.631,82.945,82.260,81.574,80.889,80.203,79.346,78.489,77.632,76.776,75.919,75.062,74.205,73.348,71.634,69.921,68.207,66.493,65.122,63.751,62.380,61.009,59.638,57.353,55.068,52.783,49.356,45.928,43.643,41.358,39.073,35.646,32.218,28.791,25.363,18.508,17.480,16.452,14.395,12.339,11.311,10.282,9.254,8.226,7.540,6.855,6.169,5.484,4.798,4.113,3.702,3.290,2.879,2.468,2.056,1.714,1.371,1.028,0.685,0.343,0.000");
        this.scoring.scoreFunctions.put("accScoreCityTable",
                "200.190,200.190,200.190,200.190,200.190,200.190,200.190,200.190,200.190,12.757,12.034,11.311,10.732,10.299,10.009,9.913,9.817,9.720,9.624,9.528,9.431,9.335,9.238,9.142,9.075,9.009,8.942,8.875,8.808,8.742,8.675,8.608,8.541,8.475,8.401,8.326,8.252,8.178,8.104,8.030,7.956,7.882,7.807,7.712,7.617,7.521,7.426,7.331,7.235,7.140,7.007,6.873,6.740,6.606,6.473,6.306,6.139,5.972,5.805,5.583,5.361,5.138,4.916,4.693,4.471,4.137,3.804,3.470,3.136,2.803,2.469,1.802,1.602,1.401,1.301,1.201,1.101,1.001,0.901,0.801,0.701,0.601,0.534,0.467,0.400,0.360,0.320,0.280,0.240,0.200,0.180,0.160,0.140,0.120,0.100,0.080,0.060,0.040,0.020,0.000");
        this.scoring.scoreFunctions.put("brkScoreCityTable",
                "250.278,250.278,250.278,250.278,250.278,250.278,250.278,250.278,250.278,12.514,12.430,12.347,12.264,12.180,12.097,12.013,11.930,11.847,11.763,11.680,11.596,11.513,11.429,11.337,11.244,11.151,11.059,10.966,10.873,10.781,10.688,10.595,10.502,10.410,10.317,10.224,10.132,10.039,9.946,9.854,9.761,9.642,9.522,9.403,9.284,9.165,9.046,8.927,8.718,8.509,8.301,8.092,7.925,7.759,7.592,7.425,7.258,6.980,6.702,6.424,6.007,5.590,5.172,4.755,4.338,3.921,3.504,3.087,2.253,2.002,1.752,1.502,1.377,1.251,1.126,1.001,0.918,0.834,0.751,0.667,0.584,0.501,0.438,0.375,0.313,0.250,0.232,0.215,0.197,0.179,0.161,0.143,0.125,0.107,0.089,0.072,0.054,0.036,0.018,0.000");
        this.scoring.scoreFunctions.put("crnScoreCityTable",
                "1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,1817.658,96.700,95.638,94.300,93.000,91.130,90.883,83.006,82.456,81.905,81.354,80.803,80.252,79.702,79.151,78.600,78.049,77.498,76.948,76.274,75.601,74.928,74.255,73.581,72.908,72.235,71.562,70.889,70.215,69.542,68.869,68.196,67.523,66.849,66.176,65.503,64.830,63.618,62.406,61.194,59.983,58.771,57.256,55.742,54.227,52.712,51.197,49.683,48.168,46.653,43.624,40.594,38.575,36.555,34.536,31.506,28.477,25.447,22.418,19.388,16.359,14.541,12.724,10.906,10.300,9.694,9.088,8.179,7.271,6.362,5.453,4.999,4.544,4.090,3.635,3.272,2.908,2.545,2.181,1.818,0.909,0.000");
        this.scoring.scoreFunctions.put("exSpeedScoreCityTable",
                "300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,300.000,6.346,6.061,5.793,5.544,5.321,5.142,5.053,4.964,4.875,4.786,4.697,4.662,4.628,4.594,4.560,4.525,4.491,4.457,4.422,4.388,4.354,4.320,4.285,4.251,4.217,4.183,4.148,4.114,4.080,4.045,4.011,3.968,3.925,3.883,3.840,3.797,3.754,3.711,3.668,3.583,3.497,3.411,3.325,3.257,3.188,3.120,3.051,2.983,2.868,2.754,2.640,2.468,2.297,2.183,2.068,1.954,1.783,1.611,1.440,1.268,0.926,0.874,0.823,0.720,0.617,0.566,0.514,0.463,0.411,0.377,0.343,0.309,0.274,0.240,0.206,0.185,0.165,0.144,0.123,0.103,0.086,0.069,0.051,0.034,0.017,0.000");
        this.scoring.scoreFunctions.put("lowSpeedScoreCityTable",
                "2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,2089.314,104.466,102.655,100.844,99.033,97.223,95.412,94.716,94.019,93.323,92.626,91.930,91.233,90.537,89.840,89.144,88.448,87.751,87.055,86.358,85.662,84.965,84.269,83.573,82.876,82.180,81.483,80.613,79.742,78.872,78.001,77.130,76.260,75.389,74.519,72.778,71.037,69.296,67.554,66.162,64.769,63.376,61.983,60.590,58.269,55.947,53.626,50.144,46.661,44.340,42.018,39.697,36.215,32.733,29.250,25.768,18.804,17.759,16.715,14.625,12.536,11.491,10.447,9.402,8.357,7.661,6.964,6.268,5.572,4.875,4.179,3.761,3.343,2.925,2.507,2.089,1.741,1.393,1.045,0.696,0.348,0.000");
    }

    /** @return GPS speed threshold for excessive speed events (mph) */
    public int getExSpeedGpsThreshold() {
        // Returns 0 both when the key is absent and when its text is not a plain integer, so a
        // caller cannot tell a stored zero from a bad value.
        return lookupInt(this.coreModules.gpsParams, "fExSpdGpsTreshInMphs");
    }

    /** @return GPS candidate threshold for acceleration check */
    public int getAccCandGpsThreshold() {
        return lookupInt(this.coreModules.gpsParams, "fAccCandGpsTresh");
    }

    /** @return GPS candidate threshold for brake check */
    public int getBrakeCandGpsThreshold() {
        // Negative by default: lookupInt turns "-5" into -5 without special handling.
        return lookupInt(this.coreModules.gpsParams, "fBrkCandGpsTresh");
    }

    /** @return minimum GPS angle */
    public int getMinAngle() {
        return lookupInt(this.coreModules.gpsParams, "fMinAngle");
    }

    /** @return leg distance (meters) */
    public int getLegDistanceMeters() {
        return lookupInt(this.coreModules.gpsParams, "fLegDistanceM");
    }

    /** @return maximum valid GPS accuracy */
    public int getMaxValidGpsAccuracy() {
        return lookupInt(this.coreModules.gpsParams, "nMaxValidGPSAccuracy");
    }

    /** @return minimum speed for leg distance calculation (mph) */
    public int getMinSpeedForLegDistCalc() {
        return lookupInt(this.coreModules.gpsParams, "nMinSpeedForLegDistCalcMPH");
    }

    /** @return minimum gyro angle (degrees) */
    public int getMinAngleDeg() {
        return lookupInt(this.coreModules.gyroParams, "fMinAngleDeg");
    }

    /** @return maximum gyro angle (degrees) */
    public int getMaxAngleDeg() {
        return lookupInt(this.coreModules.gyroParams, "fMaxnAngleDeg");
    }

    /** @return gyro angle delta duration (milliseconds) */
    public int getDeltaAngleDurationMsec() {
        return lookupInt(this.coreModules.gyroParams, "nnDeltaAngleDurMsec");
    }

    /** @return acceleration event threshold (g-force) */
    public float getAccThresholdG() {
        // Uses the float path, so the default "0.25" comes back as 0.25f.
        return lookupFloat(this.coreModules.accelParams, "fAccTreshInG");
    }

    /** @return braking event threshold (g-force) */
    public float getBrakeThresholdG() {
        return lookupFloat(this.coreModules.accelParams, "fBrkTreshInG");
    }

    /** @return minimum time between accelerometer events (milliseconds) */
    public int getMinTimeBetweenEventsMsec() {
        return lookupInt(this.coreModules.accelParams, "nnMinTimeBetweenEventsMsec");
    }

    // Scoring weight getters
    public float getAccScoreSafetyWeightHighway() { return lookupFloat(this.scoring.weights, "accScoreSafetyWeightHighway"); }
    /**
     * Every weight getter reads the same weights map, and a missing key yields 0.0f rather than an
     * error.
     */
    public float getBrkScoreSafetyWeightHighway() { return lookupFloat(this.scoring.weights, "brkScoreSafetyWeightHighway"); }
    public float getCrnScoreSafetyWeightHighway() { return lookupFloat(this.scoring.weights, "crnScoreSafetyWeightHighway"); }
    public float getExSpeedScoreSafetyWeightHighway() { return lookupFloat(this.scoring.weights, "exSpeedScoreSafetyWeightHighway"); }
    public float getLowSpeedScoreSafetyWeightHighway() { return lookupFloat(this.scoring.weights, "lowSpeedScoreSafetyWeightHighway"); }
    public float getAccScoreSafetyWeightCity() { return lookupFloat(this.scoring.weights, "accScoreSafetyWeightCity"); }
    public float getBrkScoreSafetyWeightCity() { return lookupFloat(this.scoring.weights, "brkScoreSafetyWeightCity"); }
    public float getCrnScoreSafetyWeightCity() { return lookupFloat(this.scoring.weights, "crnScoreSafetyWeightCity"); }
    public float getExSpeedScoreSafetyWeightCity() { return lookupFloat(this.scoring.weights, "exSpeedScoreSafetyWeightCity"); }
    public float getLowSpeedScoreSafetyWeightCity() { return lookupFloat(this.scoring.weights, "lowSpeedScoreSafetyWeightCity"); }
    public float getAccScoreGasWeight() { return lookupFloat(this.scoring.weights, "accScoreGasWeight"); }
    public float getBrkScoreGasWeight() { return lookupFloat(this.scoring.weights, "brkScoreGasWeight"); }
    public float getCrnScoreGasWeight() { return lookupFloat(this.scoring.weights, "crnScoreGasWeight"); }
    public float getExSpeedScoreGasWeight() { return lookupFloat(this.scoring.weights, "exSpeedScoreGasWeight"); }
    public float getLowSpeedScoreGasWeight() { return lookupFloat(this.scoring.weights, "lowSpeedScoreGasWeight"); }

    // Scoring lookup table getters
    public float[] getAccScoreHiwayTable() { return parseFloatList(this.scoring.scoreFunctions, "accScoreHiwayTable"); }
    /**
     * Each table getter splits and parses its string again and returns a new array, so a caller
     * may change that array without touching the stored config. A missing key gives an empty
     * array.
     */
    public float[] getBrkScoreHiwayTable() { return parseFloatList(this.scoring.scoreFunctions, "brkScoreHiwayTable"); }
    public float[] getCrnScoreHiwayTable() { return parseFloatList(this.scoring.scoreFunctions, "crnScoreHiwayTable"); }
    public float[] getExSpeedScoreHiwayTable() { return parseFloatList(this.scoring.scoreFunctions, "exSpeedScoreHiwayTable"); }
    public float[] getLowSpeedScoreHiwayTable() { return parseFloatList(this.scoring.scoreFunctions, "lowSpeedScoreHiwayTable"); }
    public float[] getAccScoreCityTable() { return parseFloatList(this.scoring.scoreFunctions, "accScoreCityTable"); }
    public float[] getBrkScoreCityTable() { return parseFloatList(this.scoring.scoreFunctions, "brkScoreCityTable"); }
    public float[] getCrnScoreCityTable() { return parseFloatList(this.scoring.scoreFunctions, "crnScoreCityTable"); }
    public float[] getExSpeedScoreCityTable() { return parseFloatList(this.scoring.scoreFunctions, "exSpeedScoreCityTable"); }
    public float[] getLowSpeedScoreCityTable() { return parseFloatList(this.scoring.scoreFunctions, "lowSpeedScoreCityTable"); }

    /**
     * Parses a comma-separated string of floats into a float array.
     *
     * @param map the configuration map
     * @param key the key to look up
     * @return parsed float array, or empty array if not found
     */
    public float[] parseFloatList(Map<String, String> map, String key) {
        // Requires a non-null map; an absent key is allowed and takes the empty-array branch.
        String value = map.get(key);
        float[] result;

        if (value != null) {
            // String.split drops trailing empty pieces, so "1,2," gives two slots. An empty string
            // gives a single empty piece, which fails to parse and produces {0.0f}.
            String[] parts = value.split(",");
            result = new float[parts.length];

            for (int i = 0; i < parts.length; i++) {
                try {
                    // A bad piece leaves its slot at the array default of 0.0f and the loop
                    // continues. For example, "1.5,x,2" becomes {1.5f, 0.0f, 2.0f}, so every later
                    // value stays at its own index.
                    result[i] = Float.parseFloat(parts[i]);
                } catch (NumberFormatException e) {
                    // Malformed values stay 0
                }
            }
        } else {
            // An absent key yields a zero-length array rather than null, so callers can read its
            // length without a null check.
            result = new float[0];
        }

        return result;
    }

    /**
     * Safely looks up an integer value from the map.
     *
     * @param map source map
     * @param key key to look up
     * @return integer value, or 0 if not found or unparseable
     */
    private int lookupInt(Map<String, String> map, String key) {
        // Like parseFloatList, this assumes the map itself is non-null; only the key may be
        // missing.
        String value = map.get(key);
        // 0 is both the starting value and the fallback, so callers see the same result for a
        // missing key, unparseable text and a stored "0".
        int result = 0;

        if (value != null) {
            try {
                // Integer.parseInt rejects decimals, surrounding spaces and values outside int
                // range, such as "3000000000"; each of these leaves result at 0.
                result = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // Default to 0
            }
        }

        return result;
    }

    /**
     * Safely looks up a float value from the map.
     *
     * @param map source map
     * @param key key to look up
     * @return float value, or 0.0f if not found or unparseable
     */
    private float lookupFloat(Map<String, String> map, String key) {
        String value = map.get(key);
        float result = 0.0f;

        if (value != null) {
            try {
                // Float.parseFloat ignores surrounding whitespace and accepts forms such as
                // "1e-3". Any text it rejects leaves the result at 0.0f.
                result = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                // Default to 0
            }
        }

        return result;
    }

    /**
     * Configuration for core detection modules (GPS, Gyro, Accelerometer).
     */
    public static class CoreModuleConfig {
        /**
         * Gson sets these private fields by reflection, and the enclosing DrivingConfig reads them
         * directly, which Java allows for members of a nested class.
         */
        @com.google.gson.annotations.SerializedName("GPS")
        private Map<String, String> gpsParams;

        @com.google.gson.annotations.SerializedName("Gyro")
        private Map<String, String> gyroParams;

        @com.google.gson.annotations.SerializedName("Accel")
        private Map<String, String> accelParams;
    }

    /**
     * Configuration for the scoring module.
     */
    public static class ScoringConfig {
        /**
         * Holds single-number strings that the weight getters read through lookupFloat.
         */
        @com.google.gson.annotations.SerializedName("weights")
        private Map<String, String> weights;

        /**
         * Holds the comma-separated table strings that the table getters pass to parseFloatList.
         */
        @com.google.gson.annotations.SerializedName("scoreFunctions")
        private Map<String, String> scoreFunctions;
    }
}
