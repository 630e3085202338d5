/*
 * Stores a sid in the m2comm preferences and opens the barcode screen. The test checks that the
 * screen shows the sid with an "A" suffix, both as text and as a 350 by 350 QR bitmap that ZXing
 * decodes back to the same text. Two separate views close the screen.
 */
package com.veltanor.icbmt2022.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/**
 * Native graphics mode makes the bitmap hold real pixels, which the QR decoder needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeActivityTest extends AppTest {
    @Test
    public void showsSidAsTextAndReadableQrAndCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Under the key s2022_sid; "4711" turns into the shown code "4711A".
        app.getSharedPreferences("m2comm", 0).edit().putString("s2022_sid", "4711").apply();
        Intent i = new Intent(app, BarcodeActivity.class);
        var b = Robolectric.buildActivity(BarcodeActivity.class, i).setup().get();
        assertEquals("4711A", ((TextView) b.findViewById(R.id.barcodeID)).getText().toString());
        Bitmap bm = ((BitmapDrawable) ((ImageView) b.findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
        assertEquals("350x350", bm.getWidth() + "x" + bm.getHeight());
        int[] px = new int[350 * 350];
        bm.getPixels(px, 0, 350, 0, 0, 350, 350);
        // The pixels are run back through ZXing's QR reader, so the test checks the encoded
        // content and not just that an image is present.
        assertEquals("4711A", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(350, 350, px)))).getText());

        b.findViewById(R.id.barcode_close).performClick();
        assertTrue(b.isFinishing());
        // A finished activity cannot be clicked again, so a fresh one is built to test closing
        // through the background layout.
        b = Robolectric.buildActivity(BarcodeActivity.class, i).setup().get();
        b.findViewById(R.id.barcode_layout).performClick();
        assertTrue(b.isFinishing());
    }
}
