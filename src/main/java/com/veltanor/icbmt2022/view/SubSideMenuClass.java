/*
 * Groups a side-menu entry's info text, url and activity class as plain fields.
 */
package com.veltanor.icbmt2022.view;

public class SubSideMenuClass {
    String info, url;
    Class activity;

    public SubSideMenuClass(String info, String url, Class activity) {
        this.info = info;
        this.url = url;
        this.activity = activity;
    }
}
