/*
 * Shows a help web page as a popup, and its close button dismisses the popup through
 * LoginTroubleDismissListener. The reference passed in is stored both in a field and in the
 * arguments under "url". onCreateView prefers the arguments, so a dialog that Android recreates
 * through the empty constructor still loads the same page. CoreApi turns the reference into the
 * address the WebView loads.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.ui.activities.TypefaceCache;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;

/**
 * Popup that shows the login-help web page for the reference given to the constructor, resolved
 * through CoreApi.getUrl, with an underlined close link.
 */
public class LoginTroubleDialog extends DialogFragment{
	
	private LayoutInflater inflater;
	private String loginRef;
	
	/**
	 * Used by Android when it restores the dialog; the reference then comes from the arguments.
	 */
	public LoginTroubleDialog(){
	}

	public LoginTroubleDialog(String loginRef){
		this.loginRef = loginRef;
		Bundle args = new Bundle();
		args.putString("url", loginRef);
		setArguments(args);
	}

	@Override   
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){   
		View view = inflater.inflate(R.layout.login_trouble, container, false);
		// The arguments win over the field; with the empty constructor and no arguments, loginRef
		// stays null and is passed to getUrl unchanged.
		loginRef = getArguments() != null ? getArguments().getString("url") : loginRef;
		// The transparent window background lets only the layout's own background show.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		this.inflater = inflater;

		Button close = (Button) view.findViewById(R.id.close_button);
		
		close.setOnClickListener(new LoginTroubleDismissListener(this));
		
		close.setTypeface(TypefaceCache.loadTypeface(inflater.getContext(), "fonts/BentonSansCond-RegIt.ttf"));
		// The span runs from index 0 to the full length, so the whole label is underlined; it is
		// applied to a copy of the text, which is then set back on the button.
		SpannableString content = new SpannableString(close.getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		close.setText(content);
		ButtonStyler.applyStyle(close, inflater.getContext().getResources().getColor(R.color.transparent), inflater.getContext());
		
		WebView webview = (WebView) view.findViewById(R.id.webView);
		// From API 11 (HONEYCOMB) on, the WebView draws with a software layer instead of a
		// hardware one.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webview.getSettings().setJavaScriptEnabled(true);
		// Overview mode combined with a wide viewport zooms the page out so that its full width
		// fits the view.
		webview.getSettings().setLoadWithOverviewMode(true);  
        webview.getSettings().setUseWideViewPort(true); 
        webview.loadUrl(CoreApiHolder.getCoreApi().getUrl(loginRef, getActivity().getApplicationContext()));

		return view;
	}
}
