package com.priritra.mobilegateway.driveapp.ui.home;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pririvia.io.network.NetworkUtils;

/**
 * Shows one WebView. The URL last requested is held and loaded again in each new view, also
 * when it was requested before the view existed.
 */
public class WebPageFragment extends Fragment {

	private String pendingUrl;
	private WebView webView;

	public WebPageFragment() {
		// Retained across activity recreation, so pendingUrl is kept.
		setRetainInstance(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		webView = null;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("WebView Created");
		webView = new WebView(inflater.getContext());
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if(pendingUrl != null) {
			// When offline, only cached content is loaded, so a cached page can still show.
			if (NetworkUtils.isConnected(getActivity())) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			}
			webView.loadUrl(pendingUrl);
		}

		return webView;
	}

	public void loadPage(String url) {
		System.out.println("Web load");
		if(webView != null) {
			webView.loadUrl(url);
		}
		// A later view (onCreateView) loads this again. Only the last URL is kept.
		pendingUrl = url;
	}

}
