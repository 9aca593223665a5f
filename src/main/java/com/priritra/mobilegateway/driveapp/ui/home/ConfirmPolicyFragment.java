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

/**
 * Read-only summary of the enrollment form: policy key, selected driver, selected vehicles and
 * other drivers. The bottom bar opens Contact Us.
 */
public class ConfirmPolicyFragment extends Fragment {

    public ConfirmPolicyFragment() {
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View linearLayout = inflater.inflate(R.layout.confirm_policy, container, false);

        // The form and both of its lists must be non-null, because they are used without checks.
        EnrollmentForm enrollmentFormData = CoreApiHolder.getCoreApi().getSettingsData();

        TextView policyView = linearLayout.findViewById(R.id.policy_information);
        TextView driverNameView = linearLayout.findViewById(R.id.driver_name);
        TextView driverVehicleView = linearLayout.findViewById(R.id.vehicles);
        TextView additionalDriversView = linearLayout.findViewById(R.id.other_drivers);

        LinearLayout button = linearLayout.findViewById(R.id.bottom_bar);

        policyView.setText(enrollmentFormData.getPolicyKey());

        // If no driver is selected, the name is left blank.
        if( enrollmentFormData.getSelectedDriver() != null ) {
            driverNameView.setText(enrollmentFormData.getSelectedDriver().getName());
        } else {
            driverNameView.setText("");
        }


        List<VehicleInfo> vi = enrollmentFormData.getSelectedVehicles();
        String text = "";
        // Writes one "make model" per line, with no newline after the last. Two vehicles give "A
        // B\nC D"; an empty list gives "".
        for (VehicleInfo it: vi) {
            text = text + it.getMake() + " " + it.getModel();
            if (vi.indexOf(it) != (vi.size() - 1)) {
                text = text + "\n";
            }
        }

        driverVehicleView.setText(text);

        List<EnrollmentData.DriverData> d = enrollmentFormData.getDrivers();
        String dtext = "";
        // Writes one driver name per line in the same way. An empty list gives "".
        for (EnrollmentData.DriverData it: d) {
            dtext = dtext + it.getName();
            if(d.indexOf(it) != (d.size() - 1)) {
                dtext = dtext + "\n";
            }
        }

        additionalDriversView.setText(dtext);

        button.setOnClickListener(new ConfirmPolicyContactListener(this));

        return linearLayout;
    }
}
