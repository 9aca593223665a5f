/*
 * Cancel handler for the FAQ call-us dialog; its body is empty, so the dialog's default dismissal
 * is the only effect.
 */
package com.priritra.mobilegateway.driveapp.ui.activities;

import android.content.DialogInterface;

class FAQDialogCancelListener implements DialogInterface.OnClickListener {
    final FAQConfirmListener outer;

    FAQDialogCancelListener(final FAQConfirmListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
