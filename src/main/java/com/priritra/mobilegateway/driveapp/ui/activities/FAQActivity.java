/*
 * Shows the FAQ web page in a WebView with a themed top bar, a back button, the logo icon and a
 * tappable bottom bar. It reads the URL, theme and logo from the core API held by CoreApiHolder.
 * It hands the back button and the bottom bar to separate listeners.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.pririvia.io.network.NetworkUtils;

public class FAQActivity extends SlidingMenuActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The top bar colour is the theme background with its alpha byte lowered by one; for
        // example, 0xFF112233 becomes 0xFE112233.
        setContentView( R.layout.faq );

        ((RelativeLayout)findViewById(R.id.topbar)).setBackgroundColor(CoreApiHolder.
                getCoreApi().getColorTheme().getColorBG()-0x01000000);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);

        // Offline, the WebView reads only from its cache, so the FAQ shows only if it was loaded
        // once before.
        if (NetworkUtils.isNetworkAvailable(this) )
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);

        // The version guard keeps setLayerType, which first appeared in API 11, off older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.loadUrl(CoreApiHolder.getCoreApi().getUrl(UICoreAPI.UrlType.faq_url));

        Button backButton = (Button)findViewById(R.id.back_button);
        backButton.setOnClickListener(
                new FAQCloseListener(this));
        ButtonStyler.applyStyle(backButton, getResources().getColor(R.color.transparent), this);

        ImageView iconImage = (ImageView)findViewById(R.id.icon);
        iconImage.setImageBitmap(CoreApiHolder.getCoreApi().getLogoIcon(this));

        // A tap anywhere on the bottom bar goes to FAQConfirmListener, which is separate from the
        // back button's FAQCloseListener.
        LinearLayout bottombar = (LinearLayout) findViewById( R.id.bottom_bar );
        bottombar.setOnClickListener(new FAQConfirmListener(this));

    }
}
