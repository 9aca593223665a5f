package com.priritra.mobilegateway.driveapp.gateway.api;

/**
 * Constants for driveapp.
 */
public final class CoreConstants {

    /**
     * Static Data that defines Carrier Ids
     */
    public static final int CARRIER_DEFAULT_EMPTY_ID = 9999;
    public static final int CARRIER_NEWWAVE_ID = 1002;
    public static final int CARRIER_PYRAMID_ID = 1003;

    public enum TripsSortOrder {

        sortingTypeDate,
        sortingTypeRating,
        sortingTypeDistance
    }


}
