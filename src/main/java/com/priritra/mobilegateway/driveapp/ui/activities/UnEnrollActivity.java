/*
 * Screen for leaving the program: it applies the theme colors and font to the header, buttons and
 * bottom bar, hands clicks to separate listener classes, and in handleResponse turns a server
 * status into a boolean result extra before closing.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;
import com.pririvia.io.network.light.request.BaseResponse;

public class UnEnrollActivity extends SlidingMenuActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unenroll);
		// Result code 9 is what the caller gets if the screen closes without handleResponse, which
		// replaces it with RESULT_OK.
		setResult(9);
		
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topbar);
		// Subtracting 0x1000000 drops the top alpha byte by one, so an alpha of 00 wraps to an
		// opaque FF.
		topBar.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorBG()-0x1000000);
		
		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new UnEnrollCloseListener(UnEnrollActivity.this));
		ButtonStyler.applyStyle(backButton, getResources().getColor(R.color.transparent), this);
		
		Button unenrollButton = (Button) findViewById(R.id.submit_button);
		unenrollButton.setOnClickListener(new UnEnrollClickListener(this));
		unenrollButton.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x1000000);
		ButtonStyler.applyStyle(unenrollButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x1000000, this);
		unenrollButton.setTypeface(TypefaceCache.loadTypeface(this, "fonts/BebasNeue.ttf") );
		
		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new UnEnrollCancelListener(this));
		cancelButton.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x1000000);
		ButtonStyler.applyStyle(cancelButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x1000000, this);
		cancelButton.setTypeface(TypefaceCache.loadTypeface(this, "fonts/BebasNeue.ttf") );
		ImageView imageView = (ImageView) findViewById(R.id.icon);
		imageView.setImageBitmap(CoreApiHolder.getCoreApi().getLogoIcon(this));
		
		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		bottomBar.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement()-0x1000000);
		bottomBar.setOnClickListener(new UnEnrollConfirmListener(this));

	}
	
	
	final void handleResponse(BaseResponse response) {
		Intent data = new Intent();
		
		// Status 1 puts true, 2 to 4 put false, and any other status adds no extra at all, though
		// the result is still RESULT_OK.
		switch(response.getStatus()) {
			case 1:
				data.putExtra("e_k_ue_s", true);
			break;
			
			case 2:
			case 3:
			case 4:
				data.putExtra("e_k_ue_s", false);
			break;

			default:
			break;
		}
		
		// When this activity is embedded in a parent, the result is set on the parent, which is
		// the activity its caller hears from.
		if(getParent()==null ) {
			setResult(Activity.RESULT_OK, data);
		} else {
			getParent().setResult(Activity.RESULT_OK, data);
		}
		
		finish();
	}
	
}
