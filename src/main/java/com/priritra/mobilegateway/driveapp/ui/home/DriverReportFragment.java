package com.priritra.mobilegateway.driveapp.ui.home;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.api.UICoreAPI;
import com.priritra.mobilegateway.driveapp.gateway.data.TripRecord;
import com.pririvia.io.network.NetworkUtils;

/**
 * Shows the driver report web page when there are trips, and a placeholder when the trip history
 * is empty.
 */
public class DriverReportFragment extends Fragment {

	private View emptyView;

	public DriverReportFragment() {
		setRetainInstance(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View linearLayout = inflater.inflate(R.layout.driver_report, container, false);
		// With no trips, the second wrapper is hidden and the empty layout is added to the first
		// one.
		if(CoreApiHolder.getCoreApi().isTripHistoryEmpty()) {
			emptyView = inflater.inflate(R.layout.main_empty, container, false);
			TextView title = emptyView.findViewById(R.id.title);
			// Adding 0xFF000000 forces full alpha on the 24-bit theme colour.
			title.setTextColor(CoreApiHolder.getCoreApi().getColorTheme().getColorBG() + 0xFF000000);
			LinearLayout emptyWrapper1 = linearLayout.findViewById(R.id.report_wrapper_layout_1);
			View emptyWrapper2 = linearLayout.findViewById(R.id.report_wrapper_layout_2);
			emptyWrapper2.setVisibility(View.GONE);
			emptyWrapper1.addView(emptyView);
		} else {
			WebView webView = linearLayout.findViewById(R.id.webView);
			// setLayerType exists only from API 11. Software rendering is used for this WebView.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// When offline, the WebView loads only cached copies of the report.
			if (NetworkUtils.isConnected(getActivity())) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			} else {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			}
			webView.getSettings().setJavaScriptEnabled(true);
			// Overview mode zooms out so the page fits the view width.
			webView.getSettings().setLoadWithOverviewMode(true);

			webView.loadUrl(CoreApiHolder.getCoreApi().getUrl(UICoreAPI.UrlType.driver_report_url));

			TripRecord tripRecord = CoreApiHolder.getCoreApi().getCurrentTrip();
			// The tip is filled in only while a trip is current. Otherwise the layout's own
			// text stays.
			if (tripRecord != null) {
				TextView tipText = linearLayout.findViewById(R.id.report_tip);
				tipText.setText(tripRecord.getTip());
			}
		}
		return linearLayout;

	}
}
