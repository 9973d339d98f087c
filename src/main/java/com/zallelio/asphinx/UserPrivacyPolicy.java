/*
 * Shows the privacy policy or the user agreement in a WebView with JavaScript enabled, chosen by a
 * global flag. The device language picks the Chinese or the other page. The back key steps back
 * through the web history before it closes the screen.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zallelio.xmldata.globaldata;

import java.util.Locale;

public class UserPrivacyPolicy extends Activity {
    private Button mCancelButton;
    private WebView webview;
    private TextView mTitle;
    /**
     * Copied from globaldata when the screen is created, so the page stays fixed even if the
     * global flag changes later.
     */
    private static Boolean misPrivacyPolicyFlagBoolean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy_policy);
        misPrivacyPolicyFlagBoolean = globaldata.gPrivacyPolicyFlagBoolean;
        mCancelButton = (Button) findViewById(R.id.uCancel);
        webview = (WebView) findViewById(R.id.webview);
        mTitle = (TextView) findViewById(R.id.title_privacy);

        //启用javascript
        webview.getSettings().setJavaScriptEnabled(true);
        Locale locale = UserPrivacyPolicy.this.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (misPrivacyPolicyFlagBoolean) {
            mTitle.setText(getString(R.string.gsPrivacyPolicyStr));
            // Only the language code is checked, so any "zh" locale gets the Chinese page whatever
            // its region.
            if (language.endsWith("zh"))
                webview.loadUrl("http://cn.vendor.example/mobilePrivacy.html");
            else
                webview.loadUrl("http://www.vendor.example/mobilePrivacy.html");
        } else {
            mTitle.setText(getString(R.string.gsUserAgreementStr));
            if (language.endsWith("zh"))
                webview.loadUrl("http://cn.vendor.example/mobileServiceAgreement.html");
            else
                webview.loadUrl("http://www.vendor.example/mobileServiceAgreement.html");
        }
        //WebViewClient就是帮助WebView去处理一些页面控制和请求通知
        webview.setWebViewClient(new MyWebViewClient());
        mCancelButton.setOnClickListener(v -> finish());
    }

    //监听手机物理键盘的功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when the WebView has history is the key used to go back; otherwise the activity
        // handles it normally and closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class MyWebViewClient extends WebViewClient {
        public boolean shouldOverviewUrlLoading(WebView wView, String str) {
            wView.loadUrl(str);
            return true;
        }
    }

}
