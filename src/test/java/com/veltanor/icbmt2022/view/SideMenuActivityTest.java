/*
 * Tests the side menu's expandable list, which has twelve groups. Group 0 expands to children that
 * open WebActivity pages, group 4 opens a page directly, and groups 2 and 9 open browser links.
 * Only one group stays open, and groups fold with animations of up to 300 ms. The home, setting
 * and close buttons are checked too. open() runs before each test and again wherever an earlier
 * action finished the menu.
 */
package com.veltanor.icbmt2022.view;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.veltanor.icbmt2022.AppTest;
import com.veltanor.icbmt2022.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SideMenuActivityTest extends AppTest {
    private SideMenuActivity menu;
    private ExpandableListView list;

    @Before
    public void open() {
        menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        list = menu.findViewById(R.id.menu_list);
    }

    private Intent tapGroup(int group) {
        // performItemClick takes a flat list position, so the group index is packed and converted
        // first; the return is the next started activity, or null when the tap only expands.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        return shadowOf(menu).getNextStartedActivity();
    }

    private void idle(int ms) {
        // Advances the main looper's clock so delayed tasks and animations run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void childOpensItsPageWithTitle() {
        String[] names = {"ICBMT 2022", "About Venue", "Online Platform", "Program", "Abstract", "Invited Speakers",
                "Sponsors", "Survey", "Photo Gallery", "Daily Newsletter", "Notice", "My Schedule"};
        var a = list.getExpandableListAdapter();
        assertEquals(12, a.getGroupCount());
        for (int g = 0; g < 12; g++)
            assertEquals(names[g], ((TextView) a.getGroupView(g, false, null, list).findViewById(R.id.name)).getText().toString());
        assertEquals(null, tapGroup(0));
        assertTrue(list.isGroupExpanded(0));
        // With group 0 expanded, flat position 1 is its first child, since the group row sits at
        // 0.
        list.performItemClick(null, 1, 0);
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Global.URL + "contents_dev/welcome.html", page.getStringExtra("page"));
        assertEquals("Welcome Message", page.getStringExtra("title"));
        // Opening a page also finishes the menu.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void oneGroupOpenAtATime() {
        tapGroup(0);
        var a = list.getExpandableListAdapter();
        // Children of a group that was just opened carry an animation, which is gone after 300 ms.
        assertNotNull(a.getChildView(0, 0, false, null, list).getAnimation());
        idle(300);
        assertNull(a.getChildView(0, 0, false, null, list).getAnimation());
        tapGroup(1);
        // The new group opens at once, while the old one closes only after its fold animation.
        assertTrue(list.isGroupExpanded(1));
        assertTrue(list.isGroupExpanded(0)); // folds up first
        idle(300);
        assertFalse(list.isGroupExpanded(0));
        tapGroup(1); // the open group closes again
        idle(300);
        assertFalse(list.isGroupExpanded(1));
    }

    @Test
    public void directEntriesAndBrowserLinks() {
        Intent abs = tapGroup(4);
        assertEquals(WebActivity.class.getName(), abs.getComponent().getClassName());
        assertEquals(Global.EZVURL + "php/abstract/category.php", abs.getStringExtra("page"));
        // Group 4 opens a WebActivity page directly instead of expanding.
        assertTrue(menu.isFinishing());
        // The menu finished, so a fresh one is needed.
        open();
        Intent platform = tapGroup(2), news = tapGroup(9);
        assertEquals(Intent.ACTION_VIEW, platform.getAction());
        assertEquals("https://virtual.conference.example/", platform.getDataString());
        assertEquals("https://conference.example/mail_2022/news-letter-today.html", news.getDataString());
        // Browser links start ACTION_VIEW and keep the menu open, so both taps work on the same
        // menu.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void homeSettingAndClose() {
        int[] ids = {R.id.home, R.id.setting};
        Class<?>[] screens = {MainActivity.class, SettingActivity.class};
        for (int k = 0; k < 2; k++) {
            // Each button finishes the menu, so each pass starts a fresh one.
            open();
            menu.findViewById(ids[k]).performClick();
            assertEquals(screens[k].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
            assertTrue(menu.isFinishing());
        }
        open();
        menu.findViewById(R.id.close).performClick();
        // Close starts nothing.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        assertTrue(menu.isFinishing());
    }
}
