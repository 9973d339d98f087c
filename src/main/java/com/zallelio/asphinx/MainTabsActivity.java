package com.zallelio.asphinx;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The main screen after log-in: one tab each for door control, events, personnel, statistics and
 * the global settings.
 */
public class MainTabsActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        addTab(tabHost, "door", R.string.gsTabDoor, TelOpenDoorActivity.class);
        addTab(tabHost, "events", R.string.gsTabEvents, SearchEventsActivity.class);
        addTab(tabHost, "personnel", R.string.gsTabPersonnel, PersonnelMAGActivity.class);
        addTab(tabHost, "statistics", R.string.gsTabStatistics, PersonnelStatisticsActivity.class);
        addTab(tabHost, "setting", R.string.gsTabSetting, GlobalSetingActivity.class);
    }

    private void addTab(TabHost tabHost, String tag, int labelId, Class<?> activityClass) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelId))
                .setContent(new Intent(this, activityClass)));
    }
}
