/*
 * Builds a one-view about screen in code: a centred TextView with the application label from the
 * manifest and, on the next line, this package's versionName.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the app's name and version, as the manifest gives them.
 */
public class AboutSoftwareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String version;
        try {
            // Asks the package manager for this app's own PackageInfo with no extra flags; if the
            // package is not found, the version line is left empty and the label still shows.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        about.setTextSize(18);
        about.setText(getApplicationInfo().loadLabel(getPackageManager()) + "\n" + version);
        setContentView(about);
    }
}
