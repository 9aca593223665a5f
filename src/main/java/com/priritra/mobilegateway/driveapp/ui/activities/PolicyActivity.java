/*
 * Shows the privacy page in a WebView under a themed top bar, with a back button and the logo
 * icon. The URL, theme colour and logo come from the core API held by CoreApiHolder. The cache
 * mode follows the network state so that a cached copy can be shown offline.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.os.Build;
import android.os.Bundle;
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
import com.pririvia.io.network.NetworkUtils;

public class PolicyActivity extends SlidingMenuActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls. The top bar colour lowers the
        // theme's alpha byte by one, so 0xFF000080 becomes 0xFE000080.
        setContentView( R.layout.about_privacy );

        ((RelativeLayout)findViewById(R.id.topbar)).setBackgroundColor(CoreApiHolder
                .getCoreApi().getColorTheme().getColorBG()-0x01000000);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The software layer is requested only on API 11 and up, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Offline, the page comes only from the cache, so a first visit without a network shows
        // nothing.
        if (NetworkUtils.isNetworkAvailable(this) )
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);

        webView.loadUrl(CoreApiHolder.getCoreApi().
                getUrl(UICoreAPI.UrlType.privacy_url));

        Button backButton = (Button)findViewById(R.id.back_button);
        backButton.setOnClickListener(
                new PolicyCloseClickListener(this));
        ButtonStyler.applyStyle(backButton, getResources().getColor(R.color.transparent), this);

        ImageView iconImage = (ImageView)findViewById(R.id.icon);
        iconImage.setImageBitmap(CoreApiHolder.getCoreApi().getLogoIcon( this ));

    }
}
