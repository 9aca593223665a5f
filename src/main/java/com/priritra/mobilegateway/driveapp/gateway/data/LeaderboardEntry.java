package com.priritra.mobilegateway.driveapp.gateway.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.google.gson.annotations.SerializedName;

/**
 * leaderboard entry
 */
public class LeaderboardEntry {

    @SerializedName(value = "driver_rank")
    private int driverRank;
    @SerializedName(value = "screen_name")
    private String screenName;
    /**
     * Used as the base name of the avatar file "<id>.png" in the data store.
     */
    @SerializedName(value = "avatarID")
    private String avatarId;

    public int getDriverRank() {
        return driverRank;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * Falls back to the default avatar "0". Returns null when neither file decodes.
     */
    public Bitmap loadAvatar(Context context) {
        Bitmap avatar;
        String avatarFileName;

        // A null avatarId is looked up as "null.png", fails, and takes the fallback.
        if (hasAvatarFile(avatarId)) {
            avatarFileName = avatarId;
        }
        else {
            // then lookup the default avatar(index 0)
            avatarFileName = hasAvatarFile("0") ? "0" : null;
        }

        avatar = null;
        if (avatarFileName != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inScreenDensity = context.getResources().getDisplayMetrics().densityDpi;
            // Avatar files are treated as 240 dpi artwork.
            opts.inDensity = 240;
            avatar = BitmapFactory.decodeFile(AppServices.getDataStore().getString(avatarFileName + ".png"), opts);
        }

        return avatar;
    }

    /**
     * The file must exist and decode to a positive width and height. An unreadable file counts as
     * missing, so the fallback applies.
     */
    private boolean hasAvatarFile(String id) {
        String avatarFileName = id + ".png";

        boolean exists = AppServices.getDataStore().getBooleanPref(avatarFileName, false);

        if (exists) {
            // only read the image size to check the file is a decodable image
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(AppServices.getDataStore().getString(avatarFileName), opts);
            if ((opts.outWidth <= 0) || (opts.outHeight <= 0)) {
                exists = false;
            }
        }

        return exists;
    }

}
