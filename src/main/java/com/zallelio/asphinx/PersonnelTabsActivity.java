package com.zallelio.asphinx;

import android.app.TabActivity;
import android.os.Bundle;

/**
 * One person's screens: details first, since PersonnelInfoActivity prepares
 * globaldata.gSelectPersonnelInfoDetail for the others, then the card and the door rights.
 */
public class PersonnelTabsActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainTabsActivity.addTab(this, "info", R.string.gsTabPersonnelInfo, PersonnelInfoActivity.class);
        MainTabsActivity.addTab(this, "card", R.string.gsTabCard, PersonnelCardActivity.class);
        MainTabsActivity.addTab(this, "right", R.string.gsTabCardRight, PersonnelCardRightActivity.class);
    }
}
