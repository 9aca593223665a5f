/*
 * Shows a simple feedback dialog with a close button and a title, both colored from the core API's
 * color theme each time the view is created. The close button only dismisses the dialog, through
 * FeedbackPopupCloseListener.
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

public class FeedbackPopupFragment extends DialogFragment {

    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View linearLayout = inflater.inflate(R.layout.feedback_popup, container, false);
        // The transparent window background leaves only the layout's own shape visible around the
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.inflater = inflater;
        Button closeButton = linearLayout.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new FeedbackPopupCloseListener(this));
        closeButton.setTypeface(TypefaceCache.loadTypeface(this.inflater.getContext(), "fonts/BebasNeue.ttf" ));
        // Adding 0xFF000000 sets the alpha byte when the theme value has none: 0x336699 becomes
        // 0xFF336699, fully opaque.
        closeButton.setBackgroundColor(CoreApiHolder.getCoreApi().getColorTheme().getColorElement() + 0xFF000000);
        ButtonStyler.applyStyle( closeButton, CoreApiHolder.getCoreApi().getColorTheme().getColorElement() + 0xFF000000, inflater.getContext() );


        TextView title = linearLayout.findViewById(R.id.title);
        // The title uses the theme's background color, not the element color used for the button.
        title.setTextColor(CoreApiHolder.getCoreApi().getColorTheme().getColorBG() + 0xFF000000);

        return linearLayout;
    }
}
