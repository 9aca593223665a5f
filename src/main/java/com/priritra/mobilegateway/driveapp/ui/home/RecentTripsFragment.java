/*
 * Shows the trip history as a sortable list, or an empty view when there are no trips.
 * onCreateView chooses one of these once. In the list branch it starts in date order, gives each
 * sort icon a listener that changes sortOrder and calls loadTrips, and then loads the first
 * cursor. onStart reloads the list whenever the history is not empty and resets the new-trip
 * count. Tapping a row opens YourTripActivity for that trip.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.adapter.TripHistoryAdapter;
import com.priritra.mobilegateway.driveapp.gateway.api.CoreConstants;
import com.priritra.mobilegateway.driveapp.ui.activities.YourTripActivity;

public class RecentTripsFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Read by loadTrips and written by the sort listeners before they reload; it is set to date
	 * order only in the list branch of onCreateView.
	 */
	CoreConstants.TripsSortOrder sortOrder;
	ImageView sortDateIcon, sortDistanceIcon, sortRatingIcon;
	private ListView listView;
	private TripHistoryAdapter tripAdapter;
	private View emptyView;

	public RecentTripsFragment() {
		// The instance is kept across configuration changes, but onCreateView rebuilds the views
		// and resets sortOrder to date order.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.recent_trips, container, false);

		listView = (ListView)root.findViewById(R.id.listView);

		boolean isEmpty = CoreApiHolder.getCoreApi().isTripHistoryEmpty();

		// Empty branch: hides both the list and the sort bar and appends the empty view, so the
		// sort icons and the item listener are never set.
		if (isEmpty) {
			emptyView = inflater.inflate(R.layout.main_empty, container, false);
			TextView emptyTitle = (TextView) emptyView.findViewById(R.id.title);
			emptyTitle.setTextColor(CoreApiHolder.getCoreApi().getColorTheme().getColorBG() - 16777216);
			LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.linearLayout);
			listView.setVisibility(View.GONE);
			View sortingView = linearLayout.findViewById(R.id.sorting_bar);
			sortingView.setVisibility(View.GONE);
			linearLayout.addView(emptyView);
		} else {
			sortDateIcon = (ImageView) root.findViewById(R.id.sorting_date);
			sortDistanceIcon = (ImageView) root.findViewById(R.id.sorting_distance);
			sortRatingIcon = (ImageView) root.findViewById(R.id.sorting_rating);
			listView.setDivider(null);
			listView.setOnItemClickListener(this);

			sortOrder = CoreConstants.TripsSortOrder.sortingTypeDate;

			sortDateIcon.setOnClickListener(new SortByDateListener(this));
			sortDistanceIcon.setOnClickListener(new SortByDistanceListener(this));
			sortRatingIcon.setOnClickListener(new SortByRatingListener(this));

			loadTrips();
			// set sorting bar color
			LinearLayout bar = (LinearLayout) root.findViewById(R.id.sorting_bar);
			bar.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement() - 16777216);
		}

		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!CoreApiHolder.getCoreApi().isTripHistoryEmpty()) {
			loadTrips();
		}
		// The reset runs on every start, whether or not the list was reloaded.
		CoreApiHolder.getCoreApi().resetNewTripCount();
	}

	/**
	 * Each call builds a new adapter on a fresh cursor in the current sortOrder and replaces the
	 * old one. It is called on creation, on each start and by the sort listeners.
	 */
	final void loadTrips() {
		tripAdapter = new TripHistoryAdapter(getActivity(), CoreApiHolder.getCoreApi().getTripsCursor(sortOrder), false);
		listView.setAdapter(tripAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read as a Cursor, and its column 1 is sent under the same extra key that
		// TripClickListener fills with a trip's start time.
		Cursor cursor = (Cursor)tripAdapter.getItem(position);
		Intent tripDetailIntent = new Intent(getActivity(), YourTripActivity.class);
		tripDetailIntent.putExtra("b_k_s_t_y_t", cursor.getLong(1));
		startActivity(tripDetailIntent);
	}
}
