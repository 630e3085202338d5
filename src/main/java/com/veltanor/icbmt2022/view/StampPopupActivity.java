package com.veltanor.icbmt2022.view;

import android.content.Intent;

/**
 * The stamp event popup. Its links lead on to the booth stamp screen and the attendee QR code.
 */
public class StampPopupActivity extends WebPopupActivity {
    @Override
    boolean openLink(String url) {
        if (url.contains("php/booth/")) {
            Intent intent = new Intent(this, BoothActivity.class);
            intent.putExtra("page", url);
            startActivity(intent);
            finish();
            return true;
        } else if (url.contains("barcode")) {
            startActivity(new Intent(this, BarcodeActivity.class));
            return true;
        }
        return super.openLink(url);
    }
}
