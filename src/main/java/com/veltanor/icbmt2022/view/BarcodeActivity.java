/*
 * Draws the stored "s2022_sid" preference, with "A" appended, as a 350x350 QR code and shows the
 * same text under it. Tapping either the close icon or the surrounding layout ends the screen.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.veltanor.icbmt2022.R;

public class BarcodeActivity extends Activity implements View.OnClickListener {

    ImageView barcode_close;
    LinearLayout barcode_layout;
    TextView barcodeId;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2022_barcode);
        // Zero turns off window animations, so the screen appears and disappears without a
        // transition.
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        barcode_close = findViewById(R.id.barcode_close);
        barcode_close.setOnClickListener(this);
        barcode_layout = findViewById(R.id.barcode_layout);
        barcode_layout.setOnClickListener(this);

        barcodeId = findViewById(R.id.barcodeID);
        // With no stored value this shows just "A"; the identical string is encoded below, so the
        // text and the code match.
        barcodeId.setText(prefs.getString("s2022_sid", "") +"A");
        try {
            // If encoding throws, the catch leaves the image view empty while the text is still
            // shown.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(prefs.getString("s2022_sid", "") +"A", BarcodeFormat.QR_CODE, 350, 350);
            Bitmap bitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
            // Each set matrix cell becomes a black pixel and each clear cell a white one, e.g. a
            // true cell at (0,0) gives a black top-left pixel.
            for (int x = 0; x < 350; x++) {
                for (int y = 0; y < 350; y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            ImageView imageView = (ImageView)findViewById(R.id.barcode_image);
            imageView.setImageBitmap(bitmap);
            imageView.invalidate();
        } catch(Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both ids fall through to finish, so a tap on the background dismisses the screen
            // just like the close icon.
            case R.id.barcode_close:
            case R.id.barcode_layout:
                finish();
                break;
            default:
                break;
        }
    }


}
