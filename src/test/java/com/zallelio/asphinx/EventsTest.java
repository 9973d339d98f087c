/*
 * Drives the event screens under Robolectric against a site reached through AppTestSupport. It
 * covers the real-time list of card and device events, the dated history query with its 40-row
 * pages, the detail screens, and adding a person from an unknown card. Each test logs in first,
 * which also sets the shared globaldata row count and refresh period. It then starts activities
 * directly or follows the Intent the previous screen started. Loads finish off the main thread, so
 * every step waits until the screen's searchProgressBar stops showing before reading rows. Rows
 * are read from the adapter's maps as "title|text" strings.
 */
package com.zallelio.asphinx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallelio.widget.PullDownListView;
import com.zallelio.xmldata.globaldata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.service.Site;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * Set by logIn, so a test can change the site's data directly between screen actions, as
     * clearEvents does.
     */
    private Site site;

    @Test
    public void realTimeListShowsNewestEventsSwitchesKindsReloadsAndAddsNewOnTop() throws Exception {
        // Shows 12 events and refreshes every 10 seconds, the period that the later(10_000) steps
        // below rely on.
        logIn(12, 10);
        SearchEventsActivity events = start(SearchEventsActivity.class);
        loaded(events);
        // The list holds exactly the configured 12 rows, with the newest card event on top.
        assertEquals(12, rows(events).size());
        assertTrue(rows(events).get(0).endsWith("|1000005  Tom White  Side Door"));

        events.findViewById(R.id.bt_deviceevent).performClick();
        loaded(events);
        assertEquals(string(R.string.gsNumDeviceEvents), text(events, R.id.lvtitlestatus));
        // Only 9 device events exist at this point, fewer than the 12-row cap, so all of them are
        // shown.
        assertEquals(9, rows(events).size());
        assertTrue(rows(events).get(0).endsWith("  Door held open|Main Entrance  Front Door"));

        // Arming the zone makes the site log one device event. The pull-down reload picks it up,
        // so the list grows from 9 to 10 with the arm event on top.
        zone(2);
        pullDown(events);
        AppTestSupport.waitFor(() -> rows(events).size() == 10);
        assertTrue(rows(events).get(0).contains("  Remote arm|"));

        // The disarm arrives with no user action. Advancing the main looper by the 10-second
        // period fires the timed refresh, which puts it on top, giving 11 rows.
        zone(1);
        later(10_000);
        loaded(events);
        assertEquals(11, rows(events).size());
        assertTrue(rows(events).get(0).contains("  Remote disarm|"));
        // Arm then disarm adds two more, and 11 + 2 = 13 is over the cap, so 12 rows stay. Newest
        // first they read disarm, arm, disarm, arm, then the earlier door-held-open row.
        zone(2, 1);
        later(10_000);
        loaded(events);
        List<String> shown = rows(events);
        assertEquals(12, shown.size());
        String[] newest = {"Remote disarm|", "Remote arm|", "Remote disarm|", "Remote arm|", "Door held open|"};
        // The row itself is the failure message, so a mismatch shows what was listed.
        for (int i = 0; i < newest.length; i++) assertTrue(shown.get(i), shown.get(i).contains("  " + newest[i]));

        // Switching back to card events reloads the same 12 card rows that were shown at start,
        // under the card-count title.
        events.findViewById(R.id.bt_cardevent).performClick();
        loaded(events);
        assertEquals(string(R.string.gsNumCardEvents), text(events, R.id.lvtitlestatus));
        assertEquals(12, rows(events).size());
        assertTrue(rows(events).get(0).endsWith("|1000005  Tom White  Side Door"));
    }

    @Test
    public void switchingToAKindWithNoEventsEmptiesTheList() {
        logIn(20, 0);
        SearchEventsActivity events = start(SearchEventsActivity.class);
        loaded(events);
        // Empties the site's events after the card list has loaded. The device reload then returns
        // nothing, and the list must end empty instead of keeping the card rows.
        site.clearEvents(false);
        events.findViewById(R.id.bt_deviceevent).performClick();
        loaded(events);
        assertEquals(string(R.string.gsNumDeviceEvents), text(events, R.id.lvtitlestatus));
        assertEquals(0, rows(events).size());
    }

    @Test
    public void historyQueryChecksDatesFiltersCardEventsAndPagesBy40() throws Exception {
        logIn(20, 0);
        SearchEventsActivity events = start(SearchEventsActivity.class);
        loaded(events);
        events.findViewById(R.id.bt_queryoldevent).performClick();
        QueryEventsSetupActivity setup = next(events, QueryEventsSetupActivity.class);
        // One date is typed and the other is set through the picker dialog. This pair is rejected
        // with the input-time-error toast before any query, and no activity is started.
        type(setup, R.id.textview_startTime, "2024-01-01");
        pick(setup, R.id.setup_endTime, LocalDate.of(2024, 3, 2));
        setup.findViewById(R.id.bt_query_oldevents).performClick();
        assertEquals(string(R.string.gsInputTimeError), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(setup).getNextStartedActivity());

        // The window ends today and starts 60 days earlier. Computing it from today keeps the
        // expected title text in step with the run date.
        LocalDate today = LocalDate.now();
        type(setup, R.id.textview_startTime, today.minusDays(60).toString());
        type(setup, R.id.textview_endTime, today.toString());
        // Name fragment and card number both filter the query. Six card events match, all for card
        // 1000002.
        type(setup, R.id.textview_name, "Jo");
        type(setup, R.id.textview_cardno, "1000002");
        setup.findViewById(R.id.bt_query_oldevents).performClick();
        OldEventsResultActivity cards = next(setup, OldEventsResultActivity.class);
        loaded(cards);
        assertEquals(string(R.string.gsOldCardeventsString), text(cards, R.id.title_query_result));
        // The title reads start~end, six spaces, the total label, then the total record count.
        assertEquals(today.minusDays(60) + "~" + today + "      " + string(R.string.gsTotalNum) + "6",
                text(cards, R.id.lvtitlestatus));
        assertEquals(6, rows(cards).size());
        for (String row : rows(cards)) assertTrue(row, row.contains("|1000002  Mary Jones  "));

        // Thirty-two zone changes bring the device events in the window to 41, one more than a
        // 40-row page.
        for (int i = 0; i < 32; i++) zone(2);
        setup.findViewById(R.id.setupDeviceCheckBox).performClick();
        setup.findViewById(R.id.bt_query_oldevents).performClick();
        OldEventsResultActivity devices = next(setup, OldEventsResultActivity.class);
        loaded(devices);
        assertEquals(string(R.string.gsOldCarddevicesString), text(devices, R.id.title_query_result));
        assertTrue(text(devices, R.id.lvtitlestatus).endsWith(string(R.string.gsTotalNum) + "41"));
        assertEquals(40, rows(devices).size());
        ListView list = list(devices);
        // The load-more view is the adapter's last item, a footer that rows() leaves out.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Clicking it loads the next page after 1.6 s of looper time. That page brings the one
        // remaining row, after which nothing is left and the footer hides.
        more.performClick();
        later(1600);
        loaded(devices);
        assertEquals(41, rows(devices).size());
        assertEquals(View.GONE, more.getVisibility());

        // A pull-down reload starts again from the first page, so the list drops back to 40 rows
        // and the footer shows again.
        pullDown(devices);
        loaded(devices);
        assertEquals(40, rows(devices).size());
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void historyQueryWithNoMatchShowsAZeroTotal() {
        logIn(20, 0);
        // The setup screen is started directly, so its own default dates are used. No event
        // matches the name and card, so the list is empty and the total is 0.
        QueryEventsSetupActivity setup = start(QueryEventsSetupActivity.class);
        type(setup, R.id.textview_name, "Jo");
        type(setup, R.id.textview_cardno, "1000003");
        setup.findViewById(R.id.bt_query_oldevents).performClick();
        OldEventsResultActivity result = next(setup, OldEventsResultActivity.class);
        loaded(result);
        assertEquals(0, rows(result).size());
        assertTrue(text(result, R.id.lvtitlestatus).endsWith(string(R.string.gsTotalNum) + "0"));
    }

    @Test
    public void tappingAnEventShowsItsDetails() {
        logIn(20, 0);
        SearchEventsActivity events = start(SearchEventsActivity.class);
        loaded(events);
        tap(events, 0);
        CardEventsDetailActivity card = next(events, CardEventsDetailActivity.class);
        // The row title is the event time, two spaces, then the event name, so the detail's time
        // field must be that title's prefix.
        assertTrue(rows(events).get(0).startsWith(text(card, R.id.textView17) + "  Card disabled|"));
        assertEquals("Card disabled", text(card, R.id.textView19));
        assertEquals("Side Door", text(card, R.id.textView25));
        assertEquals("1000005", text(card, R.id.textView26));
        assertEquals("5", text(card, R.id.textView28));
        assertEquals("Tom", text(card, R.id.textView30));
        assertEquals("White", text(card, R.id.textView31));
        // The add button stays hidden for a card that belongs to a person, here ID 5; compare the
        // unknown card in the next test.
        assertEquals(View.GONE, card.findViewById(R.id.bt_add).getVisibility());

        events.findViewById(R.id.bt_deviceevent).performClick();
        loaded(events);
        tap(events, 0);
        DeviceEventsDetailActivity device = next(events, DeviceEventsDetailActivity.class);
        assertTrue(rows(events).get(0).startsWith(text(device, R.id.textView17) + "  Door held open|"));
        assertEquals("Door held open", text(device, R.id.textView19));
        // Device details show the event, the controller-level name (Main Entrance) and the door.
        assertEquals("Main Entrance", text(device, R.id.textView23));
        assertEquals("Front Door", text(device, R.id.textView25));
    }

    @Test
    public void unknownCardEventAddsAPersonWithThatCard() {
        logIn(20, 0);
        SearchEventsActivity events = start(SearchEventsActivity.class);
        loaded(events);
        // 30 - 18 is row 12 of the 20 shown. Its card, 3000999, belongs to no person, so its
        // detail shows the add button.
        tap(events, 30 - 18);
        CardEventsDetailActivity detail = next(events, CardEventsDetailActivity.class);
        assertEquals("3000999", text(detail, R.id.textView26));
        View add = detail.findViewById(R.id.bt_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        loaded(detail);
        // Adding first loads the department list, 5 entries, into globaldata and only then starts
        // the personnel tabs.
        assertEquals(5, globaldata.gsDeptmentListdatas.size());
        PersonnelTabsActivity tabs = next(detail, PersonnelTabsActivity.class);
        // Each tab is built from the Intent its TabSpec holds. The info tab shows -1 as the
        // personnel ID of a person not yet saved, and the card tab comes pre-filled with the
        // event's card.
        PersonnelInfoActivity info = Robolectric.buildActivity(PersonnelInfoActivity.class, tab(tabs, "info")).setup().get();
        loaded(info);
        assertEquals("-1", text(info, R.id.et_personnelID));
        PersonnelCardActivity cardTab = Robolectric.buildActivity(PersonnelCardActivity.class, tab(tabs, "card")).setup().get();
        loaded(cardTab);
        assertEquals("3000999", text(cardTab, R.id.et_cardno));
    }

    @Test
    public void aServerWithNoResultEndsTheLoadAndSaysSo() throws Exception {
        logIn(20, 0);
        // From here the site answers with no result. The load must still end, hiding the progress
        // bar, and must report the connect-failed alert.
        AppTestSupport.answerWith(null);
        SearchEventsActivity events = start(SearchEventsActivity.class);
        loaded(events);
        assertEquals(string(R.string.gsConnectFailed),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        events.findViewById(R.id.bt_deviceevent).performClick();
        // The device title is set as soon as the kind is switched, before its load ends, and that
        // second load must end too.
        assertEquals(string(R.string.gsNumDeviceEvents), text(events, R.id.lvtitlestatus));
        loaded(events);
    }

    @Test
    public void namesWithAmpersandOrSemicolonReachTheListsAndTheDepartments() throws Exception {
        logIn(20, 0);
        // A canned reply whose names hold a semicolon and an XML-escaped ampersand. Every request
        // in this test gets this reply.
        AppTestSupport.answerWith("<Root><ErrCode>0</ErrCode><AutoID>7</AutoID><TotalPage>1</TotalPage><TotalRecord>1</TotalRecord>"
                + "<Item><EVTime>2024-05-06 07:08:09</EVTime><CardNO>3000999</CardNO><PersonnelID>0</PersonnelID>"
                + "<PersonnelName>Jo;e</PersonnelName><LastName>Smith &amp; Sons</LastName><DotName>Front Door</DotName>"
                + "<DeptID>9</DeptID><DeptName>R&amp;D</DeptName></Item></Root>");
        // Worked example: EVTime 2024-05-06 07:08:09 is shown as 24-05-06 07:08:09. The text is
        // card, first name, last name and door, each separated by two spaces, with &amp; decoded
        // to &.
        String row = "24-05-06 07:08:09|3000999  Jo;e Smith & Sons  Front Door";
        SearchEventsActivity events = start(SearchEventsActivity.class);
        loaded(events);
        assertEquals(List.of(row), rows(events));

        tap(events, 0);
        CardEventsDetailActivity detail = next(events, CardEventsDetailActivity.class);
        detail.findViewById(R.id.bt_add).performClick();
        loaded(detail);
        // The department request gets the same reply, so its DeptName R&amp;D must reach
        // globaldata decoded as R&D.
        assertEquals("R&D", globaldata.gsDeptmentListdatas.get(0).getDeptNameString());
        Intent tabs = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PersonnelTabsActivity.class.getName(), tabs == null ? null : tabs.getComponent().getClassName());

        // Makes the history screen query card events. Its total comes from TotalRecord, here 1.
        globaldata.gsetupCardEventBoolean = true;
        OldEventsResultActivity history = start(OldEventsResultActivity.class);
        loaded(history);
        assertEquals(List.of(row), rows(history));
        assertTrue(text(history, R.id.lvtitlestatus).endsWith(string(R.string.gsTotalNum) + "1"));
    }

    private void logIn(int shown, int refreshSeconds) {
        site = AppTestSupport.loggedIn().site();
        globaldata.gsRTimeEventNum = shown;
        globaldata.gsRTimeEventTimes = refreshSeconds;
    }

    /** Arms (2) or disarms (1) the lobby zone; the site logs a device event for each. */
    private void zone(int... statuses) throws Exception {
        for (int status : statuses) {
            AppTestSupport.call("ChangeOneDotStatus", "LineID", "1", "DpuID", "1", "DotID", "33", "Status", "" + status,
                    "BacktoNormal", "0");
        }
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Checks that the last started Intent targets the expected class; a null Intent fails the
     * comparison. Then runs that activity with the same Intent so it sees its extras.
     */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static Intent tab(PersonnelTabsActivity tabs, String tag) {
        TabHost.TabSpec spec = Shadows.shadowOf(tabs.getTabHost()).getSpecByTag(tag);
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
    }

    private static void loaded(Activity a) {
        // Polls through AppTestSupport.waitFor. Each activity passed in must have a
        // searchProgressBar view.
        AppTestSupport.waitFor(() -> a.findViewById(R.id.searchProgressBar).getVisibility() != View.VISIBLE);
    }

    private static void later(long ms) {
        // Advances the main looper clock by ms, running any timed callbacks that fall due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static ListView list(Activity a) {
        // The PullDownListView wraps the ListView that holds the adapter, headers and footers.
        return ((PullDownListView) a.findViewById(R.id.sreach_oldevents_list)).mListView;
    }

    /** Each row as "title|text". */
    private static List<String> rows(Activity a) {
        ListView list = list(a);
        List<String> rows = new ArrayList<>();
        // Skips header and footer views. Each remaining item is a Map holding ItemTitle and
        // ItemText.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            rows.add(row.get("ItemTitle") + "|" + row.get("ItemText"));
        }
        return rows;
    }

    private static void tap(Activity a, int row) {
        ListView list = list(a);
        // Adds the header count, so row 0 is the first event rather than the pull-down header.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static void pullDown(Activity a) {
        ListView list = list(a);
        // The drag goes from y = 5 down by 80 dp, converted to pixels with the display density.
        // The 1.6 s of looper time then lets the reload start.
        float dp = list.getResources().getDisplayMetrics().density;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 5 + 80 * dp, 0));
        later(1600);
    }

    private static void pick(Activity a, int field, LocalDate date) {
        a.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so March (3) is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date listener that the positive button posted, so the field holds the picked
        // date before the next step.
        ShadowLooper.idleMainLooper();
    }
}
