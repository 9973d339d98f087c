/*
 * Robolectric test of app start. It checks that the manifest's launcher intent names
 * LoginActivity, builds that activity from the intent and accepts the privacy-policy dialog it
 * shows. It then expects the agreement saved as PrivacyPolicyFlag in aSECUSYS_UserData and the
 * user-name field filled with "Administrator".
 */
package com.zallelio.asphinx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIsLoginAndAgreeingToThePolicyFillsTheUserName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // Builds the class that the launch intent names, not LoginActivity directly, so the
        // component the launcher would start is the one tested; setup runs it through create,
        // start and resume.
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(LoginActivity.class), launch)
                .setup().get();
        // The policy dialog must already be showing once setup returns, before any user input.
        AlertDialog policy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted to the main looper, so the flag and the field are set
        // before they are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(context.getSharedPreferences("aSECUSYS_UserData", Context.MODE_PRIVATE)
                .getBoolean("PrivacyPolicyFlag", false));
        assertEquals("Administrator", ((EditText) login.findViewById(R.id.et_Username)).getText().toString());
    }
}
