/*
 * Drives the mobile home page and the forms it opens through the host harness on the example data:
 * the privacy statement, statistics config, quota list, common problems, bills, team page,
 * confirmation forms and apply chooser. Each test opens the page as a user, sometimes with params
 * for a team view. It then fires clicks, edits or custom control events and checks control state,
 * messages, the open views and the custom params handed to each opened form. takeLog is called
 * once to discard earlier output, so the next call shows only what a close caused.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.sdk.wtc.wtbs.common.enums.WTCApplyType;

/** The mobile home page "我的假勤" with its privacy page and apply chooser, on the README's example data. */
class MobileHomePageTest {

    private static final long ZHANG = 1001000000000000001L;
    private static final long LI = 1001000000000000002L;
    /**
     * The message that each refused action gives in a team view of an employee.
     */
    private static final String VIEW_ONLY = "仅可查看员工考勤数据，暂不支持所选操作。";

    /**
     * Reloads the example data before each test, so cleared signs, grants or records do not carry
     * over.
     */
    @BeforeEach
    void load() throws IOException {
        Store.clear();
        Store.loadFile("examples/data.json");
    }

    /**
     * Returns the last opened view rather than the home page, because a user without a privacy
     * sign gets the privacy form first.
     */
    private static HostView home(long user, Map<String, Object> params) {
        Host.start(user);
        Host.openForm("wtss_mobilehomepage", params);
        return Host.lastOpenView();
    }

    private static Object state(HostView view, String key, String property) {
        return view.getState(key, property);
    }

    /**
     * LI has no privacy sign, so only the privacy form is open. Confirming it closes the form and
     * opens the home page filled with LI's name.
     */
    @Test
    void unsignedUserAgreesToThePrivacyStatementAndGetsTheHomePage() {
        HostView privacy = home(LI, Collections.emptyMap());
        assertEquals("wtss_privacymob", privacy.getFormId());
        assertEquals(1, Host.openViews().size());
        assertEquals("隐私声明", state(privacy, "privacyname", "text"));
        privacy.click("btnconfirm");
        HostView page = Host.lastOpenView();
        assertEquals("wtss_mobilehomepage", page.getFormId());
        assertTrue(privacy.isClosed());
        assertEquals("李四", state(page, "labname", "text"));
    }

    /**
     * User ...003 lacks an attendance file and ...004 lacks a self-service scheme. Both get
     * flexnoauthor in place of flexnormal, and no name is filled in.
     */
    @Test
    void userWithoutFileOrSchemeSeesTheNoAuthorityPanel() {
        HostView noFile = home(1001000000000000003L, Collections.emptyMap());
        assertEquals(false, state(noFile, "flexnormal", "visible"));
        assertEquals(true, state(noFile, "flexnoauthor", "visible"));
        assertNull(state(noFile, "labname", "text"));
        HostView noScheme = home(1001000000000000004L, Collections.emptyMap());
        assertEquals(true, state(noScheme, "flexnoauthor", "visible"));
        assertEquals("您未关联假勤自助方案，", state(noScheme, "labelap12", "text"));
    }

    /**
     * Three statistics show at first. The dropdown reveals the fourth together with the settings
     * entry, and pulling up hides the fourth again.
     */
    @Test
    void headerAndTheTopThreeStatisticsExpandAndCollapse() {
        HostView page = home(ZHANG, Collections.emptyMap());
        assertEquals("开发工程师 | 研发部", state(page, "labpostandorg", "text"));
        assertEquals("11天", state(page, "labelvalue1", "text"));
        assertEquals(false, state(page, "flexstatistic4", "visible"));
        page.click("flexdropdown");
        assertEquals(true, state(page, "flexstatistic4", "visible"));
        assertEquals("8小时", state(page, "labelvalue4", "text"));
        assertEquals(true, state(page, "flexstatisticsetting", "visible"));
        page.click("flexpollup");
        assertEquals(false, state(page, "flexstatistic4", "visible"));
    }

    /**
     * The config form gets the current period's id and teamStaType 2, which matches StaTypeEnum's
     * PERIOD code. The quota setting passes 3, matching QUOTA. Closing the config reloads the
     * statistics, which shows up in the log.
     */
    @Test
    void statisticsConfigOpensWithThePeriodAndReloadsOnClose() {
        HostView page = home(ZHANG, Collections.emptyMap());
        page.click("flexsetting");
        HostView config = Host.lastOpenView();
        assertEquals("wtss_mobileconfig", config.getFormId());
        assertEquals("1801000000000000002", config.getFormShowParameter().getCustomParam("periodId"));
        assertEquals("2", config.getFormShowParameter().getCustomParam("teamStaType"));
        page.takeLog();
        config.close();
        assertTrue(page.takeLog().contains("labelvalue1.text = 11天"));
        page.click("flexsettingqt");
        assertEquals("3", Host.lastOpenView().getFormShowParameter().getCustomParam("teamStaType"));
    }

    /**
     * The first quota slot shows two decimals, yet a year without quota shows a bare 0. Tapping
     * the second slot opens the quota list with that index's source id.
     */
    @Test
    void quotaStatisticsFollowTheYearAndASlotOpensItsDetails() {
        HostView page = home(ZHANG, Collections.emptyMap());
        assertEquals("6.50", state(page, "labelvalueqt1", "text"));
        page.click("flexpanelapqt2");
        HostView list = Host.openViews().get(1);
        assertEquals("wtss_quotalistmob", list.getFormId());
        assertEquals("1901000000000000002", list.getFormShowParameter().getCustomParam("currentQuotaSourceId"));
        list.close();
        // A year without quota: the one the files start in, the year before the quota details.
        page.edit("qtdate", "2025-05-01", 0);
        assertEquals("0", state(page, "labelvalueqt1", "text"));
    }

    @Test
    void commonProblemsShowTheTopThreeAndOpenTheListOrAnAnswer() {
        HostView page = home(ZHANG, Collections.emptyMap());
        // Rows are numbered from 1, so row index 1 reads as "2.".
        assertEquals("2.忘记打卡怎么办？", page.getModel().getValue("problemtext", 1));
        ((EntryGrid) page.getControl("problementity")).clickRow(1);
        HostView answer = Host.lastOpenView();
        assertEquals("wtp_attcommproblem_mob", answer.getFormId());
        // The answer is handed over as HTML in answer_tag.
        assertEquals("<p>提交补签卡单，由主管审批。</p>", answer.getFormShowParameter().getCustomParam("answer_tag"));
        answer.close();
        page.click("moreproblem");
        assertEquals("bos_moblist", Host.lastOpenView().getFormId());
    }

    /**
     * ZHANG leads a department, so the team page opens. LI is given a privacy sign so that the
     * home page opens, but leads none, so LI gets only a message and no new view.
     */
    @Test
    void myBillsAndTheTeamPageOpenOnlyForADepartmentLeader() {
        HostView page = home(ZHANG, Collections.emptyMap());
        page.click("flexmybills");
        assertEquals("wtss_mobilebill", Host.lastOpenView().getFormId());
        Host.lastOpenView().close();
        page.click("flextoteampage");
        assertEquals("wtss_teamhomepage_m", Host.lastOpenView().getFormId());
        Store.rows("wtss_privacysign").clear();
        Store.load("{\"wtss_privacysign\": [{\"id\": 1752000000000000009, \"user\": {\"id\": 1001000000000000002}, \"privacy\": {\"id\": 1751000000000000001}}]}");
        HostView notLeader = home(LI, Collections.emptyMap());
        notLeader.click("flextoteampage");
        assertEquals(Collections.singletonList("您还未有负责部门，请联系管理员。"), notLeader.getMessages());
        assertEquals(1, Host.openViews().size());
    }

    /**
     * paramUserid and paramDate show the employee's page to the viewer and hide the team entry.
     * Settings, bills and apply are each refused with VIEW_ONLY, and none of them opens a view.
     */
    @Test
    void teamViewOfAnEmployeeIsReadOnly() {
        Map<String, Object> params = new HashMap<>();
        params.put("paramUserid", LI);
        params.put("paramDate", "2026-12-16");
        HostView page = home(ZHANG, params);
        assertEquals("李四", state(page, "labname", "text"));
        assertEquals(false, state(page, "flextoteampage", "visible"));
        page.click("flexsetting");
        page.click("flexmybills");
        page.customEvent("customaudit", "clickAudit", "wtss_vaapply");
        assertEquals(Collections.nCopies(3, VIEW_ONLY), page.getMessages());
        assertEquals(1, Host.openViews().size());
    }

    /**
     * getDateData returns one entry per listed day, each carrying abnormal, date and dayType.
     * getAttRecord returns that day's punch times. Selecting an ended period reloads the
     * statistics and shows the confirm button, and period ...0003 of the other file also shows 21
     * days.
     */
    @Test
    void calendarMonthDayRecordsAndPeriodChoice() {
        HostView page = home(ZHANG, Collections.emptyMap());
        page.customEvent("customcalendar", "getDateData",
            "{\"chooseDay\":\"2026-12-15\",\"dateList\":[\"2026-12-14\",\"2026-12-15\"]}");
        String month = (String) state(page, "customcalendar", "data");
        assertTrue(month.contains("{\"abnormal\":true,\"date\":\"2026-12-15\",\"dayType\":\"work\"}"), month);
        assertTrue(month.contains("{\"abnormal\":false,\"date\":\"2026-12-14\",\"dayType\":\"work\"}"), month);
        page.customEvent("customcalendar", "getAttRecord", "2026-12-14");
        String day = (String) state(page, "customcalendar", "data");
        assertTrue(day.contains("2026-12-14 08:55:00") && day.contains("2026-12-14 18:05:00"), day);
        page.customEvent("customperiod", "selectPeriod",
            "{\"id\":\"1801000000000000001\",\"attFileBid\":\"1302000000000000001\",\"endDate\":\"2026-11-30\"}");
        assertEquals("21天", state(page, "labelvalue1", "text"));
        assertEquals(true, state(page, "btn_attcon", "visible"));
        page.customEvent("customperiod", "selectPeriod", "{\"id\":\"1801000000000000003\",\"attFileBid\":\"1302000000000000002\"}");
        assertEquals("21天", state(page, "labelvalue1", "text"));
    }

    /**
     * abnormalDeal with a method id opens the sign-card application, captioned and flagged as
     * coming from an abnormal day.
     */
    @Test
    void abnormalDayOpensTheSignCardApplication() {
        HostView page = home(ZHANG, Collections.emptyMap());
        page.customEvent("customcalendar", "abnormalDeal", "{\"methodId\":\"1050_S\"}");
        HostView apply = Host.lastOpenView();
        assertEquals("wtss_spapply_m", apply.getFormId());
        assertEquals("补签申请", apply.getFormShowParameter().getCustomParam("billcaption"));
        assertEquals(true, apply.getFormShowParameter().getCustomParam("isAbnormal"));
    }

    /**
     * The count shows one pending record. Opening a pending record gives the list narrowed to type
     * 2, and closing it recounts. A record that is no longer pending opens the bill, whose pk is
     * the bill id ...2102...002 and not the record id ...2101...002.
     */
    @Test
    void confirmationOpensTheListWhenPendingElseTheBillAndRefreshesOnClose() {
        HostView page = home(ZHANG, Collections.emptyMap());
        assertEquals("1", state(page, "unconfirmsize", "text"));
        page.customEvent("customcalendar", "attConfirm",
            "{\"attConfirmId\":2101000000000000001,\"confirmDate\":\"2026-11-30\"}");
        HostView list = Host.openViews().get(1);
        assertEquals("wtss_attconfirmlist", list.getFormId());
        assertEquals("2", list.getFormShowParameter().getCustomParam("confirmtype"));
        page.takeLog();
        list.close();
        assertTrue(page.takeLog().contains("unconfirmsize.text = 1"));
        page.customEvent("customcalendar", "attConfirm",
            "{\"attConfirmId\":2101000000000000002,\"confirmDate\":\"2026-12-01\"}");
        HostView bill = Host.lastOpenView();
        assertEquals("wtss_attconfmob", bill.getFormId());
        assertEquals(2102000000000000002L, ((kd.bos.bill.BillShowParameter) bill.getFormShowParameter()).getPkId());
    }

    /**
     * While records are pending, the button opens the list. Once every record has status B, the
     * button only reports the confirm done elsewhere, hides the banner and opens nothing.
     */
    @Test
    void toBeConfirmedOpensTheListOrTellsItWasDoneElsewhere() {
        HostView page = home(ZHANG, Collections.emptyMap());
        page.click("btntobeconfirm");
        assertEquals("wtss_attconfirmlist", Host.openViews().get(1).getFormId());
        Host.openViews().get(1).close();
        Store.rows("wtam_attconrecord").forEach(r -> r.set("status", "B"));
        page.click("btntobeconfirm");
        assertEquals(Collections.singletonList("未确认消息已在其他渠道完成确认。"), page.getMessages());
        assertEquals(false, state(page, "unconfirmflex", "visible"));
        assertEquals(1, Host.openViews().size());
    }

    /**
     * Overtime opens its bill directly, but vacation first opens a modal chooser. Choosing option
     * 2 returns applyType OTHER, and the page then opens the for-others vacation form with
     * billapplyType 1.
     */
    @Test
    void applyChooserReturnsTheChoiceAndTheHomePageOpensThatBill() {
        HostView page = home(ZHANG, Collections.emptyMap());
        page.customEvent("customaudit", "clickAudit", "wtss_otapply");
        assertEquals("wtss_otapply_m", Host.lastOpenView().getFormId());
        Host.lastOpenView().close();
        page.getPageCache().remove("cacheTimestamp");
        page.customEvent("customaudit", "clickAudit", "wtss_vaapply");
        HostView chooser = Host.lastOpenView();
        assertEquals(ShowType.Modal, chooser.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("休假", state(chooser, "labelapplyname", "text"));
        chooser.edit("radiogroupapply", "2", 0);
        assertEquals(WTCApplyType.OTHER, ((Map<?, ?>) chooser.getReturnData()).get("applyType"));
        assertEquals("wtss_vaapplyother_m", Host.lastOpenView().getFormId());
        assertEquals(1, (int) Host.lastOpenView().getFormShowParameter().getCustomParam("billapplyType"));
    }

    /**
     * The second clickAudit, fired straight after the first, opens no second view. Closing the
     * chooser with vectorclose opens no bill and leaves the page open.
     */
    @Test
    void closingTheChooserWithoutChoosingOpensNothing() {
        HostView page = home(ZHANG, Collections.emptyMap());
        page.customEvent("customaudit", "clickAudit", "wtss_vaapply");
        page.customEvent("customaudit", "clickAudit", "wtss_spapply");
        assertEquals(2, Host.openViews().size());
        Host.lastOpenView().click("vectorclose");
        assertEquals(1, Host.openViews().size());
        assertFalse(page.isClosed());
    }
}
