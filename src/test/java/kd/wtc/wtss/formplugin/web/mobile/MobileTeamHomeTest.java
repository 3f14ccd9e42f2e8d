/*
 * Drives the mobile team attendance page and the forms it opens through the Host test harness, and
 * checks the shown texts, control states, entry rows and messages against the example data. Each
 * test starts from a reloaded store and opens the page through open, which starts a host session
 * for the user before opening the form. It then clicks, edits or selects tabs and reads the newest
 * view from Host.lastOpenView or opened. Some tests add rows with Store.load before opening, so
 * the page is built from the extended data.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;

/** The mobile team home "团队考勤" with its statistics detail, person picker and quick-entry bills, on the example data. */
class MobileTeamHomeTest {

    /**
     * User id that every test except the no-team one opens the pages with; the team page shows a
     * team for this user.
     */
    private static final long ZHANG = 1001000000000000001L;
    /**
     * Text of the single message the team page shows when the chosen day or org has no team data
     * to show.
     */
    private static final String NO_TEAM_DATA = "所选日期范围内暂无可查看的团队考勤数据。";

    @BeforeEach
    void load() throws IOException {
        // Clearing first keeps rows that one test adds with Store.load out of the next test, so
        // each test starts from the example file alone.
        Store.clear();
        Store.loadFile("examples/data.json");
    }

    private static HostView open(long user, String formId, Map<String, Object> params) {
        // Starting the session for the user before opening decides who the form runs for; tests
        // that switch users call open again with another id.
        Host.start(user);
        return Host.openForm(formId, params);
    }

    private static HostView team() {
        // Opened with no params, the page picks its org and day itself; on the example data the
        // first test checks that they are the research org and 2026-12-16.
        return open(ZHANG, "wtss_teamhomepage_m", Collections.emptyMap());
    }

    private static HostView opened(String formId) {
        // Of the open views with this form id, reduce keeps the later of each pair, so the result
        // is the last one opened, or null when none is open.
        return Host.openViews().stream().filter(v -> v.getFormId().equals(formId)).reduce((a, b) -> b).orElse(null);
    }

    private static List<Object> column(HostView view, String entry, String field) {
        // Reads one field from every row of an entry in row order, so an assertion checks both the
        // values and their sort order.
        return view.getModel().getEntryEntity(entry).stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    private static List<Object> texts(HostView view, String... keys) {
        // Reads the text state of each key in the given order, so one assertion covers label and
        // value pairs.
        return Arrays.stream(keys).map(key -> view.getState(key, "text")).collect(Collectors.toList());
    }

    @Test
    void homePageOpensTheTeamWithItsDayStatisticsGaugeRankingChartAndBills() {
        HostView home = open(ZHANG, "wtss_mobilehomepage", Collections.emptyMap());
        // The team panel on the personal home page opens the team page for the same user.
        home.click("flextoteampage");
        HostView team = Host.lastOpenView();
        assertEquals("wtss_teamhomepage_m", team.getFormId());
        assertEquals("研发部", team.getState("labelsearchtext", "text"));
        assertEquals("2026-12-16", HostView.text(team.getModel().getValue("daydate")));
        // Two day items are set, so only two slots get a label and a value; the 20 hours are the
        // members' 8, 8 and 4 hours that the detail test lists.
        assertEquals(Arrays.asList("出勤时长(小时)", "20", "加班时长(小时)", "2.5"), texts(team, "daylabel1", "dayvalue1", "daylabel2", "dayvalue2"));
        assertEquals(false, team.getState("dayflex3", "visible"));
        // The gauge gets 2 members present out of 3 expected; 2/3 is 66.67 percent, and the page
        // shows 66%, not 67%.
        assertEquals("{\"args\":{\"actualNum\":2,\"attendanceRate\":\"66%\",\"shouldNum\":3},\"event\":\"init\"}",
            team.getState("gaugepercent", "data"));
        // One ranking row per shown item, each naming the member at the head of that item with
        // their value: 8 hours of attendance and 2.5 hours of overtime.
        assertEquals(Arrays.asList("张三", "李四"), column(team, "rankingentity", "rankingperson"));
        assertEquals(Arrays.asList("8小时", "2.5小时"), column(team, "rankingentity", "rankingvalue"));
        // The chart data is JSON with the item name, its total as text and its unit; only one
        // chart slot is filled, so the second is hidden.
        assertEquals("{\"name\":\"加班时长\",\"value\":\"2.5\",\"unit\":\"小时\"}", team.getState("dailybarchartap1", "data"));
        assertEquals(false, team.getState("dailybarchartap2", "visible"));
        // Three of the four quick-apply entries show for this user, and evectionflex stays hidden.
        assertEquals(Arrays.asList(true, true, true, false), Arrays.asList(team.getState("vacationflex", "visible"),
            team.getState("workovertimeflex", "visible"), team.getState("supflex", "visible"), team.getState("evectionflex", "visible")));
        assertEquals(true, team.getState("tabpagequota", "visible"));
    }

    @Test
    void periodTabShowsTheMonthAndAnotherMonthReloadsIt() {
        HostView team = team();
        team.selectTab("tabap", "tabpageperiod");
        // The period tab reads the month of the shown day; its ranking units mix days, hours and
        // counts, one for each item.
        assertEquals(Arrays.asList("出勤天数(天)", "23", "8", "2"), texts(team, "perlabel1", "pervalue1", "pervalue2", "pervalue3"));
        assertEquals(Arrays.asList("12天", "6小时", "2次"), column(team, "rankingentity1", "rankingvalue1"));
        // Picking a November day in changeyear reloads the period values and rankings for that
        // month, where one member heads all three rankings.
        team.edit("changeyear", "2026-11-01", 0);
        assertEquals(Arrays.asList("21", "6.5", "1"), texts(team, "pervalue1", "pervalue2", "pervalue3"));
        assertEquals(Arrays.asList("张三", "张三", "张三"), column(team, "rankingentity1", "rankingperson1"));
    }

    @Test
    void dayWithoutTeamDataIsRefusedAndAnotherDayReloads() {
        HostView team = team();
        // A day without team data is refused with the message, and the date field goes back to the
        // last accepted day.
        team.edit("daydate", "2026-12-20", 0);
        assertEquals(Collections.singletonList(NO_TEAM_DATA), team.getMessages());
        assertEquals("2026-12-16", HostView.text(team.getModel().getValue("daydate")));
        // A day with data reloads each day section: 16 hours of attendance, no overtime, and a
        // gauge of 1 present out of 1, which gives 100%.
        team.edit("daydate", "2026-12-15", 0);
        assertEquals(Arrays.asList("16", "0"), texts(team, "dayvalue1", "dayvalue2"));
        assertEquals("{\"args\":{\"actualNum\":1,\"attendanceRate\":\"100%\",\"shouldNum\":1},\"event\":\"init\"}",
            team.getState("gaugepercent", "data"));
    }

    @Test
    void orgLookupOffersTheLedOrgsAndAnOrgWithoutTeamIsRefused() {
        HostView team = team();
        team.openLookup("affiliateadminorg");
        HostView list = Host.lastOpenView();
        assertEquals("挂靠行政组织", list.getFormShowParameter().getCaption());
        // Row 1 of the lookup is an org without team data for the shown day, so picking it leaves
        // the org and the values as they were.
        list.clickRow("billlistap", 1);
        assertEquals(Collections.singletonList(NO_TEAM_DATA), team.getMessages());
        assertEquals("研发部", team.getModel().getDataEntity().getDynamicObject("affiliateadminorg").getString("name"));
        assertEquals("20", team.getState("dayvalue1", "text"));
    }

    @Test
    void statisticSlotOpensTheDetailOfItsItemAndAMemberOpensTheirHomePage() {
        HostView team = team();
        // The first day slot opens the detail on that slot's item, with one tab per shown item and
        // the date in the caption.
        team.click("dayflex1");
        HostView detail = Host.lastOpenView();
        assertEquals("wtss_homedetail_m", detail.getFormId());
        assertEquals("日统计 2026-12-16", detail.getFormShowParameter().getCaption());
        assertEquals(Arrays.asList("出勤时长", "加班时长"), texts(detail, "tabpageap0", "tabpageap1"));
        assertEquals(false, detail.getState("tabpageap2", "visible"));
        // The summary counts three members and adds 8 + 8 + 4 = 20 hours.
        assertEquals(Arrays.asList("张三", "李四", "赵六"), column(detail, "entryentity0", "name0"));
        assertEquals(Arrays.asList("8小时", "8小时", "4小时"), column(detail, "entryentity0", "detail0"));
        assertEquals("出勤时长：共3人， 汇总时长：20小时", detail.getState("labelap0", "text"));
        detail.selectTab("tabap", "tabpageap1");
        // The overtime tab lists all three members but counts only the one with a non-zero value,
        // puts that member first and gives 2.5 hours as the total.
        assertEquals(Arrays.asList("李四", "张三", "赵六"), column(detail, "entryentity1", "name1"));
        assertEquals("加班时长：共1人， 汇总时长：2.5小时", detail.getState("labelap1", "text"));
        // Selecting a row before clicking the go-to-detail panel chooses which member's home page
        // opens.
        detail.clickRow("entryentity1", 0);
        detail.click("intodetailflex1");
        HostView member = Host.lastOpenView();
        assertEquals("wtss_mobilehomepage", member.getFormId());
        assertEquals(1001000000000000002L, member.getFormShowParameter().<Object>getCustomParam("paramUserid"));
        // the first day of the shown day's month
        assertEquals("2026-12-01", member.getFormShowParameter().getCustomParam("paramDate"));
    }

    @Test
    void aDurationItemShowsEachMembersHoursAndMinutes() {
        // Setting valtakmethod to "2" on this daily-detail source and saving it makes the second
        // item's detail write 2.5 hours as hours plus 30 minutes and zero as 0 minutes.
        DynamicObject overtime = Store.find("wtp_dailydetsource", 1803000000000000002L);
        overtime.set("valtakmethod", "2");
        Store.save(overtime);
        team().click("dayflex2");
        assertEquals(Arrays.asList("2小时30分钟", "0分钟", "0分钟"), column(Host.lastOpenView(), "entryentity1", "detail1"));
    }

    @Test
    void rankingAndChartOpenTheirDetailOnTheFirstItem() {
        HostView team = team();
        team.selectTab("tabap", "tabpageperiod");
        team.click("rankingmoreflex1");
        HostView detail = Host.lastOpenView();
        // the month of the shown day
        LocalDate month = LocalDate.of(2026, 12, 1);
        // The caption spans the whole month as month-day pairs: from 1 December to one day before
        // 1 January, which gives 1201-1231.
        assertEquals(String.format("排行榜(%1$tm%1$td-%2$tm%2$td)", month, month.plusMonths(1).minusDays(1)),
            detail.getFormShowParameter().getCaption());
        // The first ranking's more link opens the detail on attendance days, with the members
        // ordered from 12 days down to 0.
        assertEquals(Arrays.asList("李四", "张三", "赵六"), column(detail, "entryentity0", "name0"));
        assertEquals(Arrays.asList("12天", "11天", "0天"), column(detail, "entryentity0", "detail0"));
        // The chart's more link opens a detail captioned with the month's first day; its first tab
        // shows the same 20-hour total as the day detail.
        team.click("dailychartmoreflex");
        assertEquals("统计图表 " + month, Host.lastOpenView().getFormShowParameter().getCaption());
        assertEquals("出勤时长：共3人， 汇总时长：20小时", Host.lastOpenView().getState("labelap0", "text"));
    }

    @Test
    void moreThanThreeItemsShowThreeAndExpand() {
        // A period setting for ZHANG with four items is loaded; the item listed first shows in the
        // first slot, as the next assertion checks.
        Store.load("{\"wtss_userstaconf\": [{\"id\": 3101000000000000001, \"user\": 1001000000000000001, \"rule\": 1603000000000000002, "
            + "\"terminal\": \"1\", \"statype\": \"2\", \"group\": \"1\", \"items\": [1802000000000000004, 1802000000000000001, "
            + "1802000000000000002, 1802000000000000003]}]}");
        HostView team = team();
        team.selectTab("tabap", "tabpageperiod");
        assertEquals(Arrays.asList("请假时长(小时)", "8"), texts(team, "perlabel1", "pervalue1"));
        // Only three slots show at first, so the fourth stays hidden and the drop-down control is
        // visible.
        assertEquals(false, team.getState("perflex4", "visible"));
        assertEquals(true, team.getState("flexperdropdown", "visible"));
        // The drop-down reveals the fourth slot and the pull-up control, and the pull-up hides the
        // fourth slot again.
        team.click("flexperdropdown");
        assertEquals(Arrays.asList(true, true), Arrays.asList(team.getState("perflex4", "visible"), team.getState("flexperpollup", "visible")));
        assertEquals("迟到次数(次)", team.getState("perlabel4", "text"));
        team.click("flexperpollup");
        assertEquals(false, team.getState("perflex4", "visible"));
    }

    @Test
    void savedSettingsReloadTheStatistics() {
        HostView team = team();
        team.click("daycountflex");
        HostView config = Host.lastOpenView();
        assertEquals("wtss_mobileteamconfig", config.getFormId());
        assertEquals("日统计设置", config.getFormShowParameter().getCaption());
        assertEquals(1603000000000000002L, config.getFormShowParameter().<Object>getCustomParam("ruleid"));
        // Clicking the first row of the other items moves that item into the shown list; saving
        // closes the settings and reloads the day section with the item in the third slot.
        config.clickRow("otherentryentity1", 0);
        config.click("buttonsave");
        assertTrue(config.isClosed());
        assertEquals(Arrays.asList("缺卡次数(次)", "1"), texts(team, "daylabel3", "dayvalue3"));
    }

    @Test
    void applyingForAMemberOpensTheBillForOthersOrSaysTheRightIsMissing() {
        HostView team = team();
        team.click("vacationflex");
        assertEquals("wtss_vaapplyother_m", Host.lastOpenView().getFormId());
        // The vacation bill opens as the apply-for-others form and is told through sourceApp that
        // it came from the team page.
        assertEquals("teamTime", Host.lastOpenView().getFormShowParameter().getCustomParam("sourceApp"));
        team.click("workovertimeflex");
        // ZHANG lacks the add right on overtime, so no bill opens and the missing-right message is
        // shown instead.
        assertEquals(Collections.singletonList("无“加班”的“新增”权限，请联系管理员。"), team.getMessages());
    }

    @Test
    void bottomNavigationOtherApplicationsAndTheOwnPage() {
        HostView team = team();
        // The apply button switches the page body: the apply panel shows and the statistics panel
        // hides.
        team.click("applybutton");
        assertEquals(Arrays.asList(true, false), Arrays.asList(team.getState("applyflex", "visible"), team.getState("countflex", "visible")));
        team.click("applyrecordflex");
        assertEquals("wtss_mobileotherbill", Host.lastOpenView().getFormId());
        // Going to the staff page closes the team page instead of stacking on it, and opens the
        // personal home page.
        team.click("flextostaffpage");
        assertTrue(team.isClosed());
        assertEquals("wtss_mobilehomepage", Host.lastOpenView().getFormId());
    }

    @Test
    void quotaTabEmbedsTheTeamQuotaPageThatKeepsItsYearOnThisPage() {
        HostView team = team();
        team.selectTab("tabap", "tabpagequota");
        HostView quota = opened("wtss_teamquotahomemob");
        // The embedded quota page gets the org, the rule id and the team page's shown day as
        // strings in its params.
        assertEquals("1201000000000000001", quota.getFormShowParameter().getCustomParam("cache_admin_org"));
        assertEquals("1603000000000000002", quota.getFormShowParameter().getCustomParam("cache_rule_id"));
        assertEquals("2026-12-16", quota.getFormShowParameter().getCustomParam("qtdate"));
        assertEquals("8天", Host.lastOpenView().getModel().getValue("quota", 1));
        quota.edit("qtdate", "2025-06-01", 0);
        // A date change on the quota page is written into the team page's cache under qtdate.
        assertEquals("2025-06-01", team.getCache().get("qtdate"));
        team.selectTab("tabap", "tabpageday");
        team.selectTab("tabap", "tabpagequota");
        // Coming back to the quota tab reuses the embedded page, so only one quota page is open.
        assertEquals(1, Host.openViews().stream().filter(v -> v.getFormId().equals("wtss_teamquotahomemob")).count());
    }

    @Test
    void anOrgChosenOnTheQuotaTabIsTheOrgOfTheDayTab() {
        // 市场部, the other org 张三 leads, gets a member with a day value
        Store.load("{\"wtp_attfilebase\": [{\"id\": 1301000000000000009, \"boid\": 1302000000000000009, \"attperson\": {\"id\": "
            + "1001000000000000009, \"name\": \"王五\"}, \"affiliateadminorg\": {\"id\": 1201000000000000002}, \"usablestatus\": \"0\", "
            + "\"startdate\": \"2025-01-01\", \"enddate\": \"2099-12-31\"}], \"wtp_dailyvalue\": [{\"id\": 2003000000000000099, "
            + "\"attfileboid\": 1302000000000000009, \"date\": \"2026-12-16\", \"source\": {\"id\": 1803000000000000001}, \"value\": 6}]}");
        HostView team = team();
        team.selectTab("tabap", "tabpagequota");
        // An org edited while the quota tab is showing goes to the quota page and also holds for
        // the day tab, which then shows the loaded member's 6 hours.
        team.edit("affiliateadminorg", 1201000000000000002L, 0);
        assertEquals("1201000000000000002", opened("wtss_teamquotahomemob").getFormShowParameter().getCustomParam("cache_admin_org"));
        team.selectTab("tabap", "tabpageday");
        assertEquals(Arrays.asList("出勤时长(小时)", "6"), texts(team, "daylabel1", "dayvalue1"));
    }

    @Test
    void userWithoutTeamOrTeamRuleGetsAnEmptyPage() {
        // User 002 leads no team, so the page opens with the day field hidden and the org field
        // disabled.
        HostView none = open(1001000000000000002L, "wtss_teamhomepage_m", Collections.emptyMap());
        assertEquals(Arrays.asList(false, false), Arrays.asList(none.getState("daydate", "visible"), none.getState("affiliateadminorg", "enable")));
        // A leader entry and a page grant for user 004 give a team but no team rule; the page then
        // hides the day field, the bill area and the quota tab.
        Store.load("{\"wtss_orgleader\": [{\"id\": 1401000000000000009, \"person\": {\"id\": 1001000000000000004}, \"adminorg\": {\"id\": 1201000000000000001}}], "
            + "\"wtss_usergrant\": [{\"id\": 9001000000000000901, \"user\": {\"id\": 1001000000000000004}, \"formid\": \"wtss_pcteamhome\"}]}");
        HostView noRule = open(1001000000000000004L, "wtss_teamhomepage_m", Collections.emptyMap());
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(noRule.getState("daydate", "visible"),
            noRule.getState("billday", "visible"), noRule.getState("tabpagequota", "visible")));
        // The settings link and the day edit are both refused, in that order: first no
        // day-statistics setting is found, then the rule is reported missing.
        noRule.click("daycountflex");
        noRule.edit("daydate", "2026-12-15", 0);
        assertEquals(Arrays.asList("未查到有效日统计配置。", "假勤自助规则数据不存在或者已经被删除，请重新选择。"), noRule.getMessages());
    }

    @Test
    void personPickerListsSearchesAndOpensAMemberWithQuota() {
        HostView team = team();
        team.selectTab("tabap", "tabpagequota");
        opened("wtss_teamquotahomemob").click("flextosearch");
        HostView picker = Host.lastOpenView();
        assertEquals("wtss_selteamperson", picker.getFormId());
        String data = (String) picker.getState("customcontrolap", "data");
        // The control's data is JSON text; the opening list leaves out one member, and a
        // one-character search then finds that member while another drops out.
        assertTrue(data.contains("李四") && data.contains("赵六") && !data.contains("张三"), data);
        picker.customEvent("customcontrolap", "employee_search", "{\"pageSize\": 20, \"searchContent\": \"张\"}");
        data = (String) picker.getState("customcontrolap", "data");
        assertTrue(data.contains("张三") && !data.contains("李四"), data);
        // A member without quota details gets a message and nothing opens; a member with details
        // opens the person quota page, with the person id passed as a string.
        picker.customEvent("customcontrolap", "employee_select", "{\"personId\": \"1001000000000000004\"}");
        assertEquals(Collections.singletonList("暂无定额明细。"), picker.getMessages());
        picker.customEvent("customcontrolap", "employee_select", "{\"personId\": \"1001000000000000002\"}");
        assertEquals("1001000000000000002", opened("wtss_teamquotapersonmob").getFormShowParameter().getCustomParam("personid"));
        // The close event closes the picker and gives it no return data.
        picker.customEvent("customcontrolap", "employee_close", "");
        assertTrue(picker.isClosed());
        assertNull(picker.getReturnData());
    }

    @Test
    void quickEntryOpensTheBillForOthersOnceInTwoSecondsOrSaysTheRightIsMissing() {
        Map<String, Object> params = Collections.singletonMap("cache_rule_id", 1603000000000000002L);
        HostView entry = open(ZHANG, "wtss_teambillquickentry_m", params);
        // The second click right after the first opens no second form, so only one
        // apply-for-others form is open.
        entry.customEvent("customcontrolap", "clickAudit", "wtss_vaapply");
        entry.customEvent("customcontrolap", "clickAudit", "wtss_vaapply");
        assertEquals(1, Host.openViews().stream().filter(v -> v.getFormId().equals("wtss_vaapplyother_m")).count());
        entry = open(ZHANG, "wtss_teambillquickentry_m", params);
        // On a fresh entry page, the overtime bill, which ZHANG has no add right on, shows the
        // missing-right message instead of opening.
        entry.customEvent("customcontrolap", "clickAudit", "wtss_otapply");
        assertEquals(Collections.singletonList("无“加班”的“新增”权限，请联系管理员。"), entry.getMessages());
    }
}
