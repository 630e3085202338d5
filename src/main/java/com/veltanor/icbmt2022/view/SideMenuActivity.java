/*
 * Shows the app's side menu as a two-level expandable list and sends each tap to a screen, a web
 * page or the external browser. onCreate fills a SideMenuAdapter with SideMenuClass groups. Each
 * group is either a leaf with a target activity and page URL, or a holder of SubSideMenuClass
 * children. The group and child listeners read those entries back by position to build intents.
 * Each navigation starts its target and then finishes this activity, and the aniYN flag decides in
 * finish() whether the slide-out animation plays.
 */
package com.veltanor.icbmt2022.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltanor.icbmt2022.R;
import com.veltanor.icbmt2022.module.AnimatedExpandableListView;

import java.util.ArrayList;

public class SideMenuActivity extends Activity implements View.OnClickListener {
  AnimatedExpandableListView menu_list;
  SideMenuAdapter sidemenuadapter;
  LinearLayout home, setting;
  ImageView close;
  SharedPreferences prefs;
  SharedPreferences.Editor editor;
  /**
   * Position of the group expanded by the last group click, so the next click can collapse it
   * first; it starts at 0.
   */
  int lastClickedPosition;
  /**
   * Stays true until a list entry navigates away; finish() plays the slide-out transition only
   * while it is true.
   */
  boolean aniYN = true;
  String pushYN = "Y";

  @Override
  public void finish() {
    super.finish();
    // The transition is set after super.finish() so it applies to this closing; home, setting and
    // close leave aniYN true and slide out, while list entries clear it.
    if (aniYN) {
      Log.d("dev", "finish()");
      overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.side_menu);
    prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
    editor = prefs.edit();
    menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
    sidemenuadapter = new SideMenuAdapter(this, R.layout.side_menu_item);
    menu_list.setAdapter(sidemenuadapter);
    getWindow().setWindowAnimations(0);
    home = (LinearLayout) findViewById(R.id.home);
    home.setOnClickListener(this);

    setting = (LinearLayout) findViewById(R.id.setting);
    setting.setOnClickListener(this);

    close = (ImageView) findViewById(R.id.close);
    close.setOnClickListener(this);

    // The order of the add calls fixes each group's position, and the group listener compares
    // against those positions (2 is Online Platform, 9 is Daily Newsletter), so inserting or
    // moving an entry shifts them. A null sub-list marks a leaf that navigates on a group click.
    ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<>();

    SubSideMenuList.add(new SubSideMenuClass("Welcome Message", Global.URL+"contents_dev/welcome.html", WebActivity.class));
    SubSideMenuList.add(new SubSideMenuClass("Overview", Global.URL+"contents_dev/overview.html", WebActivity.class));
    SubSideMenuList.add(new SubSideMenuClass("Committee", Global.URL+"contents_dev/committee.html", WebActivity.class));
    SubSideMenuList.add(new SubSideMenuClass("Past ICBMT", Global.URL+"contents_dev/past.html", WebActivity.class));
    sidemenuadapter.add(new SideMenuClass("ICBMT 2022", R.drawable.side_icmbmt, null, null, SubSideMenuList));

    SubSideMenuList = new ArrayList<>();
    SubSideMenuList.add(new SubSideMenuClass("About Venue", Global.URL+"contents_dev/venue.html", WebActivity.class));
    SubSideMenuList.add(new SubSideMenuClass("Transportation", Global.URL+"contents_dev/transportation_01_a.html", WebActivity.class));
    SubSideMenuList.add(new SubSideMenuClass("Floor Plan", Global.URL+"contents_dev/floor.html", WebActivity.class));
    sidemenuadapter.add(new SideMenuClass("About Venue", R.drawable.side_about_venue, null, null, SubSideMenuList));

    // Its url is never opened as a page, because position 2 goes to the external browser before
    // the activity is checked; the same holds for Daily Newsletter at position 9.
    sidemenuadapter.add(new SideMenuClass("Online Platform", R.drawable.side_op, WebActivity.class, "extra", null));
    SubSideMenuList = new ArrayList<>();
    SubSideMenuList.add(new SubSideMenuClass("Program at a Glance", Global.EZVURL+"php/session/glance.php", GlanceActivity.class));
    SubSideMenuList.add(new SubSideMenuClass("September 1(Thu)", Global.EZVURL+"php/session/list.php?tab=370", WebActivity.class));
    SubSideMenuList.add(new SubSideMenuClass("September 2(Fri)", Global.EZVURL+"php/session/list.php?tab=371", WebActivity.class));
    SubSideMenuList.add(new SubSideMenuClass("September 3(Sat)", Global.EZVURL+"php/session/list.php?tab=372", WebActivity.class));
    sidemenuadapter.add(new SideMenuClass("Program", R.drawable.side_program, null, null, SubSideMenuList));


    sidemenuadapter.add(new SideMenuClass("Abstract", R.drawable.side_abs, WebActivity.class, Global.EZVURL+"php/abstract/category.php", null));






    sidemenuadapter.add(new SideMenuClass("Invited Speakers", R.drawable.side_invited, WebActivity.class, Global.EZVURL+"php/faculty/list.php", null));

    SubSideMenuList = new ArrayList<>();
    SubSideMenuList.add(new SubSideMenuClass("Sponsors", Global.EZVURL+"php/booth/list.php?code=icbmt2022", WebActivity.class));
    SubSideMenuList.add(new SubSideMenuClass("Exhibition Floor Plan", Global.URL+"contents_dev/exhibition.html", WebActivity.class));
    sidemenuadapter.add(new SideMenuClass("Sponsors", R.drawable.side_sponsors, null, null, SubSideMenuList));

    sidemenuadapter.add(new SideMenuClass("Survey", R.drawable.side_survey, WebActivity.class, Global.URL+"contents_dev/survey.html", null));

    sidemenuadapter.add(new SideMenuClass("Photo Gallery", R.drawable.side_photo, PhotoActivity.class, null, null));

    sidemenuadapter.add(new SideMenuClass("Daily Newsletter", R.drawable.side_daily, WebActivity.class, "", null));


    sidemenuadapter.add(new SideMenuClass("Notice", R.drawable.side_notice, WebActivity.class, Global.EZVURL + "php/bbs/list.php" , null));




    sidemenuadapter.add(new SideMenuClass("My Schedule", R.drawable.side_myschedule, WebActivity.class, Global.EZVURL+"php/session/list.php?tab=-2", null));


    menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Read before the collapse below, so tapping the open group leaves it closed: with group 0
        // open, a tap on 0 gives false, collapses 0 and stops, while a tap on 1 gives true,
        // collapses 0 and expands 1.
        boolean wasCollapsed = !menu_list.isGroupExpanded(groupPosition);
        if (menu_list.isGroupExpanded(lastClickedPosition)) {
          menu_list.collapseGroupWithAnimation(lastClickedPosition);
        }

        menu_list.setSelection(groupPosition);


        // A null sub-list means a leaf, which navigates instead of expanding.
        if (sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null) {

          // "Online Platform" and "Daily Newsletter" open in the external browser
          if (groupPosition == 2) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://virtual.conference.example/"));
            startActivity(intent);
          } else if (groupPosition == 9) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://conference.example/mail_2022/news-letter-today.html"));
            startActivity(intent);
          } else {
            // change activity

            if (sidemenuadapter.SideMenuList.get(groupPosition).activity != null) {

                // Another activity takes over the screen, so finish() skips the slide-out
                // animation.
                aniYN = false;


                Intent intent = new Intent(SideMenuActivity.this, sidemenuadapter.SideMenuList.get(groupPosition).activity);
                intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are closed instead of stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                // The menu finishes itself so it does not stay in the back stack behind the
                // target.
                finish();

            }
          }

        } else {
          // Expansion is driven here with animation, and returning true below keeps the list from
          // also toggling the group on its own.
          if (wasCollapsed) {
            menu_list.expandGroupWithAnimation(groupPosition);
          }
          lastClickedPosition = groupPosition;
          menu_list.setSelection(groupPosition);
        }

        // Consumes every group click, for leaves and expandable groups alike.
        return true;
      }
    });

    menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {


        // Child entries always open an activity, so the slide-out animation is skipped here too.
        aniYN = false;
        Intent intent = new Intent(SideMenuActivity.this, sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity);
        intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
        // The child's label goes out twice, as the title and under the gubun key.
        intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
        intent.putExtra("gubun", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        return false;
      }
    });

  }

  @Override
  public void onClick(View v) {
    // Home and setting open with CLEAR_TOP like the list entries, but aniYN stays true here, so
    // the menu slides out as it closes.
    switch (v.getId()) {
      case R.id.home:
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        break;
      case R.id.setting:
        intent = new Intent(this, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        break;
      // Close only finishes, which shows the activity underneath.
      case R.id.close:
        finish();
        break;

    }
  }
}
