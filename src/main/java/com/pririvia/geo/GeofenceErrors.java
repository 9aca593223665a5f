/*
 * Maps a Play Services ConnectionResult error code to a message from the app's string resources,
 * with a fallback message for any code not listed. RecTrIntentService uses it to turn geofencing
 * error codes into text for its broadcast.
 */
package com.pririvia.geo;

import android.content.Context;
import android.content.res.Resources;

import com.pririvia.ResourceIds;
import com.google.android.gms.common.ConnectionResult;

public final class GeofenceErrors
{
    /**
     * Stateless: the Context only gives access to Resources, so the text follows that context's
     * locale configuration.
     */
    public static String getErrorMessage(Context context, int errorCode)
    {
        Resources mResources = context.getResources();

        // Each listed ConnectionResult constant has its own resource string; the switch returns
        // directly, so no case can fall through to the next.
        switch (errorCode)
        {
            case ConnectionResult.SERVICE_MISSING:
                return mResources.getString(ResourceIds.StringIds.connection_error_missing);
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return mResources.getString(ResourceIds.StringIds.connection_error_outdated);
            case ConnectionResult.SERVICE_DISABLED:
                return mResources.getString(ResourceIds.StringIds.connection_error_disabled);
            case ConnectionResult.SIGN_IN_REQUIRED:
                return mResources.getString(ResourceIds.StringIds.connection_error_sign_in_required);
            case ConnectionResult.INVALID_ACCOUNT:
                return mResources.getString(ResourceIds.StringIds.connection_error_invalid_account);
            case ConnectionResult.RESOLUTION_REQUIRED:
                return mResources.getString(ResourceIds.StringIds.connection_error_needs_resolution);
            case ConnectionResult.NETWORK_ERROR:
                return mResources.getString(ResourceIds.StringIds.connection_error_network);
            case ConnectionResult.INTERNAL_ERROR:
                return mResources.getString(ResourceIds.StringIds.connection_error_internal);
            case ConnectionResult.SERVICE_INVALID:
                return mResources.getString(ResourceIds.StringIds.connection_error_invalid);
            case ConnectionResult.DEVELOPER_ERROR:
                return mResources.getString(ResourceIds.StringIds.connection_error_misconfigured);
            case ConnectionResult.LICENSE_CHECK_FAILED:
                return mResources.getString(ResourceIds.StringIds.connection_error_license_check_failed);
            // Any other code, including SUCCESS or a code newer than this list, gets the
            // unknown-error message.
            default:
                return mResources.getString(ResourceIds.StringIds.connection_error_unknown);
        }
    }
}
