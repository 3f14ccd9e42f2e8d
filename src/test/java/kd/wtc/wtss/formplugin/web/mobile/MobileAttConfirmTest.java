/*
 * Drives the attendance confirmation list and its mobile bill through the host harness on the
 * example data. The forms are opened either from the ZHANG user's home-page calendar or as the LI
 * user's own list. Each test reads control state, messages and stored records to check what each
 * record state shows, which records keep the bill from being used, and how a confirm changes the
 * record and moves the list on. Tests that change stored rows do so before the form is opened, so
 * that the form shows the change.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;

/** The attendance confirmation list (wtss_attconfirmlist) and its mobile bill (wtss_attconfmob), on the example data. */
class MobileAttConfirmTest {

    /**
     * User ids the tests sign in as: ZHANG reaches the bill through the home page, while LI opens
     * the list directly.
     */
    private static final long ZHANG = 1001000000000000001L;
    private static final long LI = 1001000000000000002L;
    /**
     * The pending record that covers a whole period. The other record ids below are passed as
     * literals.
     */
    private static final String PERIOD_RECORD = "2101000000000000001";

    /**
     * Runs before every test. The store is cleared and then reloaded, so rows that one test edits
     * or clears, such as grants and statuses, do not carry into the next test.
     */
    @BeforeEach
    void load() throws IOException {
        Store.clear();
        Store.loadFile("examples/data.json");
    }

    /**
     * Finds the most recently opened view of a form. reduce keeps the later of each pair, so with
     * two views of one form the last one wins, and null comes back when none is open.
     */
    private static HostView open(String formId) {
        return Host.openViews().stream().filter(v -> v.getFormId().equals(formId)).reduce((a, b) -> b).orElse(null);
    }

    /** 张三's home page, then the calendar's confirmation of the record: the list for a pending one, else the bill. */
    private static HostView fromHomePage(String recordId) {
        Host.start(ZHANG);
        HostView home = Host.openForm("wtss_mobilehomepage", Collections.emptyMap());
        // The payload is built by concatenation, so recordId goes into the JSON as a bare number
        // rather than a quoted string.
        home.customEvent("customcalendar", "attConfirm", "{\"attConfirmId\":" + recordId + "}");
        // Whatever the event opened last: the list for a pending record, otherwise the bill.
        return Host.lastOpenView();
    }

    /**
     * Opens LI's list for the employee id cached under cache_id_employeeid. A null confirmType
     * leaves the param out so the list is not narrowed, while "1" narrows it to fewer tabs, as the
     * tab test's last assertion shows.
     */
    private static HostView liList(String confirmType) {
        Host.start(LI);
        Map<String, Object> params = new HashMap<>();
        params.put("cache_id_employeeid", "1101000000000000002");
        if (confirmType != null) {
            params.put("confirmtype", confirmType);
        }
        return Host.openForm("wtss_attconfirmlist", params);
    }

    private static DynamicObject record(String id) {
        // get() throws when no row has the id, so a mistyped id fails the test at once rather than
        // passing null along.
        return Store.rows("wtam_attconrecord").stream().filter(r -> String.valueOf(r.getPkValue()).equals(id)).findFirst().get();
    }

    /**
     * Traced example: attendance days went from 20 to 21, so that item lands in set B with both
     * values. Overtime has only a latest value and lands in set A. The late count has only a last
     * value and lands in set C. D must contain the A entry. The difference panel stays hidden
     * until isshowdiff is switched on, and switching it on hides the flat detail list.
     */
    @Test
    void billShowsItemsAsTheirSourcesAndTheChangesSinceTheRevokedConfirmation() {
        HostView bill = fromHomePage(PERIOD_RECORD);
        assertEquals("wtss_attconfmob", bill.getFormId());
        assertEquals("[{\"attitem\":\"出勤天数\",\"unit\":\"天\",\"value\":\"21\",\"lastvalue\":\"20\"},"
            + "{\"attitem\":\"加班时长\",\"unit\":\"小时\",\"value\":\"6.5\"}]", bill.getState("confattitemtable", "data"));
        assertEquals("[{\"attitem\":\"加班时长\",\"unit\":\"小时\",\"latestvalue\":\"6.5\",\"changedescription\":\"A\"}]", bill.getState("A", "data"));
        assertEquals("[{\"attitem\":\"出勤天数\",\"unit\":\"天\",\"latestvalue\":\"21\",\"lastvalue\":\"20\",\"changedescription\":\"B\"}]",
            bill.getState("B", "data"));
        assertEquals("[{\"attitem\":\"迟到次数\",\"unit\":\"次\",\"lastvalue\":\"1\",\"changedescription\":\"C\"}]", bill.getState("C", "data"));
        assertTrue(((String) bill.getState("D", "data")).contains("\"changedescription\":\"A\""));
        assertEquals(true, bill.getState("isshowdiff", "visible"));
        assertEquals(false, bill.getState("differenceflex", "visible"));
        bill.edit("isshowdiff", true, 0);
        assertEquals(false, bill.getState("flexdetaillist", "visible"));
        assertEquals(true, bill.getState("differenceflex", "visible"));
    }

    /**
     * An unconfirmed record shows the head reminder with its deadline, shows its covered range
     * with the two ends joined by ~, and colours the status label #FF8F0F through the label's
     * metadata.
     */
    @Test
    void unconfirmedBillShowsItsDeadlineAndRange() {
        HostView bill = fromHomePage(PERIOD_RECORD);
        assertEquals(true, bill.getState("flexheadremind", "visible"));
        assertEquals("2026-12-31", bill.getState("headreminddate", "text"));
        assertEquals("2026-11-01~2026-11-30", bill.getState("labelattconfrange", "text"));
        assertTrue(((String) bill.getState("labelapattconfstatus", "metadata")).contains("\"fc\":\"#FF8F0F\""));
    }

    /**
     * Opens one record for each state and checks the panel it gets: confirmed, revoked, overdue,
     * invalid, and one sent to another person. That last record reuses the retraction panel with a
     * refusal text. The overdue record covers a single day, so its range label shows one date
     * without ~.
     */
    @Test
    void eachStateShowsItsPanel() {
        HostView confirmed = fromHomePage("2101000000000000002");
        assertEquals(true, confirmed.getState("flexheadremind2", "visible"));
        assertEquals("已确认", confirmed.getState("labelapattconfstatus", "text"));
        assertEquals("2026-12-03 09:00", confirmed.getState("headreminddate2", "text"));
        assertEquals(false, confirmed.getState("flexbutton", "visible"));
        HostView revoked = fromHomePage("2101000000000000003");
        assertEquals(true, revoked.getState("flexretraction", "visible"));
        assertEquals(false, revoked.getState("flexdetail", "visible"));
        assertEquals("2026-12-02 09:30", revoked.getState("headreminddate1", "text"));
        HostView overdue = fromHomePage("2101000000000000004");
        assertEquals(true, overdue.getState("flexheadremind3", "visible"));
        assertEquals("2026-10-20", overdue.getState("headreminddate3", "text"));
        assertEquals("2026-10-15", overdue.getState("labelattconfrange", "text"));
        HostView invalid = fromHomePage("2101000000000000005");
        assertEquals(true, invalid.getState("flexheadremind4", "visible"));
        assertEquals("已失效", invalid.getState("labelapattconfstatus", "text"));
        assertEquals("该考勤确认记录已失效，无需确认。", invalid.getState("headremind5", "text"));
        HostView notYours = fromHomePage("2101000000000000012");
        assertEquals(true, notYours.getState("flexretraction", "visible"));
        assertEquals("该考勤确认单不是发送给您的，您无权查看。", notYours.getState("labelap", "text"));
    }

    /**
     * Three blocking causes are checked in turn on one store. First, the period's busistatus is
     * set to 0. It is then set back to 1, so that only the next cause applies: the record is
     * pointed at record 010's file, whose usablestatus is set to 1. Last, every file's accountto
     * is set one day short of the period's last day. Under that last cause an already confirmed
     * record still shows its confirmed panel, not the refusal.
     */
    @Test
    void inactivePeriodDiscardedFileOrUnaccountedDatesBlockTheBill() {
        Store.rows("wtp_perattperiod").get(0).set("busistatus", "0");
        assertEquals("人员考勤期间已失效，该考勤确认单不可用。", fromHomePage("2101000000000000003").getState("labelap", "text"));
        Store.rows("wtp_perattperiod").get(0).set("busistatus", "1");
        record("2101000000000000003").set("attfile", record("2101000000000000010").get("attfile"));
        Store.rows("wtp_attfilebase").get(1).set("usablestatus", "1");
        assertEquals("考勤档案已废弃，该考勤确认单不可用。", fromHomePage("2101000000000000003").getState("labelap", "text"));
        DynamicObject wtte = new DynamicObject("wtteinfo");
        wtte.set("accountto", Store.toDate("2026-11-29", null));
        Store.rows("wtp_attfilebase").forEach(f -> f.set("wtteinfo", wtte));
        assertEquals("部分日期尚未核算，暂不能确认。", fromHomePage(PERIOD_RECORD).getState("labelap", "text"));
        HostView confirmed = fromHomePage("2101000000000000002");
        assertEquals(false, confirmed.getState("flexretraction", "visible"));
        assertEquals(true, confirmed.getState("flexheadremind2", "visible"));
    }

    /**
     * Without a confirm type, the list gets one tab per pending record, keyed by record id and
     * titled with its range, and opens the first tab's bill at once. Selecting the second tab
     * opens that record's bill, whose head shows only the first half of the lastInvalid text.
     */
    @Test
    void listHasATabPerPendingRecordOfTheTypeAndOpensTheSelectedOnesBill() {
        HostView list = liList(null);
        assertEquals("2101000000000000010,2101000000000000011", list.getState("tabap", "pages"));
        assertEquals("2026-12-01~2026-12-31", list.getState("2101000000000000010", "text"));
        assertEquals("2026-12-02", list.getState("2101000000000000011", "text"));
        assertEquals((Object) 2101000000000000010L, Host.lastOpenView().getFormShowParameter().getCustomParam("attConfirmId"));
        assertEquals(true, list.getState("mtoolbarap", "visible"));
        list.selectTab("tabap", "2101000000000000011");
        HostView bill = Host.lastOpenView();
        assertEquals((Object) 2101000000000000011L, bill.getFormShowParameter().getCustomParam("attConfirmId"));
        assertEquals("上次确认的结果已失效，", bill.getState("headremind", "text"));
        assertEquals("2101000000000000011", liList("1").getState("tabap", "pages"));
    }

    /**
     * Deactivating and saving period ...0003 makes the opened record's bill refuse. The list then
     * hides the confirm toolbar mtoolbarap and shows mtoolbarap1 instead.
     */
    @Test
    void aRecordItsBillRefusesLeavesTheListWithoutTheConfirmToolbar() {
        DynamicObject period = Store.find("wtp_perattperiod", 1801000000000000003L);
        period.set("busistatus", "0");
        Store.save(period);
        HostView list = liList(null);
        assertEquals(false, list.getState("mtoolbarap", "visible"));
        assertEquals(true, list.getState("mtoolbarap1", "visible"));
    }

    /**
     * A confirm sets the record's status to B, stamps confirmtime, puts one success message on the
     * list and opens the next tab's bill. Confirming the last pending record leaves its bill on
     * the confirmed panel and switches the list to the other toolbar.
     */
    @Test
    void confirmFromTheListConfirmsTheRecordTellsTheListAndMovesOn() {
        HostView list = liList(null);
        list.itemClick("btnconfirm");
        assertEquals("B", record("2101000000000000010").getString("status"));
        assertNotNull(record("2101000000000000010").getDate("confirmtime"));
        assertEquals(Collections.singletonList("确认成功。"), list.getMessages());
        assertEquals((Object) 2101000000000000011L, Host.lastOpenView().getFormShowParameter().getCustomParam("attConfirmId"));
        list.itemClick("btnconfirm");
        assertEquals("B", record("2101000000000000011").getString("status"));
        assertEquals(true, Host.lastOpenView().getState("flexheadremind2", "visible"));
        assertEquals(false, list.getState("mtoolbarap", "visible"));
        assertEquals(true, list.getState("mtoolbarap1", "visible"));
    }

    /**
     * Confirming in the list that the home page opened, and then closing that list, hides the home
     * page's unconfirmed banner, so the list's close reaches the page.
     */
    @Test
    void homePageIsToldWhenTheListClosesAfterTheConfirm() {
        fromHomePage(PERIOD_RECORD);
        HostView list = open("wtss_attconfirmlist");
        list.itemClick("btnconfirm");
        list.userClose();
        assertEquals(false, open("wtss_mobilehomepage").getState("unconfirmflex", "visible"));
    }

    /**
     * With every wtss_usergrant row cleared, the click only adds the no-right message and the
     * status stays A. Setting status C straight on the record then makes the bill's own confirm
     * operation refuse, and no success message reaches the list.
     */
    @Test
    void confirmIsRefusedWithoutTheRightOrWhenTheRecordIsNoLongerPending() {
        Store.rows("wtss_usergrant").clear();
        HostView list = liList(null);
        list.itemClick("btnconfirm");
        assertEquals(Collections.singletonList("您没有考勤确认的权限，请联系管理员。"), list.getMessages());
        assertEquals("A", record("2101000000000000010").getString("status"));
        record("2101000000000000010").set("status", "C");
        Host.lastOpenView().operate("confirm");
        assertEquals(Collections.singletonList("考勤确认记录已确认、超期、撤销或失效，不能确认。"), Host.lastOpenView().getMessages());
        assertFalse(list.getMessages().contains("确认成功。"));
    }
}
