/*
 * Follows a tap on a grid photo into PhotoViewActivity and checks the extras the grid hands over.
 * It then likes and unlikes in the viewer, pages with prev and next, and closes. The viewer must
 * keep its own like state while paging instead of falling back to the lists it received.
 */
package com.veltanor.icbmt2022.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PhotoViewActivityTest extends AppTest {
    static final String FAVOR = "php/photo/set_favor.php";

    static String count(PhotoViewActivity v) {
        return ((TextView) v.findViewById(R.id.fav_cnt)).getText().toString();
    }

    static int shown(PhotoViewActivity v, int id) {
        return v.findViewById(id).getVisibility();
    }

    @Test
    public void tappedPhotoOpensViewerThatLikesAndPages() {
        // With no position extra the grid loads day "370", which holds two photos.
        PhotoActivity grid = Robolectric.buildActivity(PhotoActivity.class, new Intent()).setup().get();
        waitFor(() -> grid.gridView.getAdapter().getCount() == 2);
        grid.gridView.getAdapter().getView(1, null, grid.gridView).performClick();
        Intent i = shadowOf(grid).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("day1_keynote.png 1", i.getStringExtra("url") + " " + i.getIntExtra("position", -1));
        // Four parallel lists, indexed by photo position: file name, photo sid, like count and the
        // device's own like flag.
        assertEquals("[day1_opening.png, day1_keynote.png][101, 102][2, 0][0, 0]", "" + i.getStringArrayListExtra("array")
                + i.getStringArrayListExtra("sidList") + i.getIntegerArrayListExtra("cntList") + i.getIntegerArrayListExtra("myfavList"));
        PhotoViewActivity v = Robolectric.buildActivity(PhotoViewActivity.class, i).setup().get();
        assertEquals("0", count(v));
        assertEquals(View.GONE, shown(v, R.id.heart_on));
        // Next is hidden because position 1 is the last of the two photos.
        assertFalse(v.findViewById(R.id.next).isShown());
        v.findViewById(R.id.heart_off).performClick();
        waitFor(() -> count(v).equals("1"));
        assertEquals(View.GONE, shown(v, R.id.heart_off));
        // The like is sent for sid 102, the tapped photo, with val 1.
        assertEquals("102 1", server.calls(FAVOR).get(0).get("sid") + " " + server.calls(FAVOR).get(0).get("val"));
        // Paging away and back shows the liked count and heart, not the ones the grid handed over.
        v.findViewById(R.id.prev).performClick();
        v.findViewById(R.id.next).performClick();
        assertEquals("1", count(v));
        assertEquals(View.VISIBLE, shown(v, R.id.heart_on));
        v.findViewById(R.id.heart_on).performClick();
        waitFor(() -> count(v).equals("0"));
        assertEquals(View.VISIBLE, shown(v, R.id.heart_off));
        assertEquals("0", server.calls(FAVOR).get(1).get("val"));
        // From the last photo, next then two prevs must land on the first photo with count "2", so
        // the index stays in range.
        v.findViewById(R.id.next).performClick();
        v.findViewById(R.id.prev).performClick();
        v.findViewById(R.id.prev).performClick();
        assertEquals("2", count(v));
        assertFalse(v.findViewById(R.id.prev).isShown());
        assertTrue(v.findViewById(R.id.next).isShown());
        v.findViewById(R.id.close).performClick();
        // Close only finishes the viewer.
        assertTrue(v.isFinishing());
    }
}
