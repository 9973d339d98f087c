/*
 * Robolectric tests for the server settings screen, the QR code that carries those settings, the
 * global settings screen and a first-launch login, each checking what ends up in the app's
 * "aSECUSYS_UserData" preferences and in globaldata's static fields. Each test builds an activity,
 * clicks views by id, and builds any screen it opens from the intent recorded on the starting
 * activity's shadow. Steps that talk to the local web service from AppTestSupport poll with
 * AppTestSupport.waitFor until the expected dialog, toast or finishing state shows. The helpers
 * setServer, choose and text fill the server fields, pick a list-dialog item and read a TextView.
 */
package com.zallelio.asphinx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zallelio.widget.PullDownListView;
import com.zallelio.xmldata.globaldata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.service.AccessWebService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opens the same preferences file the screens write, so the asserts read exactly what the app
     * saved.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("aSECUSYS_UserData", Context.MODE_PRIVATE);

    @Test
    public void serverSettingsTestTheConnectionAndSaveTheServer() {
        // Takes a port from a service and stops it, so the first connection test aims at a port
        // with no listener and must fail.
        AccessWebService gone = AccessWebService.start(0);
        int deadPort = gone.port();
        gone.stop();
        int port = AppTestSupport.startService().port();
        SetWebServiceActivity screen = Robolectric.buildActivity(SetWebServiceActivity.class).setup().get();
        EditText suffix = screen.findViewById(R.id.et_suffixURLString);
        // The suffix field stays hidden until Advanced is pressed.
        assertEquals(View.INVISIBLE, suffix.getVisibility());
        screen.findViewById(R.id.bt_Advanced).performClick();
        assertEquals(View.VISIBLE, suffix.getVisibility());

        // A failed connection is reported in an alert dialog, while the later successful one is
        // reported only in a toast.
        setServer(screen, "127.0.0.1", "" + deadPort);
        screen.findViewById(R.id.bt_testConnectButton).performClick();
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.gsTestConnectFailed),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        setServer(screen, "127.0.0.1", "" + port);
        screen.findViewById(R.id.bt_testConnectButton).performClick();
        AppTestSupport.waitFor(() -> context.getString(R.string.gsTestConnectSucceeded).equals(ShadowToast.getTextOfLatestToast()));

        // The suffix field was never typed into, so the stored suffix is the one the screen fills
        // in itself. The stored URL is just scheme, host and port; globaldata.webServerURLString
        // must still match AppTestSupport.serviceUrl().
        screen.findViewById(R.id.saveWebServerButton).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("127.0.0.1", prefs.getString("WebServerIP", null));
        assertEquals("" + port, prefs.getString("WebServerPort", null));
        assertEquals("WebService/AccessWS.asmx", prefs.getString("WebServerSuffix", null));
        assertEquals("http://127.0.0.1:" + port, prefs.getString("WebServerURL", null));
        assertEquals(AppTestSupport.serviceUrl(), globaldata.webServerURLString);
    }

    @Test
    public void qrCodeCarriesTheServerSettingsToTheScanner() throws Exception {
        SetWebServiceActivity screen = Robolectric.buildActivity(SetWebServiceActivity.class).setup().get();
        setServer(screen, "192.0.2.7", "8090");
        EditText suffix = screen.findViewById(R.id.et_suffixURLString);
        suffix.setText("Access/WS.asmx");
        screen.findViewById(R.id.bt_createCfgCode).performClick();
        Activity show = Robolectric.buildActivity(ShowQRCodeActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        // The QR screen's first content child must be an ImageView holding a BitmapDrawable, or
        // these casts throw.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) ((ViewGroup) show.findViewById(android.R.id.content))
                .getChildAt(0)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing decodes the ARGB pixels read above, and the decoded text must equal
        // globaldata.ConnectCfg exactly.
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(globaldata.ConnectCfg, code);

        // Clears the fields so the values checked after the scan can only have come from the
        // decoded code.
        setServer(screen, "", "");
        suffix.setText("");
        // Grants the permissions up front so that clicking the scanner starts CaptureActivity
        // directly.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.bt_scanner).performClick();
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Returns the decoded text under the "codedContent" extra, the key the scanner uses for
        // its result.
        Shadows.shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", code));
        assertEquals("192.0.2.7", text(screen, R.id.et_ServerIP));
        assertEquals("8090", text(screen, R.id.et_ServerPort));
        assertEquals("Access/WS.asmx", suffix.getText().toString());
        // A bare address is not a valid config, so the screen shows gsQRError and leaves the
        // fields as they were.
        Shadows.shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "192.0.2.8"));
        assertEquals(context.getString(R.string.gsQRError), ShadowToast.getTextOfLatestToast());
        assertEquals("192.0.2.7", text(screen, R.id.et_ServerIP));
    }

    @Test
    public void globalSettingsStoreTheChoicesAboutAndLogOut() {
        // Seeds a saved password so the logout at the end can be shown to clear it.
        prefs.edit().putString("Password", AppTestSupport.PASSWORD).putBoolean("SavePasswordFlag", true).commit();
        GlobalSetingActivity screen = Robolectric.buildActivity(GlobalSetingActivity.class).setup().get();
        // Each pick stores the chosen list index in the preferences (2, 3, 4), while globaldata
        // and the labels hold the matching values: index 2 gives 50 events, and indexes 3 and 4
        // select entries of gsTime_ArrayString. The labels also carry a trailing space.
        choose(screen, R.id.setup_dispeventsnum, 2);
        choose(screen, R.id.setup_TransEventsRefreshInterval, 3);
        choose(screen, R.id.setup_ControllerOnLineRefreshInterval, 4);
        assertEquals(2, prefs.getInt("gsRTimeEventNum", -1));
        assertEquals(3, prefs.getInt("gsRTimeEventTimes", -1));
        assertEquals(4, prefs.getInt("gsRTimeControlTimes", -1));
        assertEquals(50, globaldata.gsRTimeEventNum);
        assertEquals(30, globaldata.gsRTimeEventTimes);
        assertEquals(60, globaldata.gsRTimeControlTimes);
        String[] times = context.getResources().getStringArray(R.array.gsTime_ArrayString);
        assertEquals("50 ", text(screen, R.id.tw_globalEventCount));
        assertEquals(times[3] + " ", text(screen, R.id.tw_globalEventTime));
        assertEquals(times[4] + " ", text(screen, R.id.tw_globalControllerTime));

        screen.findViewById(R.id.setup_about).performClick();
        Activity about = Robolectric.buildActivity(AboutSoftwareActivity.class,
                Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        // The about screen's first content child is a TextView showing the app name, a newline and
        // "1.0".
        assertEquals(context.getString(R.string.app_name) + "\n1.0",
                ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

        // Confirming the logout dialog clears the stored password, unsets SavePasswordFlag,
        // finishes the screen and starts LoginActivity.
        screen.findViewById(R.id.setup_cancel_account).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(screen::isFinishing);
        assertEquals("", prefs.getString("Password", null));
        assertFalse(prefs.getBoolean("SavePasswordFlag", true));
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freshStartWithNoServerSavedStillShowsTheLatestEvents() throws Exception {
        // Puts back the value globaldata starts with, so an event count left by an earlier test,
        // such as the 50 set above, does not carry into this one.
        globaldata.gsRTimeEventNum = freshEventNum();
        int port = AppTestSupport.startService().port();
        prefs.edit().putBoolean("PrivacyPolicyFlag", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The server screen is reached from the login screen and saved before logging in, as on a
        // first launch with no server stored.
        login.findViewById(R.id.bt_setWebServer).performClick();
        SetWebServiceActivity server = Robolectric.buildActivity(SetWebServiceActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        setServer(server, "127.0.0.1", "" + port);
        server.findViewById(R.id.saveWebServerButton).performClick();

        ((EditText) login.findViewById(R.id.et_Passward)).setText(AppTestSupport.PASSWORD);
        ((CheckBox) login.findViewById(R.id.AgreePrivacyCheckBox)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        AppTestSupport.waitFor(login::isFinishing);
        SearchEventsActivity events = Robolectric.buildActivity(SearchEventsActivity.class).setup().get();
        // The search is done once the progress bar is no longer visible.
        AppTestSupport.waitFor(() -> events.findViewById(R.id.searchProgressBar).getVisibility() != View.VISIBLE);
        ListView list = ((PullDownListView) events.findViewById(R.id.sreach_oldevents_list)).mListView;
        // PullDownListView wraps its list in a HeaderViewListAdapter, so the rows are counted on
        // the wrapped adapter to leave out header views.
        assertEquals(20, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    /** gsRTimeEventNum as a new process starts with it: globaldata loaded afresh. */
    private static int freshEventNum() throws Exception {
        // Reads globaldata's class bytes and defines them again in a child loader, giving a
        // separate copy whose static initializer runs from scratch. getInt on the static field
        // triggers that initialization, and the copy already loaded by the app is not touched.
        ClassLoader app = globaldata.class.getClassLoader();
        byte[] code = app.getResourceAsStream("com/zallelio/xmldata/globaldata.class").readAllBytes();
        return new ClassLoader(app) {
            Class<?> fresh() {
                return defineClass(null, code, 0, code.length);
            }
        }.fresh().getField("gsRTimeEventNum").getInt(null);
    }

    /**
     * Opens the row's list dialog, clicks the item, and checks that the dialog dismissed itself.
     */
    private static void choose(Activity screen, int row, int item) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(dialog).clickOnItem(item);
        assertFalse(dialog.isShowing());
    }

    private static void setServer(Activity screen, String ip, String port) {
        ((EditText) screen.findViewById(R.id.et_ServerIP)).setText(ip);
        ((EditText) screen.findViewById(R.id.et_ServerPort)).setText(port);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
