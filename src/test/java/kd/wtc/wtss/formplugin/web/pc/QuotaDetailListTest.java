/*
 * Checks the PC quota detail list for a selected year, the team quota statistics list, and the
 * member detail lists that the statistics links open, all on the example data file. Before each
 * test the store is reloaded from that file and the host is started as the first person, so each
 * test starts from the same rows. detailList and statistics build the opening parameters. column
 * refreshes a list and reads one field per row, so later assertions see the effect of any search
 * just applied.
 */
package kd.wtc.wtss.formplugin.web.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.quota.QTLineDetailNumHelper;

/** The PC quota detail lists and the team quota statistics, on the example data. */
class QuotaDetailListTest {

    /**
     * Person ids used in both the statistics filter and its person parameter; RD is the affiliated
     * admin org passed with them.
     */
    private static final long ZHANG = 1001000000000000001L;
    private static final long LI = 1001000000000000002L;
    private static final long ZHAO = 1001000000000000004L;
    private static final long RD = 1201000000000000001L;

    @BeforeEach
    void load() throws IOException {
        Store.clear();
        Store.loadFile("examples/data.json");
        Host.start(ZHANG);
    }

    private static List<Object> column(HostView list, String field) {
        // Refreshes before reading, so each call reflects the list's current filters.
        return BillList.of(list).refresh().stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    /** The year of the example data's quota details. */
    private static int dataYear() {
        // The details' year is fixed in the data file; tests add offsets to it to reach a year
        // with no details or a range that crosses into the next year.
        return 2026;
    }

    private static HostView detailList(int year) {
        Map<String, Object> params = new HashMap<>();
        // The year goes in as a string under selectYear, and the layout form uses it to choose
        // that year's details.
        params.put("selectYear", String.valueOf(year));
        return Host.openForm("wtss_qtlinedetaillayout", params);
    }

    /** The team statistics of a quota source, as the team PC page shows them in wtbs_onlylist. */
    private static HostView statistics(long source) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("wtbs_onlylist");
        parameter.setBillFormId("wtss_pcquotastatistics");
        // The list filter and the person parameter hold the same three ids; a LinkedHashSet keeps
        // their insertion order.
        parameter.getListFilterParameter().setFilter(new QFilter("attperson", "in", Arrays.asList(ZHANG, LI, ZHAO)));
        parameter.setCustomParam("quotaattitem", source);
        // The start and end dates span one whole calendar year and are parsed with the yyyy-MM-dd
        // pattern.
        parameter.setCustomParam("startdate", WTCDateUtils.str2Date("2026-01-01", "yyyy-MM-dd"));
        parameter.setCustomParam("enddate", WTCDateUtils.str2Date("2026-12-31", "yyyy-MM-dd"));
        parameter.setCustomParam("person", new LinkedHashSet<>(Arrays.asList(ZHANG, LI, ZHAO)));
        parameter.setCustomParam("affiliateadminorg", RD);
        return Host.open(parameter, null);
    }

    @Test
    void detailListShowsTheYearsDetailsWithNumbersAndTotals() {
        HostView list = detailList(dataYear());
        List<DynamicObject> rows = BillList.of(list).refresh();
        assertEquals(5, rows.size());
        // The number column is derived from the detail id through convertNum, so the expected
        // value is computed the same way rather than written out.
        assertEquals(QTLineDetailNumHelper.convertNum(1903000000000000003L), rows.get(2).get("number"));
        assertEquals(new BigDecimal("2.0"), rows.get(2).get("pastvalue"));
        assertEquals(new BigDecimal("1.5"), rows.get(4).get("cdedvalue"));
        assertEquals(Collections.emptyList(), list.getMessages());
        // Four years after the data year there are no details, so the list reports that none have
        // been generated instead of showing rows.
        assertEquals(Collections.singletonList("暂未生成定额明细记录。"), detailList(dataYear() + 4).getMessages());
    }

    @Test
    void aSearchedUseDateKeepsTheDetailsUsableThenAndARangeAcrossTheYearIsNotSearched() {
        HostView list = detailList(dataYear());
        // A use-date range inside the data year narrows the list to the three details usable in
        // it.
        BillList.of(list).searchFilter("usedate", "2026-04-01", "2026-05-31");
        assertEquals(Arrays.asList(1903000000000000001L, 1903000000000000004L, 1903000000000000005L), column(list, "id"));
        // A range ending in the next year is refused with a message, and the list then holds all
        // five rows, so the earlier narrowing is not kept.
        BillList.of(list).searchFilter("usedate", "2026-04-01", "2027-05-31");
        assertEquals(Collections.singletonList("所选日期范围超出了所选年度，请在同一年度内选择。"), list.getMessages());
        assertEquals(5, column(list, "id").size());
    }

    @Test
    void theFilterPanelsSearchRefusesAUseDateRangeAcrossTheYear() {
        HostView list = detailList(dataYear());
        // The same refusal is reached through the view's filter-panel search rather than the list
        // control's own search filter.
        list.searchFilter("billlistap", "usedate", dataYear() + "-04-01", dataYear() + 1 + "-05-31");
        assertEquals(Collections.singletonList("所选日期范围超出了所选年度，请在同一年度内选择。"), list.getMessages());
        assertEquals(5, column(list, "id").size());
    }

    @Test
    void theQuotaTypeLookupOfAMembersDetailsListsOnlyTheRowsTypes() {
        // Row 1's link opens that member's details. The quota type lookup then lists only the
        // types found on those details, and picking one filters the details to it.
        statistics(1901000000000000001L).clickLink("billlistap", 1);
        HostView details = Host.lastOpenView();
        details.openLookup("qttype.name");
        HostView lookup = Host.lastOpenView();
        assertEquals(Collections.singletonList(1902000000000000001L), column(lookup, "id"));
        lookup.doubleClickRow("billlistap", 0);
        assertEquals(Collections.singletonList(1903000000000000004L), column(details, "id"));
    }

    @Test
    void teamStatisticsShowEachFilesValueAndUnit() {
        HostView list = statistics(1901000000000000002L);
        // For a source, hisversion holds one value per person and changedescription the unit; the
        // source's name is cached under quotasource.
        assertEquals(Arrays.asList("12", "5", "0"), column(list, "hisversion"));
        assertEquals(Collections.nCopies(3, "小时"), column(list, "changedescription"));
        assertEquals("调休假", list.getCache().get("quotasource"));
        // Another source gives different values for the same three people.
        assertEquals(Arrays.asList("6.5", "8", "0"), column(statistics(1901000000000000001L), "hisversion"));
    }

    @Test
    void aFilesLinkOpensTheMembersDetailsOfTheSourcesTypes() {
        HostView list = statistics(1901000000000000001L);
        list.clickLink("billlistap", 1);
        List<HostView> open = Host.openViews();
        HostView details = open.get(open.size() - 1);
        assertEquals("wtss_teamqtlinedetaillist", details.getFormId());
        assertEquals("定额明细-年假", details.getFormShowParameter().getCaption());
        // The source's quota types arrive as a JSON array under qttype, and the caption carries
        // the source's name after a fixed prefix.
        assertEquals(new JSONArray(Collections.singletonList(1902000000000000001L)), details.getFormShowParameter().getCustomParam("qttype"));
        assertEquals(false, details.getState("org.name", "visible"));
        List<DynamicObject> rows = BillList.of(details).refresh();
        assertEquals(1, rows.size());
        assertEquals(QTLineDetailNumHelper.convertNum(1903000000000000004L), rows.get(0).get("qttype.number"));
        // A generation-date range in the following year matches none of the member's details.
        BillList.of(details).searchFilter("genstartdate", "2027-01-01", "2027-12-31");
        assertEquals(0, column(details, "id").size());
    }

    @Test
    void aFileWithoutDetailsOpensAnEmptyDetailList() {
        HostView list = statistics(1901000000000000001L);
        // Row 2's file has no details for this source, yet its link still opens a detail view,
        // with an empty list.
        list.clickLink("billlistap", 2);
        List<HostView> open = Host.openViews();
        assertTrue(BillList.of(open.get(open.size() - 1)).refresh().isEmpty());
    }
}
