/*
 * Opens the mobile quota list from the personal home page's first quota slot and checks its tabs,
 * the cards of each tab's embedded detail page, the search box and the use-date filter. Before
 * each test the example data is reloaded, a session is started for ZHANG and the list view is kept
 * in list, so every test begins on the annual tab. Cards are read from the detail page whose id
 * the list caches for each tab. The filter opens as a modal form whose confirm reloads those
 * cards.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;

/** The mobile quota list opened from a home-page quota slot, its detail cards and its use-date filter, on the example data. */
class QuotaListMobTest {

    private static final long ZHANG = 1001000000000000001L;
    /**
     * Tab keys are "tabpage_" followed by a quota source id; the list has one tab for each source.
     */
    private static final String ANNUAL = "tabpage_1901000000000000001";
    private static final String TIME_OFF = "tabpage_1901000000000000002";

    /**
     * Set again before each test to the list opened by the first quota slot.
     */
    private HostView list;

    @BeforeEach
    void openTheAnnualLeaveSlot() throws IOException {
        Store.clear();
        Store.loadFile("examples/data.json");
        Host.start(ZHANG);
        Host.openForm("wtss_mobilehomepage", Collections.emptyMap()).click("flexpanelapqt1");
        list = view("wtss_quotalistmob");
    }

    private static HostView view(String formId) {
        // Last opened view with the form id, or null when none is open; tests use the null to show
        // that a form did not open.
        List<HostView> views = Host.openViews().stream().filter(v -> v.getFormId().equals(formId)).collect(Collectors.toList());
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /** The field of the cards of the tab's detail page. */
    private List<Object> cards(String tab, String field) {
        // Each tab's detail page is its own view, and the list caches its page id under the tab
        // key plus "_pageId".
        HostView detail = Host.view(list.getCache().get(tab + "_pageId"));
        return detail.getModel().getEntryEntity("entryentity").stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    private List<Object> cards(String field) {
        return cards(ANNUAL, field);
    }

    private static HostView openFilter(HostView list) {
        list.click("filterpanel");
        return view("wtss_quotalistmobfilter");
    }

    @Test
    void openingShowsATabPerSourceAndTheChosenSourcesCards() {
        // Both sources get a tab and the slot's source is selected; the filter is visible and
        // flexpanelap7 stays hidden.
        assertEquals(Arrays.asList(ANNUAL, TIME_OFF), list.getTabPages("tabap"));
        assertEquals(ANNUAL, list.getState("tabap", "current"));
        assertEquals(true, list.getState("filterpanel", "visible"));
        assertEquals(false, list.getState("flexpanelap7", "visible"));
        assertEquals(Arrays.asList("年假", "年假"), cards("qttypename"));
        // BigDecimal equality counts scale, so the expected value is built from text to match it
        // exactly.
        assertEquals(new BigDecimal("6.5"), cards("usablevalue").get(0));
        // The detail page is embedded in the list instead of opening as a page of its own.
        assertEquals(ShowType.InContainer, view("wtss_quotadetailmob").getFormShowParameter().getOpenStyle().getShowType());
    }

    @Test
    void searchFiltersTheCurrentTabAndReachesTabsOpenedLater() {
        // A search for the other source's type name empties the annual tab; the time-off tab,
        // opened afterwards, gets the same filter and keeps its one card.
        list.search("searchbox", "调休");
        assertEquals(Collections.emptyList(), cards("qttypename"));
        list.selectTab("tabap", TIME_OFF);
        assertEquals(Collections.singletonList("调休假"), cards(TIME_OFF, "qttypename"));
        // A new search replaces the old one: it empties the time-off tab, and back on the annual
        // tab it lets both cards show again.
        list.search("searchbox", "年");
        assertEquals(Collections.emptyList(), cards(TIME_OFF, "qttypename"));
        list.selectTab("tabap", ANNUAL);
        assertEquals(2, cards("qttypename").size());
    }

    @Test
    void customDatesKeepTheCardsWhoseUseRangeMeetsThem() {
        HostView filter = openFilter(list);
        assertEquals(ShowType.Modal, filter.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("thisyear", filter.getModel().getValue("usedate"));
        filter.edit("startdate", "2026-04-01", 0);
        filter.edit("enddate", "2026-06-30", 0);
        // Typing custom dates clears the period choice that the filter opened with.
        assertNull(filter.getModel().getValue("usedate"));
        filter.click("btnconfirm");
        assertTrue(filter.isClosed());
        // Of the two annual cards, only the one whose use range meets April to June stays, the one
        // with 6.5 usable.
        assertEquals(Collections.singletonList(new BigDecimal("6.5")), cards("usablevalue"));
        HostView again = openFilter(list);
        // Reopening the filter shows the dates that were last confirmed.
        assertEquals("2026-04-01", HostView.text(again.getModel().getValue("startdate")));
    }

    @Test
    void aRangeBeyondTheSelectedYearIsRefused() {
        // The selected year is the home page's, this year: the data's today.
        int year = 2026;
        HostView filter = openFilter(list);
        // A range from February to 2 January of the next year is refused and the filter stays
        // open; ending on 1 January of the next year is accepted and keeps both cards.
        filter.edit("startdate", year + "-02-01", 0);
        filter.edit("enddate", (year + 1) + "-01-02", 0);
        filter.click("btnconfirm");
        assertFalse(filter.isClosed());
        assertEquals(Collections.singletonList("所选日期范围超出了所选年度，请在同一年度内选择。"), filter.getMessages());
        filter.edit("enddate", (year + 1) + "-01-01", 0);
        filter.click("btnconfirm");
        assertTrue(filter.isClosed());
        assertEquals(2, cards("qttypename").size());
    }

    @Test
    void aPeriodClearsTheDatesAndResetGoesBackToThisYear() {
        HostView filter = openFilter(list);
        filter.edit("startdate", "2026-02-01", 0);
        // Picking a period clears the custom start date; an end date set alone and then cleared
        // leaves no dates, and the period falls back to this year.
        filter.edit("usedate", "thismonth", 0);
        assertNull(filter.getModel().getValue("startdate"));
        filter.edit("enddate", "2026-02-10", 0);
        filter.edit("enddate", null, 0);
        assertEquals("thisyear", filter.getModel().getValue("usedate"));
        filter.edit("usedate", "today", 0);
        // The reset operation puts the period back to this year, whatever was picked before.
        filter.operate("reset");
        assertEquals("thisyear", filter.getModel().getValue("usedate"));
    }

    @Test
    void tappingACardFoldsAndUnfoldsIt() {
        HostView detail = view("wtss_quotadetailmob");
        // Each click on a card flips its isdisplay flag: first to false, then back to true.
        detail.clickRow("entryentity", 1);
        assertEquals(false, detail.getModel().getValue("isdisplay", 1));
        detail.clickRow("entryentity", 1);
        assertEquals(true, detail.getModel().getValue("isdisplay", 1));
    }

    @Test
    void withoutAGrantOrWithoutDetailsTheListDoesNotOpen() {
        // With ZHANG's grant on the quota-detail form removed, the slot click shows the
        // missing-right message and opens no list.
        Store.rows(Host.GRANTS).removeIf(grant -> "wtp_qtlinedetail".equals(grant.getString("formid")));
        Host.start(ZHANG);
        HostView home = Host.openForm("wtss_mobilehomepage", Collections.emptyMap());
        home.click("flexpanelapqt1");
        assertEquals(Collections.singletonList("无“定额明细”的“查询”权限，请联系管理员。"), home.getMessages());
        assertNull(view("wtss_quotalistmob"));
        Store.load("{\"wtss_usergrant\": [{\"id\": 9001000000000000301, \"user\": {\"id\": 1001000000000000001}, \"formid\": \"wtp_qtlinedetail\"}]}");
        Host.start(ZHANG);
        Map<String, Object> params = new HashMap<>();
        // The map param is text that maps a source id to a list of detail ids; with an empty list
        // the list still opens, with the filter hidden and no detail page.
        params.put("indexIdAndQuotaDetailIdListMap", "{1901000000000000001:[]}");
        params.put("currentQuotaSourceId", "1901000000000000001");
        HostView empty = Host.openForm("wtss_quotalistmob", params);
        assertEquals(false, empty.getState("filterpanel", "visible"));
        assertNull(view("wtss_quotadetailmob"));
        // With empty map text, openForm returns null and the list does not open.
        params.put("indexIdAndQuotaDetailIdListMap", "");
        assertNull(Host.openForm("wtss_quotalistmob", params));
    }
}
