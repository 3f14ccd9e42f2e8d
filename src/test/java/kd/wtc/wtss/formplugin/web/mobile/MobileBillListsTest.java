/*
 * Drives the two mobile bill lists (the user's own bills and the bills applied for others) and
 * their filter pop-up through the host harness on the example data. Each test opens a form as a
 * given user and compares the entry grid's page text, which packs the page number, the page count
 * and the shown rows (bill number, person, status, date or range, creation time). The filter's
 * return data and the list's page cache (cacheBillType, cacheBillOrg) show what a saved filter
 * passed back. Rows of wtss_usergrant decide which orgs the filter accepts and whether a list
 * opens at all.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;

/** The mobile bill lists "我的单据" and "我的其他申请" with their filter pop-up, on the README's example data (today 2026-12-17). */
class MobileBillListsTest {

    /**
     * ZHANG can open both lists. LI can open only the own-bill list.
     */
    private static final long ZHANG = 1001000000000000001L;
    private static final long LI = 1001000000000000002L;

    /**
     * Reloads the example data before each test, so grants or bills changed by one test are gone
     * in the next.
     */
    @BeforeEach
    void load() throws IOException {
        Store.clear();
        Store.loadFile("examples/data.json");
    }

    /**
     * Signs in and opens the form with no params. The result is null when the form refuses to
     * open, as the grant test checks.
     */
    private static HostView open(long user, String formId) {
        Host.start(user);
        return Host.openForm(formId, Collections.emptyMap());
    }

    /**
     * The grid's page text, which most assertions compare whole or by prefix.
     */
    private static String page(HostView list) {
        return (String) list.getState("entryentity", "page");
    }

    /**
     * The list opens on the first bill type that has bills, type 2 here, and records it in
     * cacheBillType. Turning to page two shows the one remaining row. Tapping a row opens the
     * vacation form with the bill's id as pk and sourceApp myTime, and closing that form brings
     * the list back to page one.
     */
    @Test
    void myBillsShowTheFirstTypeWithBillsPageByPageAndOpenTheTappedBill() {
        HostView list = open(ZHANG, "wtss_mobilebill");
        assertTrue(page(list).startsWith("1 of 2, rows [[VA-2612-003, 张三, 暂存, 2026-12-28, 2026-12-16 15:00], [VA-2612-001,"),
            page(list));
        assertEquals("2", list.getCache().get("cacheBillType"));
        list.turnPage("entryentity", 2);
        assertEquals("2 of 2, rows [[VA-2610-004, 张三, 已驳回, 2026-10-20, 2026-10-15 11:00]]", page(list));
        list.clickRow("entryentity", 5);
        HostView bill = Host.lastOpenView();
        assertEquals("wtss_vaapply_m", bill.getFormId());
        assertEquals(2201000000000000004L, ((BillShowParameter) bill.getFormShowParameter()).getPkId());
        assertEquals("myTime", bill.getFormShowParameter().getCustomParam("sourceApp"));
        bill.close();
        assertTrue(page(list).startsWith("1 of 2"), page(list));
    }

    /**
     * Searching "006" narrows the list to one bill, and an empty search clears it. Type 4 lists an
     * SP bill. Type 1 has none and shows flexnodata. A bill added to the store afterwards appears
     * only after a pull refresh.
     */
    @Test
    void searchPullRefreshAndTheTypeComboReloadTheList() {
        HostView list = open(ZHANG, "wtss_mobilebill");
        list.search("mobilesearchap", "006");
        assertEquals("1 of 1, rows [[VA-2612-006, 张三, 已废弃, 2026-12-08, 2026-12-01 14:00]]", page(list));
        list.search("mobilesearchap", "");
        list.edit("combobilltype", "4", 0);
        assertTrue(page(list).contains("SP-2612-001"), page(list));
        list.edit("combobilltype", "1", 0);
        assertEquals(true, list.getState("flexnodata", "visible"));
        Store.load("{\"wtss_tpapply\": [{\"id\": 2201000000000000099, \"billno\": \"TP-2612-001\", \"person\": {\"id\": 1001000000000000001}, "
            + "\"creator\": {\"id\": 1001000000000000001}, \"billstatus\": \"B\", \"startdate\": \"2026-12-20\", \"enddate\": \"2026-12-21\", "
            + "\"createtime\": \"2026-12-17 09:00:00\"}]}");
        list.pullRefresh("entryentity");
        assertEquals(false, list.getState("flexnodata", "visible"));
        assertTrue(page(list).contains("TP-2612-001"), page(list));
    }

    /**
     * The filter opens with date option 3 and radiowts disabled. Ticking approved clears checkall.
     * The org lookup's _otherFilters_ carries the two org ids. After saving with the first org,
     * the list colours the filter label #276FF5, caches the org id and shows only approved bills.
     */
    @Test
    void theFilterSetsStatusRangeAndOrgOfTheList() {
        HostView list = open(ZHANG, "wtss_mobilebill");
        list.click("flextofilter");
        HostView filter = Host.lastOpenView();
        assertEquals("wtss_conditionfilter_m", filter.getFormId());
        assertEquals("3", filter.getModel().getValue("radiogroupbilldate"));
        assertEquals(false, filter.getState("radiowts", "enable"));
        filter.edit("checkapproved", "true", 0);
        assertEquals(false, filter.getModel().getValue("checkall"));
        filter.edit("radiogroupbilldate", "5", 0);
        filter.openLookup("org");
        HostView orgs = Host.lastOpenView();
        assertTrue(orgs.getFormShowParameter().<String>getCustomParam("_otherFilters_").contains("[1201000000000000001,1201000000000000002]"));
        orgs.clickRow("billlistap", 0);
        filter.click("toolsave");
        assertTrue(filter.isClosed());
        assertEquals("{\"fc\":\"#276FF5\"}", list.getState("labelfilter", "metadata"));
        assertEquals("1201000000000000001", list.getCache().get("cacheBillOrg"));
        assertEquals("1 of 1, rows [[VA-2611-007, 张三, 审批通过, 2026-11-24 ~ 2026-11-25, 2026-11-20 16:00], "
            + "[VA-2611-002, 张三, 审批通过, 2026-11-10 ~ 2026-11-11, 2026-11-05 10:00], [VA-2609-005, 张三, 审批通过, 2026-09-03, 2026-09-01 09:30]]",
            page(list));
    }

    /**
     * The second org lies outside the bill grant and is refused on save. After a reset, type 3
     * with a range of nearly a year is refused as longer than six months. A start moved to within
     * six months saves as start 00:00:00 and end 23:59:59, joined by ;.
     */
    @Test
    void theFilterRefusesAnOrgOutsideTheBillGrantsAndTooLongARange() {
        HostView filter = open(ZHANG, "wtss_conditionfilter_m");
        filter.openLookup("org");
        Host.lastOpenView().clickRow("billlistap", 1);
        filter.click("toolsave");
        assertEquals(Collections.singletonList("所选组织的权限已变更，请重新选择。"), filter.getMessages());
        filter.click("toolreset");
        assertNull(filter.getModel().getValue("org"));
        filter.edit("radiogroupbilltype", "3", 0);
        filter.edit("daterangefield_startdate", "2026-01-01", 0);
        filter.edit("daterangefield_enddate", "2026-12-17", 0);
        assertEquals("最大可查询日期范围为6个月", filter.getMessages().get(1));
        filter.edit("daterangefield_startdate", "2026-07-01", 0);
        filter.click("toolsave");
        assertEquals("2026-07-01 00:00:00;2026-12-17 23:59:59", ((Map<?, ?>) filter.getReturnData()).get("cacheTimeRange"));
    }

    /**
     * Setting the grant's orgs to null and saving lets the same second org through, so a grant
     * without orgs covers every org.
     */
    @Test
    void theFilterTakesAnyOrgUnderABillGrantOnAllOrgs() {
        DynamicObject grant = Store.find("wtss_usergrant", 9001000000000000101L);
        grant.set("orgs", null);
        Store.save(grant);
        HostView filter = open(ZHANG, "wtss_conditionfilter_m");
        filter.openLookup("org");
        Host.lastOpenView().clickRow("billlistap", 1);
        filter.click("toolsave");
        assertTrue(filter.isClosed());
    }

    /**
     * For both lists, closing the filter without saving leaves the page text as it was and gives
     * the filter label no colour metadata.
     */
    @Test
    void aFilterClosedWithoutConfirmingLeavesEitherListAsItWas() {
        for (String formId : Arrays.asList("wtss_mobilebill", "wtss_mobileotherbill")) {
            HostView list = open(ZHANG, formId);
            String shown = page(list);
            list.click("flextofilter");
            Host.lastOpenView().userClose();
            assertEquals(shown, page(list));
            assertNull(list.getState("labelfilter", "metadata"));
        }
    }

    /**
     * With no end date, the returned range keeps the text null before 23:59:59, and the list still
     * shows the bills created from the start day on.
     */
    @Test
    void aFilterWithOnlyAStartDateListsTheBillsFromThatDayOn() {
        HostView list = open(ZHANG, "wtss_mobilebill");
        list.click("flextofilter");
        HostView filter = Host.lastOpenView();
        filter.edit("daterangefield_startdate", "2026-12-01", 0);
        filter.click("toolsave");
        assertEquals("2026-12-01 00:00:00;null 23:59:59", ((Map<?, ?>) filter.getReturnData()).get("cacheTimeRange"));
        assertEquals("1 of 1, rows [[VA-2612-003, 张三, 暂存, 2026-12-28, 2026-12-16 15:00], [VA-2612-001, 张三, 审批中, "
            + "2026-12-21 ~ 2026-12-22, 2026-12-15 09:00], [VA-2612-006, 张三, 已废弃, 2026-12-08, 2026-12-01 14:00]]", page(list));
    }

    /**
     * This list shows the bills ZHANG created for other persons. Its filter hides org, refuses
     * type 3 because the overtime query right is missing, and with type 4 shows an SP bill for
     * another person.
     */
    @Test
    void otherBillsAreThoseTheUserAppliedForOthers() {
        HostView list = open(ZHANG, "wtss_mobileotherbill");
        assertEquals("1 of 1, rows [[VA-2612-008, 李四, 审批中, 2026-12-23, 2026-12-10 10:00], "
            + "[VA-2612-009, 赵六, 审批通过, 2026-12-04, 2026-12-03 09:00]]", page(list));
        list.click("flextofilter");
        HostView filter = Host.lastOpenView();
        assertEquals(false, filter.getState("org", "visible"));
        filter.edit("radiogroupbilltype", "3", 0);
        filter.click("toolsave");
        assertEquals(Collections.singletonList("无“加班”的“查询”权限，请联系管理员。"), filter.getMessages());
        filter.edit("radiogroupbilltype", "4", 0);
        filter.click("toolsave");
        assertTrue(page(list).contains("SP-2612-002, 李四"), page(list));
    }

    /**
     * A tapped row opens the for-others vacation form with sourceApp teamTime instead of myTime.
     */
    @Test
    void aTappedOtherBillOpensInTheFormForOthers() {
        HostView list = open(ZHANG, "wtss_mobileotherbill");
        list.clickRow("entryentity", 1);
        HostView bill = Host.lastOpenView();
        assertEquals("wtss_vaapplyother_m", bill.getFormId());
        assertEquals(2201000000000000009L, ((BillShowParameter) bill.getFormShowParameter()).getPkId());
        assertEquals("teamTime", bill.getFormShowParameter().getCustomParam("sourceApp"));
    }

    /**
     * A user with no grants gets a null view and a message on the first shown view. LI sees only
     * LI's own bill, which still opens in the for-others form, and cannot open the other-bills
     * list.
     */
    @Test
    void usersWithoutGrantsAreRefusedAndSeeOnlyTheirOwnBills() {
        assertNull(open(1001000000000000003L, "wtss_mobilebill"));
        assertEquals(Collections.singletonList("无单据的“查询”权限，请联系管理员。"), Host.shownViews().get(0).getMessages());
        HostView own = open(LI, "wtss_mobilebill");
        assertTrue(page(own).startsWith("1 of 1, rows [[VA-2612-008, 李四, 审批中"), page(own));
        own.clickRow("entryentity", 0);
        assertEquals("wtss_vaapplyother_m", Host.lastOpenView().getFormId());
        assertNull(open(LI, "wtss_mobileotherbill"));
        assertEquals(Collections.singletonList("无他人单据的“查询”权限，请联系管理员。"), Host.shownViews().get(0).getMessages());
    }
}
