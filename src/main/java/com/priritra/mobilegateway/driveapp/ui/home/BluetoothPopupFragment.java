/*
 * Builds a Yes/No confirmation dialog that shows a signature string and reports the choice through
 * ConfirmationCallback. Callers call configure and then show the fragment. onCreateView copies the
 * signature into the view and gives this fragment to each button's listener, which reads and
 * clears callback so that at most one choice is reported.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.priritra.mobilegateway.driveapp.R;
import com.priritra.mobilegateway.driveapp.adapter.CoreApiHolder;
import com.priritra.mobilegateway.driveapp.ui.activities.TypefaceCache;
import com.priritra.mobilegateway.driveapp.ui.util.ButtonStyler;

public class BluetoothPopupFragment extends DialogFragment {

    public interface ConfirmationCallback {
        void onConfirm();
        void onCancel();
    }

    private String signature;
    private LayoutInflater inflater;
    private TextView signatureView;
    /**
     * Package-private so the Yes and No listeners can invoke it and set it to null after the first
     * choice.
     */
    ConfirmationCallback callback;

    /**
     * Must run before onCreateView, which copies signature into the view; a later call changes the
     * callback but not the text already shown.
     */
    public void configure( ConfirmationCallback callback, String signature ) {
        this.callback = callback;
        this.signature = signature;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View linearLayout = inflater.inflate(R.layout.bluetooth_popup, container, false);
        // A transparent window background lets only the inflated layout's own drawing show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.inflater = inflater;

        signatureView = linearLayout.findViewById(R.id.bt_signature);
        signatureView.setText(signature);

        Button yesButton = linearLayout.findViewById(R.id.yes_button);
        yesButton.setOnClickListener(new BluetoothYesClickListener(this));
        yesButton.setTypeface(TypefaceCache.loadTypeface(this.inflater.getContext(), "fonts/BebasNeue.ttf" ));
        // Adding 0xFF000000 makes a theme value that holds only RGB bits opaque: 0x336699 becomes
        // 0xFF336699.
        yesButton.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement() + 0xFF000000);
        ButtonStyler.applyStyle( yesButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement() + 0xFF000000, inflater.getContext() );

        Button noButton = linearLayout.findViewById(R.id.no_button);
        noButton.setOnClickListener(new BluetoothNoClickListener(this));
        noButton.setTypeface(TypefaceCache.loadTypeface(this.inflater.getContext(), "fonts/BebasNeue.ttf" ));
        noButton.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement() + 0xFF000000);
        ButtonStyler.applyStyle( noButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement() + 0xFF000000, inflater.getContext() );

        return linearLayout;
    }
}
