/*
 * Shows the terms page in a WebView, under an opaque themed top bar with the logo icon and a back
 * button handled by TermsCloseListener. When the device is online the WebView loads normally.
 * Offline it reads only from its cache, so it can show a page only if that page was loaded
 * earlier.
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

public class TermsActivity extends SlidingMenuActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_terms);

    RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topbar);
    topBar.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorBG() + 0xff000000);

    WebView webView = (WebView) findViewById(R.id.webView);
    if (NetworkUtils.isConnected(this)) {
      webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    } else {
      webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
    }

    // setLayerType exists only from Honeycomb on, so older versions skip the call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    // The same terms URL key is used for the wizard's terms page.
    webView.loadUrl(CoreApiHolder.getCoreApi().getUrl(UICoreAPI.UrlType.terms_url));

    Button backButton = (Button) findViewById(R.id.back_button);
    backButton.setOnClickListener(new TermsCloseListener(this));

    // The back button is styled with the transparent colour.
    ButtonStyler.applyStyle(backButton, getResources().getColor(R.color.transparent), this);

    ImageView icon = (ImageView) findViewById(R.id.icon);
    icon.setImageBitmap(CoreApiHolder.getCoreApi().getLogoIcon(this));

  }

}
