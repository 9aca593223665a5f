/*
 * Base activity that places a side menu fragment behind the main content and keeps the app's
 * current activity and the logo in step with its lifecycle. onCreate installs and styles the menu,
 * then asks for missing images. onStart and onStop register and drop a local broadcast receiver.
 * onResume marks this activity as current and redraws the logo; onPause and onDestroy clear that
 * mark only while it still points here.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.widget.ImageView;

import com.priritra.mobilegateway.driveapp.DriveApplication;
import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.ui.home.SideMenuFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class SlidingMenuActivity extends SlidingFragmentActivity
{
	/**
	 * Created in onCreate and used by subclasses and listeners; updateLogo also reloads its logo.
	 */
	protected SideMenuFragment menuFragment;
	/**
	 * Non-null only while registered; the null checks in the two helpers stop a double
	 * registration and a repeated unregistration.
	 */
	private BroadcastReceiver receiver;
	private DriveApplication app;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (DriveApplication) getApplicationContext();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// set the Behind View
		menuFragment = new SideMenuFragment();

		// The behind view is set before the fragment is placed, because the replace targets the
		// behind_frame container inside it.
		setBehindContentView(R.layout.behind_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.behind_frame, menuFragment).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();

		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// A missing logo or icon is downloaded again every time a subclass is created.
		downloadMissingImages();
	}


	private void downloadMissingImages()
	{
		CoreApiHolder.getCoreApi().downloadMissingImages(getApplicationContext());
	}


	protected void updateLogo()
	{
		// The content layout must include an ImageView with id icon, or this throws a
		// NullPointerException; onResume calls this on every return.
		ImageView icon = (ImageView) findViewById(R.id.icon);
		icon.setImageBitmap(CoreApiHolder.getCoreApi().getLogoIcon(this));
		menuFragment.loadLogo(this);
	}


	private void registerLogoReceiver()
	{
		if (receiver == null)
		{
			receiver = new ActionReceiver(this);
		}
		// Listens only on the app-local broadcast manager, and only for the one action string
		// given.
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("b_a_im_d_co"));
	}


	private void unregisterLogoReceiver()
	{
		if (receiver != null)
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			receiver = null;
		}
	}


	@Override
	protected void onStart()
	{
		super.onStart();
		registerLogoReceiver();
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		unregisterLogoReceiver();
	}


	@Override
	protected void onPause()
	{
		super.onPause();

		// The app's current activity, when it is still this one, is set back to null here;
		// onResume restores it.
		clearActiveActivity();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		clearActiveActivity();
		// Also unregisters here; the null check makes this harmless when onStop has already done
		// it.
		unregisterLogoReceiver();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		app.setCurrentActivity(this);

		updateLogo();
	}

	private void clearActiveActivity()
	{
		Activity activity = app.getCurrentActivity();
		// Clears only when the stored activity is this one, so a newer activity that has already
		// become current is not erased.
		if (activity != null && activity.equals(this))
		{
			app.setCurrentActivity(null);
		}
	}

	protected boolean isCurrentActivity()
	{
		return app.getCurrentActivity() == this;
	}
}
