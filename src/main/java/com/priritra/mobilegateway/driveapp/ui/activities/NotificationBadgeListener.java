/*
 * Refreshes two badges in the side menu, one for new trips and one for settings, each time the
 * sliding menu opens. It finds the badge text and image views in the menu fragment's view and asks
 * the core API for both counts. Each text and image pair is then shown or hidden together.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class NotificationBadgeListener implements SlidingMenu.OnOpenListener
{
	final SideMenuActivity activity;


	NotificationBadgeListener( SideMenuActivity activity )
	{
		this.activity = activity;
	}


	@Override
	public void onOpen()
	{
		// All four views are looked up again on every open, not cached, so the badges follow
		// whatever view the menu fragment holds at that moment; that view must exist when the menu
		// opens.
		TextView tripsBadgeText = (TextView) activity.menuFragment.getView().findViewById( R.id.notification_trips_text );
		TextView settingsBadgeText = (TextView) activity.menuFragment.getView().findViewById( R.id.notification_settings_text );
		ImageView tripsBadgeImage = (ImageView) activity.menuFragment.getView().findViewById( R.id.notification_trips_img );
		ImageView settingsBadgeImage = (ImageView) activity.menuFragment.getView().findViewById( R.id.notification_settings_img );

		int tripsCount = CoreApiHolder.getCoreApi().getNewTripCount();
		// The trips badge shows the getNewTripCount value and is hidden when it is zero.
		if( tripsCount != 0 )
		{
			tripsBadgeText.setText( Integer.toString( tripsCount ) );
			tripsBadgeText.setVisibility( View.VISIBLE );
			tripsBadgeImage.setVisibility( View.VISIBLE );
		}
		else
		{
			tripsBadgeText.setVisibility( View.GONE );
			tripsBadgeImage.setVisibility( View.GONE );
		}

		// Like the trips badge, this pair is hidden when the count is zero.
		int settingsCount = CoreApiHolder.getCoreApi().getSettingsPopupCount();
		if( settingsCount != 0 )
		{
			// Any nonzero count shows "1". Example: a count of 5 still shows "1".
			settingsBadgeText.setText( "1" );
			settingsBadgeText.setVisibility( View.VISIBLE );
			settingsBadgeImage.setVisibility( View.VISIBLE );
		}
		else
		{
			settingsBadgeText.setVisibility( View.GONE );
			settingsBadgeImage.setVisibility( View.GONE );
		}
	}
}
