/*
 * Drives the PC personal home and the forms it opens through the Host harness. Each test reloads
 * the example store. open then starts a session as the given user and shows the home, storing it
 * in the home field. The rows helper flattens an entry's rows into "name=value" strings so the
 * statistic, quota and quick-app grids compare as plain lists. Tests follow the home into the
 * period picker, the statistic and app settings, apply forms, quota details, confirmations and
 * problems. They check what each returns to the home and what it stores, such as the
 * wtss_userstaconf rows.
 */
package kd.wtc.wtss.formplugin.web.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** The PC personal home page (wtss_pcpersonhome) and its dialogs, on the README's example data. */
class PersonHomePCTest {

    private static final long ZHANG = 1001000000000000001L;
    /**
     * Period entry that the picker returns; its period is named 2026年11月.
     */
    private static final long NOVEMBER = 1801000000000000001L;

    /**
     * Replaced by each open call, so a test that opens several users reads the latest home.
     */
    private HostView home;

    @BeforeEach
    void load() throws IOException {
        Store.clear();
        Store.loadFile("examples/data.json");
    }

    private HostView open(long user) {
        // Starting a fresh session per call lets one test switch users.
        Host.start(user);
        home = Host.openForm("wtss_pcpersonhome", Collections.emptyMap());
        return home;
    }

    /** The entry's rows as "name=value". */
    private static List<String> rows(HostView view, String entry, String name, String value) {
        // A null value column gives the name alone. Values go through getString, so they appear as
        // stored text such as 6.50.
        return view.getModel().getEntryEntity(entry).stream().map(r -> r.getString(name) + (value == null ? "" : "=" + r.getString(value)))
            .collect(Collectors.toList());
    }

    @Test
    void openingShowsTheDayPeriodAndQuotaStatisticsTheQuickAppsAndTheProblems() {
        open(ZHANG);
        assertEquals(Arrays.asList("出勤时长(小时)=8", "加班时长(小时)=0", "缺卡次数(次)=0"),
            rows(home, "dateentryentitycount", "datasounamedate", "datasouvaluedate"));
        assertEquals(Arrays.asList("出勤天数(天)=11", "加班时长(小时)=2", "迟到次数(次)=0", "请假时长(小时)=8"),
            rows(home, "perentryentitycount", "datasounamepre", "datasouvaluepre"));
        // Quota totals show two decimals with their unit.
        assertEquals(Arrays.asList("年假=6.50天", "调休假=12.00小时"), rows(home, "qtentryentitycount", "datasounameqt", "datasouvalueqt"));
        assertEquals(Arrays.asList("休假申请", "加班申请", "补签申请"), rows(home, "fastappentryentity", "fastname", null));
        assertEquals("1.如何申请年假？", home.getState("labelquestion1", "text"));
        assertEquals("2026年12月", home.getModel().getDataEntity().getDynamicObject("attperiod").getString("name"));
        // btn_attcon is hidden for December; November's confirmation shows it in the picker test.
        assertEquals(false, home.getState("btn_attcon", "visible"));
        assertEquals(false, home.getState("perflex", "visible"));
    }

    @Test
    void aUserWithoutFileSchemeOrPeriodIsTold() {
        // This user has no valid file, so the quick-app grid is hidden too.
        open(1001000000000000003L);
        assertEquals(Collections.singletonList("您无有效的考勤档案，请联系管理员。"), home.getMessages());
        assertEquals(false, home.getState("fastappentryentity", "visible"));
        // This user has a file but no self-service scheme.
        open(1001000000000000004L);
        assertEquals(Collections.singletonList("您未关联假勤自助方案，请联系管理员。"), home.getMessages());
        // With the period rows cleared, ZHANG gets the no-period message and the main panel is
        // hidden.
        Store.rows("wtp_perattperiod").clear();
        open(ZHANG);
        assertEquals(Collections.singletonList("您的档案未有人员考勤期间，导致首页数据无法查看，请联系管理员。"), home.getMessages());
        assertEquals(false, home.getState("flexpanelap", "visible"));
    }

    @Test
    void thePeriodPickerListsThePeriodsBegunAndReloadsThePeriodStatistics() {
        open(ZHANG);
        // The period tab shows the period field in place of the day field.
        home.selectTab("tabap", "pertabpage");
        assertEquals(true, home.getState("attperiod", "visible"));
        assertEquals(false, home.getState("daydate", "visible"));
        home.openLookup("attperiod");
        HostView picker = Host.lastOpenView();
        assertEquals("wtss_attperiod_f7list", picker.getFormId());
        BillList list = picker.getControl("billlistap");
        // Two periods are listed, and the row of period entry 1801000000000000002 comes
        // preselected.
        assertEquals(2, list.refresh().size());
        assertEquals(1801000000000000002L, list.getSelectedRows().get(0).getPrimaryKeyValue());
        // Row 0 is November. OK closes the picker, and the home reloads its period statistics for
        // the new entry.
        picker.clickRow("billlistap", 0);
        picker.click("btnok");
        assertTrue(picker.isClosed());
        assertEquals(NOVEMBER, home.getModel().getDataEntity().getDynamicObject("attperiodentry").getLong("id"));
        assertEquals("2026年11月", home.getModel().getDataEntity().getDynamicObject("attperiod").getString("name"));
        assertEquals("出勤天数(天)=21", rows(home, "perentryentitycount", "datasounamepre", "datasouvaluepre").get(0));
        // November has a confirmation sent to the user
        assertEquals(true, home.getState("btn_attcon", "visible"));
    }

    @Test
    void thePickerWantsARowAndItsCloseOrDoubleClickReturns() {
        open(ZHANG);
        // Opens the picker directly as a modal over the home, so its OK, double-click and close
        // can be tested alone.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtss_attperiod_f7list");
        parameter.setBillFormId("wtss_perattperiodquery");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        HostView picker = Host.open(parameter, home);
        // OK with no row chosen shows a message and keeps the picker open.
        picker.click("btnok");
        assertEquals(Collections.singletonList("没有选中行"), picker.getMessages());
        assertFalse(picker.isClosed());
        ((BillList) picker.getControl("billlistap")).doubleClickRow(0);
        assertTrue(picker.isClosed());
        assertEquals(NOVEMBER, ((Map<?, ?>) picker.getReturnData()).get("pkvalue"));
        assertEquals(1806000000000000011L, ((Map<?, ?>) picker.getReturnData()).get("attperiod"));
        picker = Host.open(parameter, home);
        // Close returns no data.
        picker.click("btnclose");
        assertTrue(picker.isClosed());
        assertEquals(null, picker.getReturnData());
    }

    @Test
    void theStatisticsSettingsSaveTheShownItemsOfTheTabAndTheHomePageShowsThem() {
        open(ZHANG);
        home.selectTab("tabap", "pertabpage");
        // attstavector opens the settings on the home's current tab with configtype "B".
        home.click("attstavector");
        HostView settings = Host.lastOpenView();
        assertEquals("wtss_countcig", settings.getFormId());
        assertEquals("B", settings.getFormShowParameter().getCustomParam("configtype"));
        assertEquals("pertabpage", settings.getState("tabap", "current"));
        // Row 0's remove icon is hidden.
        assertEquals(false, settings.getState("unshowiconpre@0", "visible"));
        // Row 1, 加班时长, moves to the hidden list.
        settings.clickRow("showentryentitypre", 1);
        settings.click("unshowiconpre");
        assertEquals(Collections.singletonList("加班时长"), rows(settings, "unshowentryentitypre", "unshowtextpre", null));
        settings.click("btnok");
        assertTrue(settings.isClosed());
        // OK stores the shown items of all three tabs; those of the period tab under statistic type "2"
        assertEquals(3, Store.query("wtss_userstaconf").size());
        DynamicObject choice = Store.query("wtss_userstaconf", new QFilter("statype", "=", "2")).get(0);
        assertEquals("2", choice.getString("terminal"));
        // items holds the ids of the three items still shown, in order, and the home's period grid
        // shows the same three.
        assertEquals(Arrays.asList(1802000000000000001L, 1802000000000000003L, 1802000000000000004L), choice.get("items"));
        assertEquals(Arrays.asList("出勤天数(天)", "迟到次数(次)", "请假时长(小时)"), rows(home, "perentryentitycount", "datasounamepre", null));
    }

    @Test
    void theSettingsCloseUnsavedWithoutAMoveAndRefuseAnEmptyTab() {
        open(ZHANG);
        home.click("attstavector");
        HostView settings = Host.lastOpenView();
        // OK with nothing moved closes the settings and stores no row.
        settings.click("btnok");
        assertTrue(settings.isClosed());
        assertTrue(Store.query("wtss_userstaconf").isEmpty());
        home.click("attstavector");
        settings = Host.lastOpenView();
        // Removing row 0 three times empties showentryentity, and OK refuses with a message and
        // stays open.
        for (int i = 0; i < 3; i++) {
            settings.clickRow("showentryentity", 0);
            settings.click("unshowicon");
        }
        settings.click("btnok");
        assertEquals(Collections.singletonList("请至少选择一个常用指标。"), settings.getMessages());
        assertFalse(settings.isClosed());
    }

    @Test
    void aRuleWithoutQuotaConfigHasNoQuotaTabsAndSavesNoQuotaChoice() {
        // The first workspace's quota config is cleared in place, without Store.save, and the home
        // already reads the change.
        Store.rows("wtss_ssscheme").get(0).getDynamicObjectCollection("workspaces").get(0).set("quotaconfig", null);
        open(ZHANG);
        assertEquals(false, home.getState("qttabpage", "visible"));
        assertTrue(home.getModel().getEntryEntity("qtentryentitycount").isEmpty());
        home.click("attstavector");
        HostView settings = Host.lastOpenView();
        assertEquals(false, settings.getState("qttabpage", "visible"));
        settings.clickRow("showentryentity", 2);
        settings.click("unshowicon");
        settings.click("btnok");
        assertTrue(settings.isClosed());
        // Only statistic types "1" and "2" are stored; no quota type.
        assertEquals(Arrays.asList("1", "2"), Store.query("wtss_userstaconf").stream().map(r -> r.getString("statype")).sorted()
            .collect(Collectors.toList()));
    }

    @Test
    void aQuickAppOpensItsApplyFormOnceAndTheAppSettingsChooseTheShownApps() {
        open(ZHANG);
        // A quick app opens its apply form in a new main tab in add-new mode.
        home.clickRow("fastappentryentity", 0);
        HostView apply = Host.lastOpenView();
        assertEquals("wtabm_vaapplyself", apply.getFormId());
        assertEquals(ShowType.MainNewTabPage, apply.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(OperationStatus.ADDNEW, apply.getFormShowParameter().getStatus());
        // A second click opens nothing new: the home and one apply form.
        home.clickRow("fastappentryentity", 0);
        assertEquals(2, Host.openViews().size());
        home.click("configap");
        HostView apps = Host.lastOpenView();
        assertEquals("wtss_appconfig", apps.getFormId());
        apps.clickRow("showentryentity", 0);
        apps.click("unshowicon");
        assertEquals(Collections.singletonList("休假申请"), rows(apps, "unshowentryentity", "unshowtext", null));
        apps.click("btnok");
        assertTrue(apps.isClosed());
        // The removed app drops off the home's quick-app grid.
        assertEquals(Arrays.asList("加班申请", "补签申请"), rows(home, "fastappentryentity", "fastname", null));
        home.click("configap");
        apps = Host.lastOpenView();
        // A hidden app keeps its picture in the settings.
        assertEquals(Collections.singletonList("/images/wtss/pc/vaapply.png"), rows(apps, "unshowentryentity", "unshowpic", null));
        // Restoring the app and then removing all three apps leaves none, and OK refuses.
        apps.clickRow("unshowentryentity", 0);
        apps.click("showicon");
        for (int i = 0; i < 3; i++) {
            apps.clickRow("showentryentity", 0);
            apps.click("unshowicon");
        }
        apps.click("btnok");
        assertEquals(Collections.singletonList("请至少添加一个功能到快速发起。"), apps.getMessages());
        assertFalse(apps.isClosed());
    }

    @Test
    void aQuotaRowOpensItsLineDetailsOfTheYear() {
        open(ZHANG);
        home.selectTab("tabap", "qttabpage");
        assertEquals(true, home.getState("qtflex", "visible"));
        // A quota row opens its line details, captioned with the type name and given this year as
        // selectYear.
        home.clickRow("qtentryentitycount", 0);
        HostView details = Host.lastOpenView();
        assertEquals("wtss_qtlinedetaillayout", details.getFormId());
        assertEquals("定额明细-年假", details.getFormShowParameter().getCaption());
        assertEquals(String.valueOf(java.time.LocalDate.now().getYear()), details.getFormShowParameter().getCustomParam("selectYear"));
        // The list holds the two line details of that type.
        assertEquals(Arrays.asList(1903000000000000001L, 1903000000000000003L), ((BillList) details.getControl("billlistap")).refresh()
            .stream().map(DynamicObject::getPkValue).sorted().collect(Collectors.toList()));
    }

    @Test
    void theCalendarPicksTheDayAndOpensTheSignCardApplyForAnAbnormalDay() {
        open(ZHANG);
        String day = "2026-12-15";
        // getAttRecord with a day sets daydate and reloads the day statistics, now showing one
        // missed card. The calendar data then includes that day's 08:55:00 punch.
        home.customEvent("customcalendar", "getAttRecord", day);
        assertEquals(day, kd.wtc.wtbs.common.util.WTCDateUtils.date2Str(home.getModel().getDataEntity().getDate("daydate"), "yyyy-MM-dd"));
        assertEquals("缺卡次数(次)=1", rows(home, "dateentryentitycount", "datasounamedate", "datasouvaluedate").get(2));
        assertTrue(((String) home.getState("customcalendar", "data")).contains(day + " 08:55:00"));
        // abnormalDeal with methodId 1050_S opens the sign-card apply form with isAbnormal true.
        home.customEvent("customcalendar", "abnormalDeal", "{\"methodId\": \"1050_S\"}");
        HostView apply = Host.lastOpenView();
        assertEquals("wtpm_supsignself", apply.getFormId());
        assertEquals(true, apply.getFormShowParameter().getCustomParam("isAbnormal"));
    }

    @Test
    void aConfirmationOpensTheListWhenSentAndTheBillOtherwise() {
        open(ZHANG);
        // A confirmation with a confirmDate opens the list as the second open view, on that
        // record, with confirmtype "2".
        home.customEvent("customcalendar", "attConfirm",
            "{\"attConfirmId\": 2101000000000000001, \"confirmDate\": \"2026-11-30\"}");
        HostView list = Host.openViews().get(1);
        assertEquals("wtss_attconfirmlistpc", list.getFormId());
        assertEquals("2101000000000000001", list.getFormShowParameter().getCustomParam("currentrecordid"));
        assertEquals("2", list.getFormShowParameter().getCustomParam("confirmtype"));
        list.userClose();
        // Without a confirmDate, record 2101000000000000004 opens its bill directly with source
        // "personhome" and the file id as attfile.
        home.customEvent("customcalendar", "attConfirm", "{\"attConfirmId\": 2101000000000000004}");
        HostView bill = Host.lastOpenView();
        assertEquals("wtam_attconfirmbill", bill.getFormId());
        assertEquals("personhome", bill.getFormShowParameter().getCustomParam("source"));
        assertEquals((Object) 1302000000000000001L, bill.getFormShowParameter().getCustomParam("attfile"));
    }

    @Test
    void aConfirmationOfABadIdIsShownAsAnErrorAndThePageGoesOn() {
        open(ZHANG);
        // A non-numeric id shows the error message, and the home keeps working, as the tab switch
        // that follows shows.
        home.customEvent("customcalendar", "attConfirm", "{\"attConfirmId\": \"abc\"}");
        assertEquals(Collections.singletonList("获取考勤确认记录数据异常，请联系管理员处理。"), home.getMessages());
        home.selectTab("tabap", "qttabpage");
        assertEquals(true, home.getState("qtflex", "visible"));
    }

    @Test
    void theProblemsOpenTheirAnswerAndTheList() {
        open(ZHANG);
        // A question label opens the detail of that problem, passing its id as pkid; labelmore
        // opens the list.
        home.click("labelquestion2");
        HostView detail = Host.lastOpenView();
        assertEquals("wtss_problemdetail", detail.getFormId());
        assertEquals((Object) 2001000000000000002L, detail.getFormShowParameter().getCustomParam("pkid"));
        assertEquals("忘记打卡怎么办？", detail.getState("labelquestion", "text"));
        detail.userClose();
        home.click("labelmore");
        assertEquals("wtss_problemlist", Host.lastOpenView().getFormId());
    }
}
