/*
 * Handles the No button of a BluetoothPopupFragment: calls the stored callback's onCancel at most
 * once, clearing it, then always dismisses the dialog.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

class BluetoothNoClickListener implements View.OnClickListener {

    final BluetoothPopupFragment dialog;

    BluetoothNoClickListener(BluetoothPopupFragment parent) {
        this.dialog = parent;
    }

    @Override
    public void onClick(View view) {
        if(dialog.callback != null) {
            dialog.callback.onCancel();
            dialog.callback = null;
        }
        dialog.dismiss();
    }
}
