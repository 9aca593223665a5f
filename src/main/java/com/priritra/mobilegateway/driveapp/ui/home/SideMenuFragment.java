/*
 * Builds the side menu: it inflates the layout, looks up six entries that each have a button, a
 * background, a title and an icon, and colours them from CoreApi's theme. No listeners are
 * attached here, and the buttons are exposed only through getters, which return null until
 * onCreateView has run. The logo bitmap comes from CoreApi and can be loaded again through
 * loadLogo once the view exists. An alias from the configuration API may replace the driver-report
 * title.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.app.AppServices;
import com.priritra.mobilegateway.driveapp.gateway.data.ColorThemeData;

public class SideMenuFragment extends Fragment{

	private Button recentTripsButton;
	private Button driverReportButton;
	private Button homeButton;
	private Button settingsButton;
	private Button aboutButton;
	private Button contactUsButton;

	private ImageButton recentTripsBg;
	private ImageButton driverReportBg;
	private ImageButton homeBg;
	private ImageButton settingsBg;
	private ImageButton aboutBg;
	private ImageButton contactUsBg;

	private TextView recentTripsTitle;
	private TextView driverReportTitle;
	private TextView homeTitle;
	private TextView settingsTitle;
	private TextView aboutTitle;
	private TextView contactUsTitle;

	private ImageView recentTripsIcon;
	private ImageView driverReportIcon;
	private ImageView homeIcon;
	private ImageView settingsIcon;
	private ImageView aboutIcon;
	private ImageView contactUsIcon;

	private ImageView logo;


	/**
	 * The fragment is retained across activity recreation, so its view fields are reassigned only
	 * when onCreateView runs again.
	 */
	public SideMenuFragment(){
        this.setRetainInstance(true);
    }


	@Override		
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState){   
		// With a null root, the root view's layout_ attributes in the XML are not applied, because
		// there is no parent to build layout parameters from.
		View view = inflater.inflate(R.layout.side_menu, null);

		ColorThemeData colors = CoreApiHolder.getCoreApi().getColorTheme();

		homeButton = (Button) view.findViewById(R.id.home_button);
		driverReportButton = (Button) view.findViewById(R.id.driverreport_button);
		recentTripsButton = (Button) view.findViewById(R.id.recenttrips_button);
		settingsButton = (Button) view.findViewById(R.id.settings_button);
		aboutButton = (Button) view.findViewById(R.id.about_button);
		contactUsButton = (Button) view.findViewById(R.id.contactus_button);

		driverReportBg = (ImageButton) view.findViewById(R.id.driverreport_bg);
		homeBg = (ImageButton) view.findViewById(R.id.home_bg);
		recentTripsBg = (ImageButton) view.findViewById(R.id.recenttrip_bg);
		settingsBg = (ImageButton) view.findViewById(R.id.settings_bg);
		aboutBg = (ImageButton) view.findViewById(R.id.about_bg);
		contactUsBg = (ImageButton) view.findViewById(R.id.contactus_bg);

		homeTitle= (TextView) view.findViewById(R.id.home_title);
		recentTripsTitle= (TextView) view.findViewById(R.id.recenttrips_title);
		driverReportTitle = (TextView) view.findViewById(R.id.driverreport_title);

		//driver report title coming from configuration api
		String driverReportText = AppServices.getConfigurationApi().getDriverReportAlias();
		// Without an alias the title keeps the layout's text; an alias is shown upper-cased, e.g.
		// "report" becomes "REPORT".
		if(driverReportText!=null){
			driverReportTitle.setText(driverReportText.toUpperCase());
		}

		settingsTitle = (TextView) view.findViewById(R.id.settings_title);
		aboutTitle = (TextView) view.findViewById(R.id.about_title);
		contactUsTitle = (TextView) view.findViewById(R.id.contactus_title);

		homeIcon = (ImageView) view.findViewById(R.id.home_icon);
		recentTripsIcon = (ImageView) view.findViewById(R.id.recenttrips_icon);
		driverReportIcon = (ImageView) view.findViewById(R.id.driverreport_icon);
		settingsIcon = (ImageView) view.findViewById(R.id.settings_icon);
		aboutIcon = (ImageView) view.findViewById(R.id.about_icon);
		contactUsIcon = (ImageView) view.findViewById(R.id.contactus_icon);

		// logo has to be assigned before loadLogo runs, because loadLogo writes straight to it.
		logo = (ImageView) view.findViewById(R.id.logo);
		loadLogo(inflater.getContext());

		// Titles use the light font colour with the alpha byte lowered by one, except the
		// contact-us title, which uses the theme background colour.
		homeTitle.setTextColor(colors.getColorFontLight() - 0x01000000);
		recentTripsTitle.setTextColor(colors.getColorFontLight() - 0x01000000);
		driverReportTitle.setTextColor(colors.getColorFontLight() - 0x01000000);
		settingsTitle.setTextColor(colors.getColorFontLight() - 0x01000000);
		aboutTitle.setTextColor(colors.getColorFontLight() - 0x01000000);
		contactUsTitle.setTextColor(colors.getColorBG() - 0x01000000);

		// Five backgrounds get the element colour, and the contact-us background keeps whatever
		// the layout gives it.
		homeBg.setBackgroundColor(colors.getColorElement() - 0x01000000);
		recentTripsBg.setBackgroundColor(colors.getColorElement() - 0x01000000);
		driverReportBg.setBackgroundColor(colors.getColorElement() - 0x01000000);
		aboutBg.setBackgroundColor(colors.getColorElement() - 0x01000000);
		settingsBg.setBackgroundColor(colors.getColorElement() - 0x01000000);

		// setColorFilter(int) tints each icon with the light font colour in SRC_ATOP mode, so the
		// icon keeps its shape and takes on that colour.
		homeIcon.setColorFilter(colors.getColorFontLight() - 0x01000000);
		recentTripsIcon.setColorFilter(colors.getColorFontLight() - 0x01000000);
		driverReportIcon.setColorFilter(colors.getColorFontLight() - 0x01000000);
		settingsIcon.setColorFilter(colors.getColorFontLight() - 0x01000000);
		aboutIcon.setColorFilter(colors.getColorFontLight() - 0x01000000);
		contactUsIcon.setColorFilter(colors.getColorFontLight() - 0x01000000);

		return view;
	}

	/**
	 * @return the driverReportButton
	 */
	public Button getDriverReportItem() {
		// Each getter returns null until onCreateView has run; after a retained fragment's view is
		// recreated, it returns the new button.
		return driverReportButton;
	}

	/**
	 * @return the homeButton
	 */
	public Button getWelcomeItem() {
		return homeButton;
	}

	/**
	 * @return the recentTripsButton
	 */
	public Button getRecentTripsItem() {
		return recentTripsButton;
	}

	/**
	 * @return the settingsButton
	 */
	public Button getSettingsItem() {
		return settingsButton;
	}

	/**
	 * @return the aboutButton
	 */
	public Button getAboutItem() {
		return aboutButton;
	}

	/**
	 * @return the contactUsButton
	 */
	public Button getContactUsItem() {
		return contactUsButton;
	}
	
	/**
	 * Requires onCreateView to have set logo; the bitmap is fetched from CoreApi on each call, so
	 * calling again refreshes the image.
	 */
	public void loadLogo(Context context){
		logo.setImageBitmap(CoreApiHolder.getCoreApi().getLogo(context));

	}
}
