/*
 * Shows a read-only summary of the enrollment settings held by the core API: the policy key, the
 * selected driver, the selected vehicles and the driver list, with each vehicle or driver on its
 * own line. Tapping the bottom bar opens the contact screen through ConfirmPolicyContactListener.
 * The values are read each time the view is created, so they reflect the settings at that moment.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.gateway.data.EnrollmentData;
import com.priritra.mobilegateway.driveapp.gateway.data.EnrollmentForm;
import com.priritra.mobilegateway.driveapp.gateway.data.VehicleInfo;

import java.util.List;

public class ConfirmPolicyFragment extends Fragment {

    /**
     * Retaining the instance keeps the same fragment across configuration changes, but the view is
     * still rebuilt and the data read again.
     */
    public ConfirmPolicyFragment() {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View linearLayout = inflater.inflate(R.layout.confirm_policy, container, false);

        EnrollmentForm enrollmentFormData = CoreApiHolder.getCoreApi().getSettingsData();

        TextView policyView = linearLayout.findViewById(R.id.policy_information);
        TextView driverNameView = linearLayout.findViewById(R.id.driver_name);
        TextView driverVehicleView = linearLayout.findViewById(R.id.vehicles);
        TextView additionalDriversView = linearLayout.findViewById(R.id.other_drivers);

        LinearLayout bottomBar = linearLayout.findViewById(R.id.bottom_bar);

        policyView.setText(enrollmentFormData.getPolicyKey());

        // With no selected driver, the name field is set to empty text rather than keeping the
        // layout's own text.
        if( enrollmentFormData.getSelectedDriver() != null ) {
            driverNameView.setText(enrollmentFormData.getSelectedDriver().getName());
        } else {
            driverNameView.setText("");
        }


        List<VehicleInfo> vehicles = enrollmentFormData.getSelectedVehicles();
        String vehiclesText = "";
        for (VehicleInfo vehicle: vehicles) {
            vehiclesText = vehiclesText + vehicle.getMake() + " " + vehicle.getModel();
            // indexOf returns the first equal element, so a newline follows every entry except one
            // equal to the last. For A, B, C the text is A\nB\nC, and an empty list leaves it
            // empty.
            if (vehicles.indexOf(vehicle) != (vehicles.size() - 1)) {
                vehiclesText = vehiclesText + "\n";
            }
        }

        driverVehicleView.setText(vehiclesText);

        List<EnrollmentData.DriverData> drivers = enrollmentFormData.getDrivers();
        String driversText = "";
        for (EnrollmentData.DriverData driver: drivers) {
            driversText = driversText + driver.getName();
            if(drivers.indexOf(driver) != (drivers.size() - 1)) {
                driversText = driversText + "\n";
            }
        }

        additionalDriversView.setText(driversText);

        bottomBar.setOnClickListener(new ConfirmPolicyContactListener(this));

        return linearLayout;
    }
}
