/*
 * Holds one side-menu group: its label, its icon resource, and either a target activity with a
 * page URL or a list of child entries.
 */
package com.veltanor.icbmt2022.view;

import java.util.ArrayList;

public class SideMenuClass {
    String info, url;
    Class activity;
    int icon;
    /**
     * The constructor always overwrites this default, so leaves built with null keep a null list.
     */
    ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<>();

    public SideMenuClass(String info, int icon, Class activity, String url, ArrayList<SubSideMenuClass> SubSideMenuList){
        this.info = info;
        this.activity = activity;
        this.url = url;
        this.icon = icon;
        this.SubSideMenuList = SubSideMenuList;
    }
}
