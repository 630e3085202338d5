/*
 * Uploads a 40 by 30 PNG to the photo upload endpoint, then opens ImageViewActivity on the
 * uploaded file's URL. The activity fetches the image once, shows it, attaches its pinch-zoom
 * handler after loading, and finishes on close.
 */
package com.veltanor.icbmt2022.view;

import android.content.Intent;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;

public class ImageViewActivityTest extends AppTest {
    @Test
    public void showsLinkedImageWithPinchZoom() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpURLConnection c = (HttpURLConnection) new URL(Global.EZVURL + "php/photo/photo_upload.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body is form-encoded: the PNG bytes are Base64 encoded and then URL encoded,
            // because Base64 can contain + and /.
            out.write(("deviceid=x&img=" + URLEncoder.encode(Base64.getEncoder().encodeToString(png.toByteArray()), "UTF-8")).getBytes());
        }
        // Reading the response code completes the upload before the activity asks for the file.
        assertEquals(200, c.getResponseCode());
        ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent().putExtra("page", Global.EZVURL + "upload/photo/upload_202.png")).setup().get();
        // The zoom attacher is set only after the image has loaded in the background, so its
        // presence signals that loading is done.
        waitFor(() -> a.photoViewAttacher != null);
        assertEquals(1, server.calls("upload/photo/upload_202.png").size());
        assertNotNull(a.imgview.getDrawable());
        a.findViewById(R.id.close).performClick();
        assertTrue(a.isFinishing());
    }
}
