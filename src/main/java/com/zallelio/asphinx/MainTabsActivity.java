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
        addTab(this, "door", R.string.gsTabDoor, TelOpenDoorActivity.class);
        addTab(this, "events", R.string.gsTabEvents, SearchEventsActivity.class);
        addTab(this, "personnel", R.string.gsTabPersonnel, PersonnelMAGActivity.class);
        addTab(this, "statistics", R.string.gsTabStatistics, PersonnelStatisticsActivity.class);
        addTab(this, "setting", R.string.gsTabSetting, GlobalSetingActivity.class);
    }

    /** Adds a tab, labelled labelId, whose content is the screen activityClass. */
    static void addTab(TabActivity tabActivity, String tag, int labelId, Class<?> activityClass) {
        TabHost tabHost = tabActivity.getTabHost();
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabActivity.getString(labelId))
                .setContent(new Intent(tabActivity, activityClass)));
    }
}
