/*
 * Shows the two app lists as swipeable pages, all apps first and unlocked apps second, under one
 * shared search box. Every edit of the box reloads the launchable apps from the package manager.
 * It then hands the text and that fresh list to both pages' beginSearch, so both lists always
 * filter the same current set of apps by the same text.
 */
package com.lanlario.applocker.scurity.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class PagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only for pages it has not built yet; position 0
                // is all apps and any other position is the unlocked page.
                return position == 0 ? new SampleFragment() : new UnlockedApps();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same order as getItem, so a page and its tab always match.
                return getString(position == 0 ? R.string.all_apps : R.string.unlocked_apps);
            }
        });

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The apps are queried again on every edit, so apps installed or removed while
                // this screen is open appear in the next search.
                List<AppInfo> apps = getListOfInstalledApp(PagerActivity.this);
                SampleFragment.beginSearch(s.toString(), apps);
                UnlockedApps.beginSearch(s.toString(), apps);
            }
        });
    }

    /**
     * Lists every activity that answers the launcher's MAIN/LAUNCHER intent, one AppInfo per
     * activity. A package with two launcher activities therefore appears twice, and this app
     * itself is included.
     */
    public List<AppInfo> getListOfInstalledApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            apps.add(new AppInfo(info.loadLabel(packageManager).toString(),
                    info.activityInfo.packageName, info.loadIcon(packageManager)));
        }
        return apps;
    }
}
