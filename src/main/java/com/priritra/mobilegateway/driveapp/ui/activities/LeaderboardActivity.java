/*
 * Shows the leaderboard web page in a WebView under a themed top bar, with a back button and the
 * logo icon. Unlike the other web screens, it adds an inline error page into the WebView container
 * instead of reading the cache when offline. It also adds that page when the core API has no
 * leaderboard URL, and logs each case through ActivityLogger.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.pririvia.co.analytics.engine.ActivityLogger;
import com.pririvia.io.network.NetworkUtils;

public class LeaderboardActivity extends SlidingMenuActivity
{
    public static final String CLASS_NAME = LeaderboardActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.leaderboard );
        ((RelativeLayout)findViewById(R.id.topbar)).setBackgroundColor(CoreApiHolder
                .getCoreApi().getColorTheme().getColorBG()-0x01000000);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Offline, the cache mode is left as it is and the error page is added. The URL is still
        // loaded below when one exists.
        if (NetworkUtils.isNetworkAvailable(this) ) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else {
            showErrorPage();
        }

        String url = CoreApiHolder.getCoreApi().getUrl(UICoreAPI.UrlType.leaderboard);
        // TextUtils.isEmpty treats both null and "" as empty, and either one sends the screen to
        // the error page.
        if ( !TextUtils.isEmpty(url) )
        {
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "Driving ranking:loading url:" + url);
            webView.loadUrl(url);
        } else {
            ActivityLogger.getInstance().logEvent(ActivityLogger.EventType.debug, "leaderboard:no url");
            showErrorPage();
        }

        Button backButton = (Button)findViewById(R.id.back_button);
        backButton.setOnClickListener(
                new LeaderboardCloseListener(this));
        ButtonStyler.applyStyle(backButton, getResources().getColor(R.color.transparent), this);

        ImageView iconImage = (ImageView)findViewById(R.id.icon);
        iconImage.setImageBitmap(CoreApiHolder.getCoreApi().getLogoIcon(this));

    }

    /**
     * Each call inflates a new copy of page_cant and attaches it to webView_container. onCreate
     * can call this twice, once when offline and once when the URL is empty.
     */
    private void showErrorPage()
    {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout container = (RelativeLayout)findViewById(R.id.webView_container);
        inflater.inflate(R.layout.page_cant, container, true);
    }
}
