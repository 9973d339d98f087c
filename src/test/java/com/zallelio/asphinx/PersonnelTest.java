/*
 * Exercises the personnel screens under Robolectric against a logged-in site. It covers the
 * department tree, a department's paged and searchable person list, and adding, editing and
 * deleting a person. It also covers issuing and changing a card from an NFC read, door rights,
 * head-count statistics and failure cases. Screens are built directly or from the Intent the
 * previous screen started. Shared globaldata fields, such as a department ID or the selected
 * person, carry the selection between screens. Steps wait for searchProgressBar to stop showing,
 * and site state is checked by calling the site and searching its XML reply.
 */
package com.zallelio.asphinx;

import static com.zallelio.asphinx.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallelio.widget.PullDownListView;
import com.zallelio.xmldata.globaldata;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonnelTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Each test starts from a fresh log-in, so site data added in one test is not seen by another.
     */
    @Before
    public void logIn() {
        AppTestSupport.loggedIn();
    }

    @Test
    public void departmentTreeShowsHeadCountsExpandsCollapsesAndOpensTheDepartmentsList() {
        PersonnelMAGActivity mag = screen(PersonnelMAGActivity.class);
        ListView tree = listOf(mag, R.id.sreach_control_list);
        String n = ctx.getString(R.string.gsDepartmentsNum) + "  ";
        assertEquals(List.of("Head Office", "Factory"), texts(tree, R.id.ItemTitle));
        // Adapter position 0 is the list header, so position 1 is Head Office. Clicking it shows
        // Finance and IT beneath it, and clicking it again hides them.
        tree.performItemClick(null, 1, 1);
        assertEquals(List.of("Head Office", "Finance", "IT", "Factory"), texts(tree, R.id.ItemTitle));
        // Each title row's text is the head-count label, two spaces and the count. Here Head
        // Office 1, Finance 1, IT 2, Factory 1.
        assertEquals(List.of(n + 1, n + 1, n + 2, n + 1), texts(tree, R.id.ItemText));
        tree.performItemClick(null, 1, 1);
        assertEquals(List.of("Head Office", "Factory"), texts(tree, R.id.ItemTitle));
        // With the tree collapsed, position 2 is Factory. Its info button opens the person list
        // and leaves Factory's department ID, 2, in globaldata.
        tree.getAdapter().getView(2, null, tree).findViewById(R.id.imageBt_deptInfo).performClick();
        assertEquals(PersonnelListActivity.class.getName(), next(mag));
        assertEquals("2", globaldata.gsDeptidToPersonnelListString);
    }

    @Test
    public void departmentListPagesBy40SearchesByNameOpensAPersonAndStartsANewOne() throws Exception {
        // Adds 40 people to department 4, which is IT. With IT's own 2 that makes 42: a first page
        // of 40, then 2 more after load-more.
        for (int i = 0; i < 40; i++) AppTestSupport.call("PersonOperations", "Type", "1", "DeptID", "4", "FirstName", "Extra", "LastName", "P" + i);
        PersonnelListActivity list = itList();
        ListView lv = listOf(list, R.id.sreach_oldevents_list);
        assertEquals(40, rows(lv, "ItemTitle").size());
        View more = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(() -> rows(lv, "ItemTitle").size() == 42);
        assertEquals(View.GONE, more.getVisibility());
        SearchView search = list.findViewById(R.id.PersonnelsearchView);
        // The query is submitted twice. settle() then lets any late reply be handled, so the list
        // must end as the single match.
        search.setQuery("black", true);
        search.setQuery("black", true);
        waited(list);
        settle();
        assertEquals(List.of("Anna Black"), rows(lv, "ItemTitle"));
        // Position 1 is the first person after the header. Selecting it opens the tabs and leaves
        // person 6 selected.
        lv.performItemClick(null, 1, 1);
        assertEquals(PersonnelTabsActivity.class.getName(), next(list));
        assertEquals("6", globaldata.gSelectPersonnelInfoDetail.getPersonnelIDString());
        list.findViewById(R.id.bt_add).performClick();
        assertEquals(PersonnelTabsActivity.class.getName(), next(list));
        // Adding from IT's list flags a new person and carries IT's department ID, 4.
        assertTrue(globaldata.gAddPersonnelBoolean);
        assertEquals(4, globaldata.gAddPersonnelDeptid);
    }

    @Test
    public void personIsAddedModifiedAndDeleted() throws Exception {
        itList().findViewById(R.id.bt_add).performClick();
        PersonnelInfoActivity info = screen(PersonnelInfoActivity.class);
        ((EditText) info.findViewById(R.id.et_firstname)).setText("Eve");
        ((EditText) info.findViewById(R.id.et_lastname)).setText("Adams");
        click(info, R.id.bt_apply);
        // Applying a new person saves it and shows the ID the site assigned, 7, and the person
        // lands in IT's department 4.
        assertEquals("7", ((TextView) info.findViewById(R.id.et_personnelID)).getText().toString());
        assertTrue(person(7).contains("<FirstName>Eve</FirstName><PersonnelCode>"));
        assertTrue(person(7).contains("<DeptID>4</DeptID>"));
        click(info, R.id.bt_modify);
        ((EditText) info.findViewById(R.id.et_firstname)).setText("Evelyn");
        ((EditText) info.findViewById(R.id.et_telphoneNo)).setText("555-0199");
        // Worked example: sex position 2 is stored as Female, department position 1 as DeptID 3,
        // and group position 1 as GroupID 2.
        select(info, R.id.spinnerSex, 2);
        select(info, R.id.spinnerDept, 1);
        select(info, R.id.spinnerGroup, 1);
        info.findViewById(R.id.et_bodaydate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 counts from 0, so May 6 1985 is stored as 1985-05-06.
        date.updateDate(1985, 4, 6);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        click(info, R.id.bt_apply);
        assertEquals(ctx.getString(R.string.gsModifySuccess), ShadowToast.getTextOfLatestToast());
        for (String f : new String[] {"<FirstName>Evelyn<", "<Gender>Female<", "<DeptID>3<", "<GroupID>2<",
                "<Birthday>1985-05-06<", "<Phone>555-0199<"})
            assertTrue(f, person(7).contains(f));
        click(info, R.id.bt_detele);
        confirm(info);
        // After a confirmed delete the ID field is back to -1, and the site no longer lists person
        // 7.
        assertEquals("-1", ((TextView) info.findViewById(R.id.et_personnelID)).getText().toString());
        assertNull(person(7));
    }

    @Test
    public void cardIsIssuedFromAnNfcReadModifiedLostStoppedAndDeleted() throws Exception {
        openPerson(itList(), "Anna Black");
        PersonnelCardActivity card = screen(PersonnelCardActivity.class);
        EditText no = card.findViewById(R.id.et_cardno);
        // Enabling the card with 1000001, a number already in use, is refused with the card-exist
        // toast.
        click(card, R.id.checkbox_enablecard);
        no.setText("1000001");
        click(card, R.id.bt_apply);
        assertEquals(ctx.getString(R.string.gsCardExist), ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.bt_ReadCardSN).performClick();
        Intent read = shadowOf(card).getNextStartedActivity();
        ActivityController<NFCDealCardActivity> nfc = Robolectric.buildActivity(NFCDealCardActivity.class, read).setup();
        Tag tag = Tag.createMockTag(new byte[] {0x78, 0x56, 0x34, 0x12}, new int[] {1}, new Bundle[] {new Bundle()}, 0L);
        // Delivers a tag-discovered Intent holding the mock tag and its ID. The read screen
        // finishes at once with its result.
        nfc.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, tag.getId()));
        assertTrue(nfc.get().isFinishing());
        // Passes the read screen's result code and Intent back to the card screen. The number it
        // then shows is taken from the tag's ID.
        shadowOf(card).receiveResult(read, shadowOf(nfc.get()).getResultCode(), shadowOf(nfc.get()).getResultIntent());
        assertEquals("305419896", no.getText().toString());
        click(card, R.id.bt_apply);
        assertTrue(person(6).contains("<CardNo>305419896</CardNo>"));
        click(card, R.id.bt_modify);
        no.setText("2000002");
        select(card, R.id.spinnerArea, 1);
        click(card, R.id.bt_apply);
        assertTrue(person(6).contains("<CardNo>2000002</CardNo>"));
        assertTrue(person(6).contains("<AreaID>2</AreaID>"));
        // Each button toggles its state after confirmation: lose sets IsLose True and a second
        // press sets it False; stop does the same for IsStop.
        int[] buttons = {R.id.bt_loseorunlose, R.id.bt_loseorunlose, R.id.bt_startorstop, R.id.bt_startorstop};
        String[] states = {"<IsLose>True", "<IsLose>False", "<IsStop>True", "<IsStop>False"};
        for (int i = 0; i < 4; i++) {
            click(card, buttons[i]);
            confirm(card);
            assertTrue(states[i], person(6).contains(states[i]));
        }
        // Unchecking the enable box, once confirmed, leaves the person with an empty card number.
        click(card, R.id.checkbox_enablecard);
        confirm(card);
        assertTrue(person(6).contains("<CardNo></CardNo>"));
    }

    @Test
    public void doorRightsMarkThePersonsGroupsAndAreGrantedAndRevokedInEditMode() throws Exception {
        PersonnelListActivity list = itList();
        openPerson(list, "Anna Black");
        PersonnelCardRightActivity right = screen(PersonnelCardRightActivity.class);
        // Anna Black has no card, so editing her rights is refused with a toast asking for a card
        // first.
        click(right, R.id.bt_modify);
        assertEquals(ctx.getString(R.string.gsFirstSetPersonnelCardString), ShadowToast.getTextOfLatestToast());
        openPerson(list, "Mary Jones");
        right = screen(PersonnelCardRightActivity.class);
        ListView lv = right.findViewById(R.id.list);
        // Each row is group ID, two spaces and name, then the lamp image. Mary Jones holds group 1
        // only.
        assertEquals(List.of("1  All Doors/" + R.drawable.blueledsmall, "2  Office Doors/" + R.drawable.blueledsmalloff,
                "3  Warehouse Doors/" + R.drawable.blueledsmalloff), rows(lv, "ItemTitle", "ItemImage"));
        click(right, R.id.bt_modify);
        // This list has no header, so position 1 is group 2 and position 0 is group 1. Each tap
        // toggles that group on the site, giving group 2 granted and group 1 revoked.
        lv.performItemClick(null, 1, 1);
        waited(right);
        lv.performItemClick(null, 0, 0);
        waited(right);
        assertEquals(List.of("" + R.drawable.blueledlageroff, "" + R.drawable.blueledlager, "" + R.drawable.blueledlageroff),
                rows(lv, "ItemImage"));
        String rights = AppTestSupport.call("GetPersonAccessSecurityGroups", "PersonnelID", "2");
        assertTrue(rights.contains("<SecurityGroupID>2<"));
        assertFalse(rights.contains("<SecurityGroupID>1<"));
    }

    @Test
    public void statisticsListTheHeadCountPerAreaAndGroup() {
        // The first row holds the column headings; every other row is area, group and head count.
        ListView lv = listOf(screen(PersonnelStatisticsActivity.class), R.id.sreach_control_list);
        assertEquals(List.of("Area/Group/Number", "Main Building/Staff/1", "Main Building/Managers/1", "Warehouse/Staff/1",
                "Warehouse/Managers/1", "Warehouse/Contractors/1"), rows(lv, "columns0", "columns1", "columns2"));
    }

    @Test
    public void failedOperationsOnAPersonDeletedElsewhereNameTheirOwnActionAndAddNoOne() throws Exception {
        PersonnelInfoActivity info = openPerson(itList(), "Mary Jones");
        PersonnelCardActivity card = screen(PersonnelCardActivity.class);
        // Deletes Mary Jones on the site while her screens stay open, so each later action fails.
        AppTestSupport.call("DeletePersonInfo", "PersonnelID", "2");
        click(card, R.id.bt_loseorunlose);
        confirm(card);
        assertEquals(ctx.getString(R.string.gsLoseCardFailed), ShadowToast.getTextOfLatestToast());
        click(card, R.id.bt_startorstop);
        confirm(card);
        assertEquals(ctx.getString(R.string.gsStopUseCardFailed), ShadowToast.getTextOfLatestToast());
        click(info, R.id.bt_modify);
        click(info, R.id.bt_apply);
        assertEquals(ctx.getString(R.string.gsModifyFailed), ShadowToast.getTextOfLatestToast());
        click(info, R.id.bt_apply);
        assertEquals(ctx.getString(R.string.gsModifyFailed), ShadowToast.getTextOfLatestToast());
        // Both failed applies add no one: person 7, the next ID handed out, must still be absent.
        assertNull(person(7));
    }

    @Test
    public void namesWithAnAmpersandOrASemicolonAreListed() throws Exception {
        AppTestSupport.call("PersonOperations", "Type", "1", "DeptID", "4", "FirstName", "Tom & Jerry", "LastName", "Ltd;");
        assertTrue(rows(listOf(itList(), R.id.sreach_oldevents_list), "ItemTitle").contains("Tom & Jerry Ltd;"));
        // Department replies are canned from here. The escaped R&amp;D must reach the tree as R&D.
        AppTestSupport.answerWith("<Root><ErrCode>0</ErrCode><Item><DeptID>7</DeptID><DeptCode>0007</DeptCode><DeptName>R&amp;D</DeptName>"
                + "<Director/><ParentDeptID>0</ParentDeptID><ParentDeptCode/><ParentDeptName/><PersonNum>2</PersonNum><Remark>a;b</Remark></Item></Root>");
        assertEquals(List.of("R&D"), texts(listOf(screen(PersonnelMAGActivity.class), R.id.sreach_control_list), R.id.ItemTitle));
    }

    @Test
    public void aServerWithNoResultEndsTheDepartmentLoadWithTheConnectionDialog() throws Exception {
        AppTestSupport.answerWith(null);
        screen(PersonnelMAGActivity.class);
        assertEquals(ctx.getString(R.string.gsConnectFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void aRightsChangeThatFailsAfterCancelShowsNoDialog() {
        openPerson(itList(), "Mary Jones");
        PersonnelCardRightActivity right = screen(PersonnelCardRightActivity.class);
        click(right, R.id.bt_modify);
        // Points later calls at port 1 so the rights change fails. The edit is cancelled before
        // that failure arrives, and no alert may follow.
        globaldata.webServerURLString = "http://127.0.0.1:1/WebService/AccessWS.asmx";
        ((ListView) right.findViewById(R.id.list)).performItemClick(null, 1, 1);
        right.findViewById(R.id.uCancel).performClick();
        waited(right);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The tree's Head Office expanded and IT's info button pressed: IT's person list, loaded. */
    private PersonnelListActivity itList() {
        PersonnelMAGActivity mag = screen(PersonnelMAGActivity.class);
        ListView tree = listOf(mag, R.id.sreach_control_list);
        // Expands Head Office, so position 3 (header, Head Office, Finance, IT) is IT.
        tree.performItemClick(null, 1, 1);
        tree.getAdapter().getView(3, null, tree).findViewById(R.id.imageBt_deptInfo).performClick();
        PersonnelListActivity list = Robolectric.buildActivity(PersonnelListActivity.class,
                shadowOf(mag).getNextStartedActivity()).setup().get();
        waited(list);
        return list;
    }

    /** Taps the person in the list and runs the first tab, PersonnelInfoActivity. */
    private PersonnelInfoActivity openPerson(PersonnelListActivity list, String name) {
        ListView lv = listOf(list, R.id.sreach_oldevents_list);
        // Adds 1 for the header row, since rows() counts only the persons.
        lv.performItemClick(null, rows(lv, "ItemTitle").indexOf(name) + 1, 0);
        assertEquals(PersonnelTabsActivity.class.getName(), next(list));
        return screen(PersonnelInfoActivity.class);
    }

    private static <T extends Activity> T screen(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        waited(activity);
        return activity;
    }

    private static void waited(Activity a) {
        waitFor(() -> a.findViewById(R.id.searchProgressBar).getVisibility() != View.VISIBLE);
    }

    /** Runs the main looper for half a second, so that any late reply is handled. */
    private static void settle() {
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        waited(a);
    }

    /**
     * The confirm click's work is posted to the main looper, so the looper is idled before waiting
     * for the load.
     */
    private static void confirm(Activity a) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waited(a);
    }

    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // Idles the main looper so the selection callback runs before the next step reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static ListView listOf(Activity a, int id) {
        return ((PullDownListView) a.findViewById(id)).mListView;
    }

    private static List<String> texts(ListView lv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Builds a view for every position. Views without the ID, such as the header, are
            // skipped.
            TextView t = lv.getAdapter().getView(i, null, lv).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    private static List<String> rows(ListView lv, String... keys) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i) instanceof Map<?, ?> m) {
                StringBuilder b = new StringBuilder();
                for (String k : keys) b.append(b.length() > 0 ? "/" : "").append(m.get(k));
                out.add(b.toString());
            }
        return out;
    }


    /** The stand-in's Item for the person, or null when there is none. */
    private static String person(int id) throws Exception {
        // Lists every person, with DeptID -1 and up to 1000 per page, then cuts out the Item that
        // starts with the requested ID.
        String xml = AppTestSupport.call("GetPersonCardInfosByDeptID", "DeptID", "-1", "NumPerPage", "1000");
        // The "<" after the ID stops 7 from matching an Item whose ID is 70.
        int at = xml.indexOf("<Item><PersonnelID>" + id + "<");
        return at < 0 ? null : xml.substring(at, xml.indexOf("</Item>", at));
    }
}
