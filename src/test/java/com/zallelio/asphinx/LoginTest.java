package com.zallelio.asphinx;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void rightPasswordStartsTheMainTabs() {
        int port = AppTestSupport.startService().port();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("aSECUSYS_UserData", Context.MODE_PRIVATE).edit()
                .putBoolean("PrivacyPolicyFlag", true)
                .putString("WebServerURL", "http://127.0.0.1:" + port)
                .commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_Passward)).setText(AppTestSupport.PASSWORD);
        ((CheckBox) login.findViewById(R.id.AgreePrivacyCheckBox)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        AppTestSupport.waitFor(() -> login.isFinishing());
        Intent started = Shadows.shadowOf(login).peekNextStartedActivity();
        assertEquals(MainTabsActivity.class.getName(), started == null ? null : started.getComponent().getClassName());
    }
}
