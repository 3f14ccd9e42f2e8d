/*
 * Drives the PC team home page on the example data: its day and period statistic cards, attendance
 * gauge, rankings, bar charts, quick-launch panels and quota list. It also covers the board,
 * ranking, target table and config dialogs these open. The store is reloaded before every test,
 * but the host is started only by open, which stores the page in the shared home field, so each
 * test first picks its user. Later steps read the newest view through Host.lastOpenView, so the
 * order of clicks decides which view a check sees. Some tests change stored rows in place and then
 * reopen or click again to see the page react.
 */
package kd.wtc.wtss.formplugin.web.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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

/** The PC team home (wtss_pcteamhome), its statistics board and its members' details, on the README's example data. */
class TeamHomePCTest {

    private static final long ZHANG = 1001000000000000001L;
    /**
     * Refusal shown when a chosen day, month or org has no team data; the tests then find the
     * previous value kept.
     */
    private static final String NO_TEAM_DATA = "所选日期范围内暂无可查看的团队考勤数据。";

    private HostView home;

    @BeforeEach
    void load() throws IOException {
        Store.clear();
        Store.loadFile("examples/data.json");
    }

    private HostView open(long user) {
        // Restarting the host on each call lets a test reopen the page after changing stored rows,
        // or as a different user.
        Host.start(user);
        home = Host.openForm("wtss_pcteamhome", Collections.emptyMap());
        return home;
    }

    /** The entry's rows, each as its fields' values joined by "|". */
    private static List<String> rows(HostView view, String entry, String... fields) {
        // Reads the entry from the view's model, not the store; getString turns numbers and names
        // alike into text for comparison.
        return view.getModel().getEntryEntity(entry).stream()
            .map(row -> Arrays.stream(fields).map(row::getString).collect(Collectors.joining("|"))).collect(Collectors.toList());
    }

    private static DynamicObject dailySource(long id) {
        // Returns the stored row itself, so set on it changes what the next page load or click
        // reads; get throws if the id is absent.
        return Store.rows("wtp_dailydetsource").stream().filter(row -> row.getLong("id") == id).findFirst().get();
    }

    @Test
    void openingShowsTheDayCardsGaugeRankingChartQuickLaunchAndQuotaSource() {
        open(ZHANG);
        // Two daily items show with their unit and team value for the day the page defaults to.
        assertEquals(Arrays.asList("出勤时长|(小时)|20", "加班时长|(小时)|2.5"), rows(home, "entryentity", "datasouname", "unit", "datasouvalue"));
        assertEquals("2026-12-16", HostView.text(home.getModel().getValue("daydate")));
        // The gauge gets 2 of 3 people present, and 2/3 appears as 66%, so the rate is cut, not
        // rounded, to a whole percent.
        assertEquals("{\"args\":{\"actualNum\":2,\"attendanceRate\":\"66%\",\"shouldNum\":3},\"event\":\"init\"}",
            home.getState("gaugepercent", "data"));
        // Each ranking row lists its item's top three people with value and unit, highest first.
        assertEquals(Arrays.asList("出勤时长|张三 8小时|李四 8小时|赵六 4小时", "加班时长|李四 2.5小时|张三 0小时|赵六 0小时"),
            rows(home, "rankingentity", "rankingname", "rankingfirst", "rankingsecond", "rankingthird"));
        assertEquals("{\"name\":\"加班时长\",\"value\":\"2.5\",\"unit\":\"小时\"}", home.getState("barchartap1", "data"));
        // Only the first bar chart carries data here; the second stays hidden.
        assertEquals(false, home.getState("barchartap2", "visible"));
        // Quick-launch panels show for three bill types and stay hidden for the other two.
        assertEquals(Arrays.asList(true, true, true, false, false), Arrays.asList(home.getState("vacationflex", "visible"),
            home.getState("overtimeflex", "visible"), home.getState("signflex", "visible"), home.getState("travelflex", "visible"),
            home.getState("swshiftflex", "visible")));
        assertEquals("年假", home.getModel().getDataEntity().getDynamicObject("quotaattitem").getString("name"));
        assertEquals(false, home.getState("useyear", "visible"));
        assertEquals(true, home.getState("daychartflex", "visible"));
        // a team rule that hides the board
        Store.rows("wtss_ssscheme").get(0).getDynamicObjectCollection("workspaces").get(1).set("showboard", false);
        // The change only shows once the page is opened again as the same user.
        assertEquals(false, open(ZHANG).getState("daychartflex", "visible"));
    }

    @Test
    void aUserWithoutTeamOrTeamRuleGetsTheFailedPage() {
        // This user has no team or team rule, so the cards, ranking and quick launch are hidden
        // and the page is in view status, all without a message.
        open(1001000000000000003L);
        assertEquals(Arrays.asList(false, false, false, OperationStatus.VIEW), Arrays.asList(home.getState("entityflex", "visible"),
            home.getState("rankingentity", "visible"), home.getState("vacationflex", "visible"), home.getState(home.getPageId(), "status")));
        assertTrue(home.getMessages().isEmpty());
        // Switching to period statistics still loads no cards.
        home.edit("statradiogroup", "2", 0);
        assertEquals(0, home.getModel().getEntryEntity("entryentity").size());
        // 赵六 leads 研发部, but his file is in no self-service scheme
        Store.load("{\"wtss_orgleader\": [{\"id\": 1401000000000000009, \"person\": {\"id\": 1001000000000000004}, \"adminorg\": {\"id\": 1201000000000000001}}],"
            + " \"wtss_usergrant\": [{\"id\": 9001000000000000909, \"user\": {\"id\": 1001000000000000004}, \"formid\": \"wtss_pcteamhome\"}]}");
        open(1001000000000000004L);
        // Having a leader record and a grant is not enough: with no scheme, the page opens with a
        // single configuration message.
        assertEquals(Collections.singletonList("未配置假勤自助方案，请联系管理员。"), home.getMessages());
        // Clicking the daily config vector adds a second message and opens no dialog, so only the
        // home view remains.
        home.click("attstavector");
        assertEquals("未查到有效日统计配置。", home.getMessages().get(1));
        assertEquals(1, Host.openViews().size());
    }

    @Test
    void periodAndQuotaTypesShowTheirStatisticsAndTheQuotaList() {
        open(ZHANG);
        // Radio value 2 switches to period statistics, which hides the day picker, shows the month
        // picker and loads a different set of three items.
        home.edit("statradiogroup", "2", 0);
        assertEquals(Arrays.asList("出勤天数|23", "加班时长|8", "迟到次数|2"), rows(home, "entryentity", "datasouname", "datasouvalue"));
        assertEquals("出勤天数|李四 12天", rows(home, "rankingentity", "rankingname", "rankingfirst").get(0));
        assertEquals(Arrays.asList(false, true), Arrays.asList(home.getState("daydate", "visible"), home.getState("changeyear", "visible")));
        // Choosing an earlier month reloads the same items with that month's values.
        home.edit("changeyear", "2026-11-01", 0);
        assertEquals(Arrays.asList("出勤天数|21", "加班时长|6.5", "迟到次数|1"), rows(home, "entryentity", "datasouname", "datasouvalue"));
        // Value 3 opens the team quota list in the page's quotastatistics container for the
        // current quota source; changing quotaattitem opens a newer list for the new source.
        home.edit("statradiogroup", "3", 0);
        HostView list = Host.lastOpenView();
        assertEquals("wtbs_onlylist", list.getFormId());
        assertEquals("quotastatistics", list.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals(1901000000000000001L, list.getFormShowParameter().getCustomParams().get("quotaattitem"));
        assertEquals(Arrays.asList(1301000000000000001L, 1301000000000000002L, 1301000000000000004L),
            ((BillList) list.getControl("billlistap")).refresh().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        home.edit("quotaattitem", 1901000000000000002L, 0);
        assertEquals(1901000000000000002L, Host.lastOpenView().getFormShowParameter().getCustomParams().get("quotaattitem"));
    }

    @Test
    void aDayOrOrgWithoutTeamDataIsRefusedAndAnotherDayReloads() {
        open(ZHANG);
        // A day with no team data is refused, and the day picker is set back to the previous day.
        home.edit("daydate", "2026-12-20", 0);
        assertEquals(Collections.singletonList(NO_TEAM_DATA), home.getMessages());
        assertEquals("2026-12-16", HostView.text(home.getModel().getValue("daydate")));
        home.edit("daydate", "2026-12-15", 0);
        assertEquals(Arrays.asList("出勤时长|16", "加班时长|0"), rows(home, "entryentity", "datasouname", "datasouvalue"));
        // One person expected and one present gives 100%.
        assertEquals("{\"args\":{\"actualNum\":1,\"attendanceRate\":\"100%\",\"shouldNum\":1},\"event\":\"init\"}",
            home.getState("gaugepercent", "data"));
        // Clearing the day keeps the last accepted day.
        home.edit("daydate", null, 0);
        assertEquals("2026-12-15", HostView.text(home.getModel().getValue("daydate")));
        // The org lookup lists two orgs; picking the second adds the refusal as the page's second
        // message.
        home.openLookup("affiliateadminorg");
        HostView orgs = Host.lastOpenView();
        assertEquals("挂靠行政组织", orgs.getFormShowParameter().getCaption());
        BillList list = orgs.getControl("billlistap");
        assertEquals(2, list.refresh().size());
        orgs.doubleClickRow("billlistap", 1);
        assertEquals(NO_TEAM_DATA, home.getMessages().get(1));
        assertEquals("研发部", home.getModel().getDataEntity().getDynamicObject("affiliateadminorg").getString("name"));
    }

    @Test
    void aCardOpensTheStatisticsBoardWhoseTabsTypeAndMonthReload() {
        open(ZHANG);
        // Card 1's link opens the board with one tab per daily item. Each tab key is a source id
        // and its index, and the clicked card's tab is current.
        home.clickLink("entryentity", 1);
        HostView board = Host.lastOpenView();
        assertEquals("wtss_pcteamattstat", board.getFormId());
        assertEquals("1803000000000000001_0,1803000000000000002_1", board.getState("tabap", "pages"));
        assertEquals("1803000000000000002_1", board.getState("tabap", "current"));
        // A tab's title adds the item's team value in parentheses.
        assertEquals("加班时长(2.5)", board.getState("1803000000000000002_1", "text"));
        assertEquals("考勤日期", board.getState("datestr", "caption"));
        // Member rows sort by value, highest first: 2.5, then 0 and 0 for overtime, and 8, 8, 4
        // for attendance.
        assertEquals(Arrays.asList("李四|2.5小时", "张三|0小时", "赵六|0小时"), rows(board, "entryentitydetail", "personname", "stavalue"));
        board.selectTab("tabap", "1803000000000000001_0");
        assertEquals(Arrays.asList("张三|8小时", "李四|8小时", "赵六|4小时"), rows(board, "entryentitydetail", "personname", "stavalue"));
        // Period mode replaces the tabs with the three period items and relabels the date column.
        board.edit("statradiogroup", "2", 0);
        assertEquals("1802000000000000001_0,1802000000000000002_1,1802000000000000003_2", board.getState("tabap", "pages"));
        assertEquals("考勤期间", board.getState("datestr", "caption"));
        assertEquals("2026-12|李四|12天",
            rows(board, "entryentitydetail", "datestr", "personname", "stavalue").get(0));
        board.edit("changeyear", "2026-11-01", 0);
        assertEquals("出勤天数(21)", board.getState("1802000000000000001_0", "text"));
        // A month not yet begun: the one after yesterday's.
        board.edit("changeyear", "2027-01-05", 0);
        // The board refuses that month, and the month picker falls back to the last accepted
        // month.
        assertEquals(NO_TEAM_DATA, board.getMessages().get(0));
        assertEquals("2026-11-01", HostView.text(board.getModel().getValue("changeyear")));
    }

    @Test
    void aPercentItemShowsItsTeamValueWithOneSign() {
        // After the item's unit becomes a percent with a stored value of 87.5, the card shows a
        // single % sign, the chart gets the bare number with the unit apart, and the board tab
        // title also keeps one sign.
        dailySource(1803000000000000002L).set("unit", "%");
        Store.rows("wtp_dailyvalue").stream().filter(row -> row.getLong("id") == 2003000000000000042L).findFirst().get()
            .set("value", 87.5);
        open(ZHANG);
        assertEquals(Arrays.asList("出勤时长|20", "加班时长|87.5%"), rows(home, "entryentity", "datasouname", "datasouvalue"));
        assertEquals("{\"name\":\"加班时长\",\"value\":\"87.5\",\"unit\":\"%\"}", home.getState("barchartap1", "data"));
        home.clickLink("entryentity", 1);
        assertEquals("加班时长(87.5%)", Host.lastOpenView().getState("1803000000000000002_1", "text"));
    }

    @Test
    void configDialogReloadsItsBlockOnlyWhenTheChoiceChanged() {
        open(ZHANG);
        home.click("attstavector");
        HostView config = Host.lastOpenView();
        assertEquals("日统计-考勤统计显示与排序", config.getFormShowParameter().getCaption());
        // The daily config dialog receives the rule id, config type A and source 1 as parameters.
        assertEquals(Arrays.asList("1603000000000000002", "A", "1"), Arrays.asList(config.getFormShowParameter().getCustomParam("ruleid"),
            config.getFormShowParameter().getCustomParam("configtype"), config.getFormShowParameter().getCustomParam("source")));
        // Ticking row 2 and confirming reloads the cards with a third item.
        config.edit("showmetric", "true", 2);
        config.click("btndetermine");
        assertEquals(Arrays.asList("出勤时长", "加班时长", "缺卡次数"), rows(home, "entryentity", "datasouname"));
        home.click("attstavector");
        // Draining the log here means the next check sees only what confirming an unchanged dialog
        // logs, and the card entry must not have been cleared.
        home.takeLog();
        Host.lastOpenView().click("btndetermine");
        assertFalse(home.takeLog().contains("entryentity cleared"));
        home.edit("statradiogroup", "2", 0);
        // In period mode the ranking vector opens the period ranking config.
        home.click("rankvector");
        assertEquals("期间统计-排行榜显示与排序", Host.lastOpenView().getFormShowParameter().getCaption());
    }

    @Test
    void rankingAndChartOpenTheMembersOfTheirItemOrTheTeamBoardTable() {
        open(ZHANG);
        // Selecting ranking row 1 makes see-more open that item's members.
        home.clickRow("rankingentity", 1);
        home.click("seemore");
        HostView rank = Host.lastOpenView();
        assertEquals("wtss_pcteamhomerank", rank.getFormId());
        assertEquals("加班时长", rank.getFormShowParameter().getCaption());
        assertEquals(Arrays.asList("李四|2.5小时", "张三|0小时", "赵六|0小时"), rows(rank, "entryentity", "personname", "stavalue"));
        // With showdimen set to 1 on the item, see-more lists only the member with a nonzero
        // value.
        dailySource(1803000000000000002L).set("showdimen", "1");
        home.click("seemore");
        assertEquals(Collections.singletonList("李四|2.5小时"), rows(Host.lastOpenView(), "entryentity", "personname", "stavalue"));
        // With valtakmethod 2 the bar chart opens the target table, whose value caption joins the
        // item name and its unit.
        dailySource(1803000000000000002L).set("valtakmethod", "2");
        home.click("barchartap1");
        HostView table = Host.lastOpenView();
        assertEquals("wtss_targetinfo", table.getFormId());
        assertEquals(Arrays.asList("姓名", "加班时长(小时)"), Arrays.asList(table.getState("textfield1", "caption"), table.getState("textfield4", "caption")));
        assertEquals(Arrays.asList("李四|2.5", "张三|0", "赵六|0"), rows(table, "entryentity", "textfield1", "textfield4"));
        // Reopening the board from the card hides its flexpanelap4, and the newest view is shown
        // in a container with its operate panel hidden.
        home.clickLink("entryentity", 1);
        assertEquals(Arrays.asList(false, true), Arrays.asList(Host.openViews().stream().filter(v -> "wtss_pcteamattstat".equals(v.getFormId()))
            .findFirst().get().getState("flexpanelap4", "visible"), Host.lastOpenView().getFormShowParameter().getOpenStyle().getShowType() == ShowType.InContainer));
        assertEquals(false, Host.lastOpenView().getState("operatepanel", "visible"));
        // numselect 1 hides the first bar chart; in period mode the chart at index 0 opens the
        // first period item's members with a period date column.
        home.edit("numselect", "1", 0);
        assertEquals(false, home.getState("barchartap1", "visible"));
        home.edit("statradiogroup", "2", 0);
        home.click("barchartap0");
        assertEquals("出勤天数", Host.lastOpenView().getFormShowParameter().getCaption());
        assertEquals("考勤期间", Host.lastOpenView().getState("datestr", "caption"));
    }

    @Test
    void seeMoreBeforeAnyRowIsClickedOpensTheFirstRankingItemsMembers() {
        open(ZHANG);
        // With no ranking row clicked, see-more uses the first ranking item.
        home.click("seemore");
        assertEquals("出勤时长", Host.lastOpenView().getFormShowParameter().getCaption());
    }

    @Test
    void quickLaunchOpensTheBillInANewTab() {
        open(ZHANG);
        home.click("vacationflex");
        HostView bill = Host.lastOpenView();
        assertEquals("wtabm_vaapply", bill.getFormId());
        assertEquals(ShowType.MainNewTabPage, bill.getFormShowParameter().getOpenStyle().getShowType());
        // The bill's page id joins the home page id, the fixed text wtss and the form id twice.
        assertEquals(home.getPageId() + "wtsswtabm_vaapplywtabm_vaapply", bill.getPageId());
    }
}
