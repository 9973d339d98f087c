/*
 * Tests the log-in screen: form checks, a wrong password, a successful log-in that saves
 * credentials and opens the main tabs, a reply with no result, and the policy links. Each test
 * writes the policy flag and server URL into the app's preferences before LoginActivity is built.
 * Server calls finish off the main thread, so the tests wait on toasts, dialogs or finishing.
 */
package com.zallelio.asphinx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("aSECUSYS_UserData", Context.MODE_PRIVATE);

    @Test
    public void logInChecksTheFormAndTheServerThenOpensTheFiveMainTabs() {
        // Starts the site's service and points the app at its port on the loopback address.
        int port = AppTestSupport.startService().port();
        // commit() writes synchronously, so the values are stored before the activity is built.
        prefs.edit().putBoolean("PrivacyPolicyFlag", true).putString("WebServerURL", "http://127.0.0.1:" + port).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.et_Username), password = login.findViewById(R.id.et_Passward);
        CheckBox policy = login.findViewById(R.id.AgreePrivacyCheckBox);

        // A username of only a space is reported as empty, so blank counts as empty.
        user.setText(" ");
        password.setText(AppTestSupport.PASSWORD);
        // clickLogin reads the toast right after the click. It therefore only fits checks that
        // fail before any server call, like these two.
        assertEquals(context.getString(R.string.gsUsernameEmpty), clickLogin(login));
        user.setText(AppTestSupport.USER);
        assertEquals(context.getString(R.string.gsCheckPolicyStr), clickLogin(login));
        policy.setChecked(true);
        // A wrong password needs a server reply, so the test waits for the login-failed toast. The
        // screen must stay open afterwards.
        password.setText("wrong");
        login.findViewById(R.id.bt_login).performClick();
        AppTestSupport.waitFor(() -> context.getString(R.string.gsLoginFailed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        password.setText(AppTestSupport.PASSWORD);
        ((CheckBox) login.findViewById(R.id.SavePasswordcheckBox)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        AppTestSupport.waitFor(login::isFinishing);
        assertEquals(AppTestSupport.USER, prefs.getString("UserName", null));
        assertEquals(AppTestSupport.PASSWORD, prefs.getString("Password", null));
        Intent started = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), started.getComponent().getClassName());

        TabHost tabs = Robolectric.buildActivity(MainTabsActivity.class, started).setup().get().getTabHost();
        List<String> screens = new ArrayList<>();
        // Each tab's content Intent names its screen: door opening, events, personnel, statistics,
        // then settings, in that order.
        for (int i = 0; i < 5; i++) {
            tabs.setCurrentTab(i);
            screens.add(Shadows.shadowOf(Shadows.shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent()
                    .getComponent().getClassName());
        }
        assertEquals(Arrays.asList(TelOpenDoorActivity.class.getName(), SearchEventsActivity.class.getName(),
                PersonnelMAGActivity.class.getName(), PersonnelStatisticsActivity.class.getName(),
                GlobalSetingActivity.class.getName()), screens);
    }

    @Test
    public void aReplyWithNoResultEndsTheLogInAsAFailedConnection() throws Exception {
        // Port 1 on the loopback address is the URL here, and the reply carries no result. The
        // log-in must end with the connect-failed alert, the progress bar INVISIBLE and the screen
        // still open.
        prefs.edit().putBoolean("PrivacyPolicyFlag", true).putString("WebServerURL", "http://127.0.0.1:1").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppTestSupport.answerWith(null);
        ((EditText) login.findViewById(R.id.et_Username)).setText(AppTestSupport.USER);
        ((EditText) login.findViewById(R.id.et_Passward)).setText(AppTestSupport.PASSWORD);
        ((CheckBox) login.findViewById(R.id.AgreePrivacyCheckBox)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.gsConnectFailed), Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(View.INVISIBLE, login.findViewById(R.id.loginProgressBar).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void policyLinksOpenTheAgreementAndThePolicy() {
        // No policy flag is written here, and a dialog is shown once the activity starts. Its
        // message and the screen's link text are both checked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        checkLinks(login, ((TextView) dialog.findViewById(android.R.id.message)).getText());
        checkLinks(login, ((TextView) login.findViewById(R.id.et_goAgreePrivacy)).getText());
    }

    private void checkLinks(LoginActivity login, CharSequence text) {
        Spanned spanned = (Spanned) text;
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Sorting the spans by start offset puts the links in text order, agreement first and then
        // policy.
        Arrays.sort(links, Comparator.comparingInt(spanned::getSpanStart));
        List<String> titles = new ArrayList<>();
        for (ClickableSpan link : links) {
            // Each click must start UserPrivacyPolicy, whose title has to equal the linked words.
            link.onClick(login.findViewById(R.id.et_goAgreePrivacy));
            Activity page = Robolectric.buildActivity(UserPrivacyPolicy.class,
                    Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
            String title = ((TextView) page.findViewById(R.id.title_privacy)).getText().toString();
            assertEquals(title, spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
            titles.add(title);
        }
        assertEquals(Arrays.asList(context.getString(R.string.gsUserAgreementStr),
                context.getString(R.string.gsPrivacyPolicyStr)), titles);
    }

    private static String clickLogin(Activity login) {
        login.findViewById(R.id.bt_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
