/*
 * Robolectric tests of remote door control against the local web service that AppTestSupport
 * starts. They cover the controller list in TelOpenDoorActivity with its pull-down and timed
 * reloads, and the door and zone rows of OpenDoorDotActivity. They also check opening, arming and
 * disarming by tap, the shortcut door chosen in GlobalSetingActivity, names containing '&', and
 * the connection-failed dialog. Each change is checked both on screen and by querying the site
 * directly through AppTestSupport.call. Work runs on worker threads, so tests wait with
 * AppTestSupport.waitFor rather than asserting at once.
 */
package com.zallelio.asphinx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallelio.widget.PullDownListView;
import com.zallelio.xmldata.globaldata;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import standin.service.Site;

@RunWith(RobolectricTestRunner.class)
public class DoorControlTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the current dot screen so stopDotTimer can destroy it after each test, even one that
     * fails midway.
     */
    private ActivityController<OpenDoorDotActivity> dots;
    /**
     * The site of the current login, which siteList reaches into by reflection.
     */
    private Site site;

    @After
    public void stopDotTimer() {
        if (dots != null) dots.destroy();
    }

    @Test
    public void controllerListShowsControllersAndReloadsOnPullDownAndOnItsOwn() {
        AppTestSupport.loggedIn();
        // Set so that idling the looper for five seconds further down brings a reload the test did
        // not trigger.
        globaldata.gsRTimeControlTimes = 5;
        TelOpenDoorActivity tel = Robolectric.buildActivity(TelOpenDoorActivity.class).setup().get();
        ListView list = controllers(tel);
        // Position 0 is the pull-down header, so controllers start at position 1. Each row reads
        // title, '|', then model, version, online state and address.
        assertEquals("Main Entrance|GEN-2D  V3.2  " + context.getString(R.string.gsOnLine) + "  192.168.1.101", row(list, 1));
        assertEquals("Warehouse Gate|GEN-2D  V3.2  " + context.getString(R.string.gsNotOnLine) + "  192.168.1.102", row(list, 2));

        // The test treats a new reference in this static field as proof that a reload happened.
        Object loaded = TelOpenDoorActivity.objsControllers;
        // 100 dp is past the 60 dp that PullDownListView needs, at any screen density.
        float pull = 100 * context.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Touch down at y = 10 while the first visible position is 0 records the start of a pull;
        // the up event 100 dp lower then calls onRefresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + pull, 0));
        // Moves looper time on 1.6 seconds before waiting, so work the refresh posts with a delay
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        AppTestSupport.waitFor(() -> TelOpenDoorActivity.objsControllers != loaded);

        Object pulled = TelOpenDoorActivity.objsControllers;
        // No touch this time: five seconds of looper time must bring a second, automatic reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppTestSupport.waitFor(() -> TelOpenDoorActivity.objsControllers != pulled);
        // Four rows means the header, the two controllers and the footer row.
        assertEquals(4, list.getCount());
    }

    @Test
    public void onlineControllerShowsItsDoorsAndZonesAndOfflineOneLoadsNothing() throws Exception {
        login();
        // Sets dot 96 of controller 1 to status 1 on the site first, so the screen must show Front
        // Door unlocked on its first load.
        AppTestSupport.call("ChangeOneDotStatus", "LineID", "1", "DpuID", "1", "DotID", "96", "Status", "1", "BacktoNormal", "0");
        LinearLayout rows = openDots(1);
        assertEquals("Main Entrance  " + context.getString(R.string.gsOnLine), text(dots.get(), R.id.titleDoorDot));
        assertDot(rows, 0, "Front Door", R.drawable.ic_unlock);
        assertDot(rows, 1, "Side Door", R.drawable.ic_lock);
        // A zone's label is its name, '_' and the action a tap offers; a disarmed zone offers
        // deploy.
        assertDot(rows, 2, "Lobby Zone_" + context.getString(R.string.deployString), R.drawable.ic_disarm);

        dots.destroy();
        // Controller 2 is offline, so openDots does not wait. The idle lets the screen settle, and
        // it must show no rows and hide its progress bar.
        LinearLayout offline = openDots(2);
        assertEquals("Warehouse Gate  " + context.getString(R.string.gsNotOnLine), text(dots.get(), R.id.titleDoorDot));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, offline.getChildCount());
        assertEquals(View.INVISIBLE, dots.get().searchProgressBar.getVisibility());
    }

    @Test
    public void tappingDotsOpensDoorsArmsAndDisarmsZonesAndReportsARefusal() throws Exception {
        login();
        LinearLayout rows = openDots(1);
        tap(rows, 0);
        // The door change runs on a worker thread, so the test waits for the success toast instead
        // of asserting at once.
        AppTestSupport.waitFor(() -> context.getString(R.string.gsRemoteDoorSuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertDot(rows, 0, "Front Door", R.drawable.ic_unlock);
        // Checks the site as well: dot 96 now has DotState 1, and the newest real-time event is
        // Front Door with code 401.
        assertTrue(AppTestSupport.call("GetControllerDots", "LineID", "1", "DpuID", "1", "DotID", "96").contains("<DotState>1</DotState>"));
        String event = AppTestSupport.call("GetTransEventRealTimeLog", "Num", "1", "AutoID", "0");
        assertTrue(event, event.contains("<DotName>Front Door</DotName><EVCode>401</EVCode>"));

        // Row 2 is the zone, dot 33. The first tap arms it (disarm label, arm icon, green,
        // DotState 2), and the second tap disarms it (deploy label, red, DotState 1).
        tap(rows, 2);
        String armed = "Lobby Zone_" + context.getString(R.string.disarmString);
        AppTestSupport.waitFor(() -> armed.equals(label(rows, 2).getText().toString()));
        assertDot(rows, 2, armed, R.drawable.ic_arm);
        assertEquals(Color.GREEN, label(rows, 2).getCurrentTextColor());
        assertTrue(AppTestSupport.call("GetControllerDots", "LineID", "1", "DpuID", "1", "DotID", "33").contains("<DotState>2</DotState>"));
        tap(rows, 2);
        String disarmed = "Lobby Zone_" + context.getString(R.string.deployString);
        AppTestSupport.waitFor(() -> disarmed.equals(label(rows, 2).getText().toString()));
        assertDot(rows, 2, disarmed, R.drawable.ic_disarm);
        assertEquals(Color.RED, label(rows, 2).getCurrentTextColor());
        assertTrue(AppTestSupport.call("GetControllerDots", "LineID", "1", "DpuID", "1", "DotID", "33").contains("<DotState>1</DotState>"));

        siteList("dots").clear(); // a stand-in that knows no dot refuses the change
        tap(rows, 1);
        AppTestSupport.waitFor(() -> context.getString(R.string.gsRemoteDoorFailed).equals(ShadowToast.getTextOfLatestToast()));
        // A refused change leaves the row's icon as it was.
        assertDot(rows, 1, "Side Door", R.drawable.ic_lock);
    }

    @Test
    public void shortcutDoorIsSetInTheSettingsAndOpenedFromTheControllerList() throws Exception {
        login();
        TelOpenDoorActivity tel = Robolectric.buildActivity(TelOpenDoorActivity.class).setup().get();
        controllers(tel);
        // With no shortcut stored, the button shows the not-set toast.
        tel.findViewById(R.id.bt_ShortcutOpenDoor).performClick();
        assertEquals(context.getString(R.string.gsShortcutNotSettingString), ShadowToast.getTextOfLatestToast());

        // setShortcut picks the row by the "controller  door" label that
        // ShortcutDoorControllerActivity builds.
        setShortcut("Main Entrance  Front Door");
        tel.findViewById(R.id.bt_ShortcutOpenDoor).performClick();
        AppTestSupport.waitFor(() -> context.getString(R.string.gsRemoteDoorSuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppTestSupport.call("GetControllerDots", "LineID", "1", "DpuID", "1", "DotID", "96").contains("<DotState>1</DotState>"));

        // Gate Door belongs to the offline controller, so opening it ends in the failed toast.
        setShortcut("Warehouse Gate  Gate Door");
        tel.findViewById(R.id.bt_ShortcutOpenDoor).performClick();
        AppTestSupport.waitFor(() -> context.getString(R.string.gsRemoteDoorFailed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void namesWithAnAmpersandAreShownWholeInTheListsAndTheShortcutChoice() throws Exception {
        login(); // the stand-in site has no call that renames a door or a controller, so set the names in place
        // Index 1 of the site's dots is Side Door, which shows as row 1 of controller 1.
        Object sideDoor = siteList("dots").get(1);
        Field name = sideDoor.getClass().getDeclaredField("name");
        name.setAccessible(true);
        name.set(sideDoor, "Side & Back Door");
        Object gate = siteList("ctrls").get(1);
        // Index 1 of ctrls is the offline controller. It is replaced by a new instance built with
        // the first declared constructor, with arguments in that constructor's order.
        java.lang.reflect.Constructor<?> ctrl = gate.getClass().getDeclaredConstructors()[0];
        ctrl.setAccessible(true);
        siteList("ctrls").set(1, ctrl.newInstance(1, "Line 1", 2, "Warehouse & Dock Gate", "192.168.1.102", false));

        LinearLayout rows = openDots(1);
        // Each name must come through XML escaping whole, with '&' kept in the dot row, the
        // controller row and the shortcut label.
        assertDot(rows, 1, "Side & Back Door", R.drawable.ic_lock);
        TelOpenDoorActivity tel = Robolectric.buildActivity(TelOpenDoorActivity.class).setup().get();
        assertEquals("Warehouse & Dock Gate|GEN-2D  V3.2  " + context.getString(R.string.gsNotOnLine) + "  192.168.1.102", row(controllers(tel), 2));
        // setShortcut walks the list until a label matches, so a name cut at '&' would run it off
        // the end of the list and fail the test.
        setShortcut("Main Entrance  Side & Back Door");
    }

    @Test
    public void aServerWithNoResultEndsEachLoadWithTheConnectionFailedDialog() throws Exception {
        login();
        setShortcut("Main Entrance  Front Door");
        // The dot screen is opened while the real site still answers, so its rows exist before
        // replies turn empty.
        LinearLayout rows = openDots(1);
        // From here on, every call gets a SOAP reply with no result.
        AppTestSupport.answerWith(null);
        tap(rows, 0);
        // The tap, the controller load, the shortcut open and a dot screen built with no intent
        // must each end in the failed dialog with the progress bar hidden.
        connectFailedShown(dots.get().searchProgressBar);
        dots.destroy();

        TelOpenDoorActivity tel = Robolectric.buildActivity(TelOpenDoorActivity.class).setup().get();
        connectFailedShown(tel.findViewById(R.id.searchProgressBar));
        tel.findViewById(R.id.bt_ShortcutOpenDoor).performClick();
        connectFailedShown(tel.findViewById(R.id.searchProgressBar));

        dots = Robolectric.buildActivity(OpenDoorDotActivity.class).setup();
        connectFailedShown(dots.get().searchProgressBar);
    }

    @Test
    public void aDoorChangeThatCannotConnectLeavesTheNextQueryAQuery() throws Exception {
        login();
        setShortcut("Main Entrance  Front Door");
        TelOpenDoorActivity tel = Robolectric.buildActivity(TelOpenDoorActivity.class).setup().get();
        controllers(tel);
        globaldata.webServerURLString = "http://127.0.0.1:1/WebService/AccessWS.asmx"; // nothing listens there
        tel.findViewById(R.id.bt_ShortcutOpenDoor).performClick();
        connectFailedShown(tel.findViewById(R.id.searchProgressBar));
        globaldata.webServerURLString = AppTestSupport.serviceUrl();
        Object loaded = TelOpenDoorActivity.objsControllers;
        int toasts = ShadowToast.shownToastCount();
        // After a door change that could not connect, the next refresh must be a plain controller
        // query: the list reloads with no new toast, which a resent door command would show.
        tel.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Waits for either outcome so that an unexpected toast fails the assertion below instead
        // of timing out.
        AppTestSupport.waitFor(() -> TelOpenDoorActivity.objsControllers != loaded || ShadowToast.shownToastCount() > toasts);
        assertEquals(toasts, ShadowToast.shownToastCount());

        LinearLayout rows = openDots(1);
        globaldata.webServerURLString = "http://127.0.0.1:1/WebService/AccessWS.asmx";
        tap(rows, 2);
        connectFailedShown(dots.get().searchProgressBar);
        globaldata.webServerURLString = AppTestSupport.serviceUrl();
        View first = rows.getChildAt(0);
        // Runs the dot screen's task directly instead of waiting for its timer.
        dots.get().task.run();
        AppTestSupport.waitFor(() -> rows.getChildAt(0) != first || ShadowToast.shownToastCount() > toasts);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The zone still offers deploy, so the failed arm was not resent.
        assertDot(rows, 2, "Lobby Zone_" + context.getString(R.string.deployString), R.drawable.ic_disarm);
    }

    private void login() {
        // Starts a fresh site from its seed data and sets the globals a successful login leaves.
        site = AppTestSupport.loggedIn().site();
    }

    private static ListView controllers(TelOpenDoorActivity tel) {
        ListView list = ((PullDownListView) tel.findViewById(R.id.sreach_control_list)).mListView;
        // Four rows means the header, two controllers and the footer, so reaching that count means
        // the load has finished.
        AppTestSupport.waitFor(() -> list.getCount() == 4);
        return list;
    }

    private static String row(ListView list, int position) {
        // getChildAt takes a visible-child index, which equals the adapter position here because
        // the short list sits unscrolled at the top.
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.ItemTitle)).getText() + "|" + ((TextView) row.findViewById(R.id.ItemText)).getText();
    }

    private LinearLayout openDots(int position) {
        TelOpenDoorActivity tel = Robolectric.buildActivity(TelOpenDoorActivity.class).setup().get();
        ListView list = controllers(tel);
        // Robolectric records the activity this click starts without launching it, so the intent
        // is taken from the shadow and the dot screen is built from it.
        list.performItemClick(list.getChildAt(position), position, 0);
        dots = Robolectric.buildActivity(OpenDoorDotActivity.class, shadowOf(tel).getNextStartedActivity()).setup();
        LinearLayout rows = dots.get().findViewById(R.id.ls_door_item_v);
        // Only controller 1 is online, with three rows; for other positions openDots returns at
        // once.
        if (position == 1) AppTestSupport.waitFor(() -> rows.getChildCount() == 3);
        return rows;
    }

    /**
     * Returns the site's own private list by reflection, so edits to it change what the site
     * answers.
     */
    private List<Object> siteList(String field) throws Exception {
        Field list = Site.class.getDeclaredField(field);
        list.setAccessible(true);
        @SuppressWarnings("unchecked") List<Object> items = (List<Object>) list.get(site);
        return items;
    }

    /** Waits for the screen's connection-failed dialog with its progress bar hidden, then cancels the dialog as Back does. */
    private void connectFailedShown(View progressBar) {
        // The dialog appears after a worker's reply. Cancelling it means the next call must see a
        // new dialog, not this one.
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
    }

    private void setShortcut(String door) {
        GlobalSetingActivity settings = Robolectric.buildActivity(GlobalSetingActivity.class).setup().get();
        settings.findViewById(R.id.setup_ShortcutDoor).performClick();
        ShortcutDoorControllerActivity shortcut = Robolectric.buildActivity(ShortcutDoorControllerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The screen's content view is the ListView it set, the first child of
        // android.R.id.content.
        ListView list = (ListView) ((ViewGroup) shortcut.findViewById(android.R.id.content)).getChildAt(0);
        // Four door entries in the seeded data; reaching this count means the reply has been
        // parsed.
        AppTestSupport.waitFor(() -> list.getCount() == 4);
        int i = 0;
        while (!door.equals(list.getItemAtPosition(i))) i++;
        // A null view is enough because the click listener uses only the position.
        list.performItemClick(null, i, 0);
        // A chosen row commits the three shortcut ids and finishes the screen.
        assertTrue(shortcut.isFinishing());
    }

    private static void tap(LinearLayout rows, int index) {
        // Clicking the ll_dotstate area of a row is what starts the door or zone change in these
        // tests.
        rows.getChildAt(index).findViewById(R.id.ll_dotstate).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TextView label(LinearLayout rows, int index) {
        return rows.getChildAt(index).findViewById(R.id.lb_dotid);
    }

    private static void assertDot(LinearLayout rows, int index, String name, int icon) {
        assertEquals(name, label(rows, index).getText().toString());
        // Compares the resource id that Robolectric's shadow records for the background drawable.
        assertEquals(icon, shadowOf(rows.getChildAt(index).findViewById(R.id.img_doticon).getBackground()).getCreatedFromResId());
    }
}
