package com.zallelio.asphinx;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * One person's screens: details first, since PersonnelInfoActivity prepares
 * globaldata.gSelectPersonnelInfoDetail for the others, then the card and the door rights.
 */
public class PersonnelTabsActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        addTab(tabHost, "info", R.string.gsTabPersonnelInfo, PersonnelInfoActivity.class);
        addTab(tabHost, "card", R.string.gsTabCard, PersonnelCardActivity.class);
        addTab(tabHost, "right", R.string.gsTabCardRight, PersonnelCardRightActivity.class);
    }

    private void addTab(TabHost tabHost, String tag, int labelId, Class<?> activityClass) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(labelId))
                .setContent(new Intent(this, activityClass)));
    }
}
