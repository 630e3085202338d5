/*
 * Robolectric tests for the photo gallery screen. They cover opening on the day given by the
 * "position" extra and mapping each tab to the "tab" value sent to the server, liking and unliking
 * from a grid cell, and scaling and uploading album and camera pictures. The helpers start the
 * activity with a fixed ANDROID_ID, tap a tab and wait for a new reply, build grid cells and read
 * their like counts. Picture tests write a real 1400x1000 file and give Robolectric the same size
 * hint, then read back the uploaded image.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Robolectric fakes MediaStore getBitmap (NATIVE: blank 100x100; LEGACY: hinted size). */
public class PhotoActivityTest extends AppTest {
    /**
     * The gallery's list request; counting recorded calls to this path is how tab() tells that a
     * new request went out.
     */
    static final String GET = "php/photo/get_photo.php";

    static PhotoActivity start(int position) {
        return controller(position).get();
    }

    static ActivityController<PhotoActivity> controller(int position) {
        // ANDROID_ID is set before setup so the activity reads "dev-1" as its device id, which the
        // heart test expects in the favor call.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        Intent i = new Intent();
        // A negative position leaves the extra out, so start(-1) tests the default day, which is
        // expected to be tab "370", the same as position 0.
        return Robolectric.buildActivity(PhotoActivity.class, position < 0 ? i : i.putExtra("position", position)).setup();
    }

    /** Taps tab id (0: none), waits for its reply. */
    void tab(PhotoActivity p, int id, String tab, int count) {
        // The baseline is taken before the click so the wait needs a request made after it; with
        // id 0 the baseline is 0, so the request made during setup is enough.
        int calls = id == 0 ? 0 : server.calls(GET).size();
        if (id != 0) p.findViewById(id).performClick();
        waitFor(() -> server.calls(GET).size() > calls);
        assertEquals(tab, server.calls(GET).get(server.calls(GET).size() - 1).get("tab"));
        // Replies are handled asynchronously, so the grid is polled until it holds the expected
        // number of photos.
        waitFor(() -> p.gridView.getAdapter().getCount() == count);
    }

    static View cell(PhotoActivity p, int i) {
        return p.gridView.getAdapter().getView(i, null, p.gridView);
    }

    static String text(View cell) {
        return ((TextView) cell.findViewById(R.id.fav_cnt)).getText().toString();
    }

    static Uri write(File f, String format, Uri uri) throws Exception {
        ImageIO.write(new BufferedImage(1400, 1000, BufferedImage.TYPE_INT_RGB), format, f);
        // The hint matches the file's own size, so decoding through the uri gives 1400x1000 as
        // well.
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, 1400, 1000);
        return uri;
    }

    /** Uploaded picture's size, once the grid shows the reply. */
    String uploaded(PhotoActivity p) throws Exception {
        waitFor(() -> p.gridView.getAdapter().getCount() == 1);
        // The test expects the upload to be stored on the server under this name and reads it back
        // at its real size.
        BufferedImage img = ImageIO.read(new URL(Global.EZVURL + "upload/photo/upload_202.png"));
        return img.getWidth() + "x" + img.getHeight();
    }

    @Test
    public void galleryOpensOnAskedDayAndSwitchesTabs() {
        PhotoActivity p = start(1);
        // The days map as position 0 to "370", 1 to "371" and 2 to "372", while menu1 to menu3
        // send the same values and menu4 sends "-1".
        tab(p, 0, "371", 1);
        assertEquals("5", text(cell(p, 0)));
        assertEquals(View.GONE, cell(p, 0).findViewById(R.id.heart_on).getVisibility());
        tab(p, R.id.menu1, "370", 2);
        assertEquals("2", text(cell(p, 0)));
        assertEquals("0", text(cell(p, 1)));
        // A double tap sends two requests; once both replies are in, the day shows once.
        int[] replies = {0};
        p.gridView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replies[0]++;
            }
        });
        p.menu1.performClick();
        p.menu1.performClick();
        waitFor(() -> replies[0] == 2);
        // Two replies leave 2 photos, not 4, so each reply replaces the list rather than adding to
        // it.
        assertEquals(2, p.gridView.getAdapter().getCount());
        tab(p, R.id.menu3, "372", 0);
        tab(p, R.id.menu2, "371", 1);
        // The add button is hidden on day tabs and shown only on the menu4 ("-1") tab.
        assertEquals(View.GONE, p.add.getVisibility());
        tab(p, R.id.menu4, "-1", 0);
        assertEquals(View.VISIBLE, p.add.getVisibility());
        tab(start(-1), 0, "370", 2);
        tab(start(2), 0, "372", 0);
    }

    @Test
    public void heartLikesAndUnlikesPhoto() {
        PhotoActivity p = start(0);
        tab(p, 0, "370", 2);
        // Cell 1 of day "370" starts at a count of "0" (as asserted above) with heart_off showing.
        View c = cell(p, 1);
        c.findViewById(R.id.heart_off).performClick();
        waitFor(() -> text(c).equals("1"));
        assertEquals(View.GONE, c.findViewById(R.id.heart_off).getVisibility());
        // The map's text shows the exact parameters: photo sid 102, the fixed device id and val=1
        // for a like.
        assertEquals("{sid=102, deviceid=dev-1, val=1}", server.calls("php/photo/set_favor.php").get(0).toString());
        c.findViewById(R.id.heart_on).performClick();
        waitFor(() -> text(c).equals("0"));
        assertEquals(View.VISIBLE, c.findViewById(R.id.heart_off).getVisibility());
    }

    @Test
    public void albumPictureIsScaledAndUploaded() throws Exception {
        PhotoActivity p = start(0);
        tab(p, R.id.menu4, "-1", 0);
        p.add.performClick();
        assertEquals(View.VISIBLE, p.pic_layout.getVisibility());
        p.album.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The album pick uses request code 100 and the camera uses 101.
        assertEquals(100, pick.requestCode);
        File f = new File(p.getCacheDir(), "big.png");
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(write(f, "png", Uri.fromFile(f))));
        assertEquals(View.GONE, p.pic_layout.getVisibility());
        // The 1400x1000 picture is uploaded at half size: 700x500.
        assertEquals("700x500", uploaded(p));
    }

    @Test
    public void cameraPictureIsTurnedByExifAfterRecreationAndCancelHidesChooser() throws Exception {
        ActivityController<PhotoActivity> c = controller(0);
        PhotoActivity p = c.get();
        tab(p, 0, "370", 2);
        p.add.performClick();
        p.cancel.performClick();
        assertEquals(View.GONE, p.pic_layout.getVisibility());
        p.cam.performClick();
        ShadowActivity.IntentForResult cam = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        assertEquals(101, cam.requestCode);
        // The camera is given an output uri, which must come from the app's file provider
        // authority checked next.
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file behind the uri is p.path_url, so the picture is written there before the camera
        // result arrives.
        assertEquals("com.veltanor.icbmt2022.provider", write(new File(p.path_url), "jpg", out).getAuthority());
        ExifInterface exif = new ExifInterface(p.path_url);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // Low on memory, the system recreates the gallery while the camera app is in front.
        PhotoActivity q = c.recreate().get();
        tab(q, 0, "370", 2);
        // The result carries no data, so the recreated activity must find the photo without the
        // result intent.
        shadowOf(q).callOnActivityResult(101, Activity.RESULT_OK, null);
        // The 90-degree EXIF turn swaps 1400x1000 to 1000x1400, and halving gives 500x700.
        assertEquals("500x700", uploaded(q));
    }
}
