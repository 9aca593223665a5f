/*
 * Handles the Yes button of a BluetoothPopupFragment: calls onConfirm on the stored callback, then
 * nulls it so that a second tap reports nothing, and dismisses.
 */
package com.priritra.mobilegateway.driveapp.ui.home;

import android.view.View;

class BluetoothYesClickListener implements View.OnClickListener {

    final BluetoothPopupFragment dialog;

    BluetoothYesClickListener(BluetoothPopupFragment parent) {
        this.dialog = parent;
    }

    @Override
    public void onClick(View view) {
        if(dialog.callback != null) {
            dialog.callback.onConfirm();
            dialog.callback = null;
        }
        dialog.dismiss();
    }
}
