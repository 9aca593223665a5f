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
		// menuFragment must already have its view created, or getView returns null here.
		TextView text1 = (TextView) activity.menuFragment.getView().findViewById( R.id.notification_trips_text );
		TextView text2 = (TextView) activity.menuFragment.getView().findViewById( R.id.notification_settings_text );
		ImageView img1 = (ImageView) activity.menuFragment.getView().findViewById( R.id.notification_trips_img );
		ImageView img2 = (ImageView) activity.menuFragment.getView().findViewById( R.id.notification_settings_img );

		int c = CoreApiHolder.getCoreApi().getNewTripCount();
		// The trips badge shows the getNewTripCount value and is hidden when it is zero.
		if( c != 0 )
		{
			text1.setText( Integer.toString( c ) );
			text1.setVisibility( View.VISIBLE );
			img1.setVisibility( View.VISIBLE );
		}
		else
		{
			text1.setVisibility( View.GONE );
			img1.setVisibility( View.GONE );
		}

		int unread = CoreApiHolder.getCoreApi().getSettingsPopupCount();
		if( unread != 0 )
		{
			// Any nonzero unread count shows "1". Example: an unread count of 5 still shows "1".
			text2.setText( "1" );
			text2.setVisibility( View.VISIBLE );
			img2.setVisibility( View.VISIBLE );
		}
		else
		{
			text2.setVisibility( View.GONE );
			img2.setVisibility( View.GONE );
		}
	}
}
