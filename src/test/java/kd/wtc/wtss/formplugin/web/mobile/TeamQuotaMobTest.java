/*
 * Drives the four team quota mobile forms (home, list, member, detail) through the Host harness on
 * the example data. Each test reloads the store, starts a session as ZHANG and opens an empty team
 * home form as the container parent. The helpers merge the rule, admin org and quota date every
 * team page needs with test-specific parameters, show the form inside the parent, and return the
 * newest open view with that form id. Tests then check grid columns, control states, messages, the
 * parent's cache and the parameters passed to child forms. Some tests edit stored rows first (a
 * scheme's quota config, a source's unit, a line detail's dates, added members) to reach edge
 * branches.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** The team's quota pages: the year and tabs, the team list, a member's quota and its line details. */
class TeamQuotaMobTest {

    /**
     * Session user for every test in this class.
     */
    private static final long ZHANG = 1001000000000000001L;
    private static final String RULE = "1603000000000000002";
    private static final String ORG = "1201000000000000001";
    /**
     * Tab keys are "tabpage_" plus a quota source id: the home test expects ANNUAL's list to
     * receive currentQuotaSourceId 1901000000000000001.
     */
    private static final String ANNUAL = "tabpage_1901000000000000001";
    private static final String LIEU = "tabpage_1901000000000000002";
    /**
     * Message shown instead of opening a page when a member or a chosen range has no line details.
     */
    private static final String NO_DETAIL = "暂无定额明细。";

    /**
     * Container the quota pages are shown in; its messages and page cache are asserted directly,
     * e.g. the accepted year under "qtdate".
     */
    private HostView parent;

    @BeforeEach
    void load() throws IOException {
        // Clearing first keeps rows changed by an earlier test, such as an edited scheme or added
        // members, out of this one.
        Store.clear();
        Store.loadFile("examples/data.json");
        Host.start(ZHANG);
        // The team home that embeds the quota page; a form without metadata here.
        parent = Host.openForm("test_teamhome", Collections.emptyMap());
    }

    /**
     * Lays the given key/value pairs over the defaults in order, so a pair can override qtdate or
     * cache_admin_org. An odd number of strings throws ArrayIndexOutOfBoundsException on the last
     * key. The map is a fresh HashMap, so callers may remove keys.
     */
    private static Map<String, Object> params(String... pairs) {
        Map<String, Object> params = new HashMap<>();
        params.put("cache_rule_id", RULE);
        params.put("cache_admin_org", ORG);
        params.put("qtdate", "2026-12-17");
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /**
     * Shows the form in-container as a mobile form of the parent, then returns the newest open
     * view of that id. It returns null if the form refused to open, because it then finds no view
     * with that id.
     */
    private HostView open(String formId, Map<String, Object> params) {
        FormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getCustomParams().putAll(params);
        parent.showForm(parameter);
        return open(formId);
    }

    /**
     * reduce keeps the last match in open-view order, so when an old and a new view of one form
     * are both open the newer one wins.
     */
    private static HostView open(String formId) {
        return Host.openViews().stream().filter(v -> v.getFormId().equals(formId)).reduce((a, b) -> b).orElse(null);
    }

    /**
     * Returns one field from each entryentity row, in row order; cells with no quota come back as
     * "".
     */
    private static List<Object> column(HostView view, String field) {
        return view.getModel().getEntryEntity("entryentity").stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    void homeBuildsATabPerQuotaSourceAndOpensTheTeamListOfTheSelectedTab() {
        // The default date 2026-12-17 builds both tabs and embeds the list of the first tab,
        // ANNUAL.
        HostView home = open("wtss_teamquotahomemob", params());
        assertEquals(Arrays.asList(ANNUAL, LIEU), home.getTabPages("tabap"));
        HostView list = Host.lastOpenView();
        assertEquals("wtss_teamquotalistmob", list.getFormId());
        assertEquals("1901000000000000001", list.getFormShowParameter().getCustomParam("currentQuotaSourceId"));
        assertEquals("2026-12-17", list.getFormShowParameter().getCustomParam("qtdate"));
        // The lieu list's third member has no quota, so its cell is "".
        home.selectTab("tabap", LIEU);
        assertEquals(Arrays.asList("12小时", "5小时", ""), column(Host.lastOpenView(), "quota"));
        home.selectTab("tabap", ANNUAL);
        // Going back to a tab already shown opens nothing new: parent, home and the two lists make
        // four views.
        assertEquals(4, Host.openViews().size());
        // The search button passes the current tab's source on to the person picker.
        home.click("flextosearch");
        assertEquals("wtss_selteamperson", Host.lastOpenView().getFormId());
        assertEquals("1901000000000000001", Host.lastOpenView().getFormShowParameter().getCustomParam("currentQuotaSourceId"));
    }

    @Test
    void homeReopensItsTabsForAnAcceptedYearAndRestoresARefusedOne() {
        // The year the team's files start in, before their quota details, is accepted; the year before it is refused.
        int year = 2025;
        HostView home = open("wtss_teamquotahomemob", params());
        HostView list2026 = Host.lastOpenView();
        // An accepted year closes the current list and embeds a new one with the new date. The new
        // date is also stored in the parent's cache.
        home.edit("qtdate", year + "-06-01", 0);
        assertTrue(list2026.isClosed());
        assertEquals(year + "-06-01", Host.lastOpenView().getFormShowParameter().getCustomParam("qtdate"));
        // In 2025 no member has quota, so all three cells are blank.
        assertEquals(Arrays.asList("", "", ""), column(Host.lastOpenView(), "quota"));
        assertEquals(year + "-06-01", parent.getCache().get("qtdate"));
        HostView list2025 = Host.lastOpenView();
        // A refused year shows one message and puts the date back to the last accepted one,
        // 2025-06-01. The list is still replaced, so list2025 closes and a new list opens with
        // 2025-06-01.
        home.edit("qtdate", (year - 1) + "-06-01", 0);
        assertEquals(Collections.singletonList("所选日期范围内暂无可查看的团队考勤数据。"), home.getMessages());
        assertEquals(year + "-06-01", WTCDateUtils.date2Str(home.getModel().getDataEntity().getDate("qtdate"), "yyyy-MM-dd"));
        assertTrue(list2025.isClosed());
        assertEquals(year + "-06-01", Host.lastOpenView().getFormShowParameter().getCustomParam("qtdate"));
    }

    @Test
    void homeRefusesASecondRefusedYearInARow() {
        HostView home = open("wtss_teamquotahomemob", params());
        // Both years are refused. The date falls back to 2026-12-17, the date the page opened
        // with, because 2024 was never accepted.
        home.edit("qtdate", "2024-06-01", 0);
        home.edit("qtdate", "2023-06-01", 0);
        assertEquals(Collections.nCopies(2, "所选日期范围内暂无可查看的团队考勤数据。"), home.getMessages());
        assertEquals("2026-12-17", WTCDateUtils.date2Str(home.getModel().getDataEntity().getDate("qtdate"), "yyyy-MM-dd"));
        // The parent's cache keeps the last accepted date too.
        assertEquals("2026-12-17", parent.getCache().get("qtdate"));
    }

    @Test
    void homeOfARuleWithoutQuotaItemsHasNoTabAndTakesANewYear() {
        // Clearing the quota config of the scheme's second workspace leaves the rule with no quota
        // items.
        DynamicObject scheme = Store.find("wtss_ssscheme", 1601000000000000001L);
        scheme.getDynamicObjectCollection("workspaces").get(1).set("quotaconfig", null);
        Store.save(scheme);
        HostView home = open("wtss_teamquotahomemob", params());
        home.edit("qtdate", "2025-06-01", 0);
        assertEquals("2025-06-01", parent.getCache().get("qtdate"));
        // Only the parent and the home are open: with no tab, no list is embedded, yet the new
        // year is still cached.
        assertEquals(2, Host.openViews().size());
    }

    @Test
    void teamPagesRefuseToOpenWithoutTheirKey() {
        // Every form needs cache_rule_id. Without it each form posts the same message to the
        // parent and does not stay open, so only the parent view remains.
        Map<String, Object> noRule = params();
        noRule.remove("cache_rule_id");
        for (String formId : Arrays.asList("wtss_teamquotahomemob", "wtss_teamquotalistmob", "wtss_teamquotapersonmob",
                "wtss_teamquotadetailmob")) {
            open(formId, noRule);
        }
        assertEquals(Collections.nCopies(4, "页面参数有误，请返回后重试。"), parent.getMessages());
        assertEquals(1, Host.openViews().size());
    }

    @Test
    void listShowsTheTeamWithTheirQuotaAndOpensAMember() {
        HostView list = open("wtss_teamquotalistmob", params("currentQuotaSourceId", "1901000000000000001"));
        assertEquals(Arrays.asList("张三", "李四", "赵六"), column(list, "name"));
        assertEquals(Arrays.asList("6.5天", "8天", ""), column(list, "quota"));
        assertEquals("开发工程师", column(list, "position").get(1));
        // flexnodata stays hidden while the grid has rows.
        assertEquals(false, list.getState("flexnodata", "visible"));
        // Row 2 has no quota, so clicking it shows the no-detail message and opens nothing.
        list.clickRow("entryentity", 2);
        assertEquals(Collections.singletonList(NO_DETAIL), list.getMessages());
        // Row 1 opens the member page with that member's person id.
        list.clickRow("entryentity", 1);
        HostView person = open("wtss_teamquotapersonmob");
        assertEquals("wtss_teamquotapersonmob", person.getFormId());
        assertEquals("1001000000000000002", person.getFormShowParameter().getCustomParam("personid"));
        // Pull-to-refresh reloads the same three rows instead of appending a second copy.
        list.pullRefresh("entryentity");
        assertEquals(Arrays.asList("张三", "李四", "赵六"), column(list, "name"));
    }

    /** Adds count members 成员0… to the org, after the three of the data. */
    private static void addMembers(int count) {
        StringBuilder employees = new StringBuilder();
        StringBuilder files = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Ids are offsets of i from fixed bases, so member i's person, employee and file rows
            // point at each other.
            String person = "{\"id\": " + (1001000000000000100L + i) + "}";
            employees.append(i == 0 ? "" : ",").append("{\"id\": ").append(1101000000000000100L + i)
                .append(", \"person\": ").append(person).append(", \"name\": \"成员").append(i).append("\"}");
            // Each file runs from 2025-01-01 to 2099-12-31 in ORG, so it covers the default 2026
            // date.
            files.append(i == 0 ? "" : ",").append("{\"id\": ").append(1301000000000000100L + i).append(", \"boid\": ")
                .append(1302000000000000100L + i).append(", \"attperson\": ").append(person).append(", \"startdate\": \"2025-01-01\", ")
                .append("\"enddate\": \"2099-12-31\", \"usablestatus\": \"0\", \"affiliateadminorg\": {\"id\": ").append(ORG).append("}}");
        }
        // Both tables are loaded from one JSON document.
        Store.load("{\"hrpi_employee\": [" + employees + "], \"wtp_attfilebase\": [" + files + "]}");
    }

    @Test
    void listTurnsStraightToALaterPageAndShowsItsRowsAgainAfterAnEmptyOne() {
        // The 20 added members plus the 3 from the data give 23 rows.
        addMembers(20);
        HostView list = open("wtss_teamquotalistmob", params("currentQuotaSourceId", "1901000000000000001"));
        list.turnPage("entryentity", 3);
        // Index 21 holds 成员18, because the three data members come first and 成员0 sits at index 3.
        assertEquals("成员18", column(list, "name").get(21));
        list.turnPage("entryentity", 4);
        // Page 4 lies past the 23 rows, so the grid is hidden.
        assertEquals(false, list.getState("entryentity", "visible"));
        list.turnPage("entryentity", 1);
        // Turning back to page 1 makes the grid visible again.
        assertEquals(true, list.getState("entryentity", "visible"));
    }

    @Test
    void listWithoutADateTakesThisYearAndASourceWithoutAUnitShowsNone() {
        DynamicObject annual = Store.find("wtp_quotasource", 1901000000000000001L);
        annual.set("unit", null);
        Store.save(annual);
        Map<String, Object> params = params("currentQuotaSourceId", "1901000000000000001");
        // Without qtdate the list still shows the values. With the unit cleared they lose the 天
        // suffix: 6.5 instead of 6.5天.
        params.remove("qtdate");
        assertEquals(Arrays.asList("6.5", "8", ""), column(open("wtss_teamquotalistmob", params), "quota"));
    }

    @Test
    void listOfAnOrgWithoutMembersShowsNoData() {
        // Admin org 1201000000000000002 has no members, so the no-data panel shows and the grid is
        // empty.
        HostView list = open("wtss_teamquotalistmob", params("cache_admin_org", "1201000000000000002",
            "currentQuotaSourceId", "1901000000000000001"));
        assertEquals(true, list.getState("flexnodata", "visible"));
        assertTrue(column(list, "name").isEmpty());
    }

    /**
     * Opens member 1001000000000000002 (row 1 of the list test) on the lieu source. Both sources
     * are in sourceIds, which is why the ANNUAL tab can be selected later.
     */
    private HostView member() {
        Map<String, Object> params = params("personid", "1001000000000000002", "currentQuotaSourceId", "1901000000000000002");
        params.put("sourceIds", Arrays.asList(1901000000000000001L, 1901000000000000002L));
        return open("wtss_teamquotapersonmob", params);
    }

    @Test
    void memberPageShowsTheHeaderAndTheDetailsOfTheChosenSource() {
        HostView person = member();
        assertEquals("李四", person.getModel().getValue("name"));
        assertEquals("本年", person.getModel().getValue("daterange"));
        assertEquals(LIEU, person.getState("tabap", "current"));
        // The member page embeds the detail page of its current tab.
        HostView detail = open("wtss_teamquotadetailmob");
        assertEquals("wtss_teamquotadetailmob", detail.getFormId());
        assertEquals("调休假共：5小时", detail.getModel().getValue("quota"));
        assertEquals(Collections.singletonList("调休假"), column(detail, "qttypename"));
        // The per-type row keeps one decimal (5.0小时), while the header total shows 5小时.
        assertEquals("5.0小时", detail.getModel().getValue("qttypequota", 0));
        // Each click toggles isdisplay: false after one click, true again after two.
        detail.clickRow("entryentity", 0);
        assertEquals(false, detail.getModel().getValue("isdisplay", 0));
        detail.clickRow("entryentity", 0);
        assertEquals(true, detail.getModel().getValue("isdisplay", 0));
        person.selectTab("tabap", ANNUAL);
        assertEquals("年假共：8天", Host.lastOpenView().getModel().getValue("quota"));
    }

    @Test
    void memberFilterReloadsTheTabsForARangeWithDetailsAndKeepsThemOtherwise() {
        HostView person = member();
        HostView detail = open("wtss_teamquotadetailmob");
        person.click("filterpanel");
        // Closing the filter without confirming leaves the range at 本年.
        Host.lastOpenView().userClose();
        assertEquals("本年", person.getModel().getValue("daterange"));
        person.click("filterpanel");
        HostView filter = Host.lastOpenView();
        assertEquals("wtss_quotalistmobfilter", filter.getFormId());
        filter.edit("startdate", "2025-01-01", 0);
        filter.edit("enddate", "2025-12-31", 0);
        filter.click("btnconfirm");
        // A 2025 range has no details, so only the message appears and the embedded detail stays
        // open.
        assertEquals(Collections.singletonList(NO_DETAIL), person.getMessages());
        assertFalse(detail.isClosed());
        person.click("filterpanel");
        filter = Host.lastOpenView();
        filter.edit("startdate", "2026-12-01", 0);
        filter.edit("enddate", "2026-12-31", 0);
        filter.click("btnconfirm");
        // A range with details reloads the tabs: the label becomes "start ~ end", and the old
        // detail closes and is replaced.
        assertEquals("2026-12-01 ~ 2026-12-31", person.getModel().getValue("daterange"));
        assertTrue(detail.isClosed());
        assertEquals("调休假共：5小时", open("wtss_teamquotadetailmob").getModel().getValue("quota"));
    }

    @Test
    void aPastYearsMemberFilterTakesTheDatesItWasGivenAsNumbersAndNarrowsTheRange() {
        DynamicObject lieu = Store.find("wtp_qtlinedetail", 1903000000000000005L);
        // Moving the lieu line detail back one year puts the member's only lieu data in a past
        // year.
        lieu.set("usestartdate", DateUtils.addYears(lieu.getDate("usestartdate"), -1));
        lieu.set("useenddate", DateUtils.addYears(lieu.getDate("useenddate"), -1));
        Store.save(lieu);
        String start = WTCDateUtils.date2Str(lieu.getDate("usestartdate"), "yyyy-MM-dd");
        Map<String, Object> params = params("personid", "1001000000000000002", "currentQuotaSourceId", "1901000000000000002", "qtdate", start);
        params.put("sourceIds", Arrays.asList(1901000000000000001L, 1901000000000000002L));
        HostView person = open("wtss_teamquotapersonmob", params);
        person.click("filterpanel");
        HostView filter = Host.lastOpenView();
        // Only the start date is edited. The confirmed range ends on Dec 31 of the start's year,
        // e.g. a start of 2025-03-01 gives 2025-03-01 ~ 2025-12-31.
        filter.edit("startdate", start, 0);
        filter.click("btnconfirm");
        assertEquals(start + " ~ " + start.substring(0, 4) + "-12-31", person.getModel().getValue("daterange"));
    }

    @Test
    void detailOfAMemberWithoutQuotaHidesTheDataPanel() {
        // Member 1001000000000000004 with an empty query DTO has no quota, so the data panel is
        // hidden and the quota field stays null.
        HostView detail = open("wtss_teamquotadetailmob", params("personid", "1001000000000000004",
            "currentQuotaSourceId", "1901000000000000001", "teamquotaindexquerydto", "{}"));
        assertEquals(false, detail.getState("datapanel", "visible"));
        assertNull(detail.getModel().getValue("quota"));
    }
}
