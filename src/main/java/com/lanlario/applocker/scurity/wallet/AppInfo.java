/*
 * Holds one launchable app's label, package name and icon for the app lists to show and filter.
 */
package com.lanlario.applocker.scurity.wallet;

import android.graphics.drawable.Drawable;

public class AppInfo {

    String name;
    String packageName;
    Drawable icon;

    public AppInfo(String name, String packageName, Drawable icon) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }
}
