/*
 * Opens the two statistics settings forms, either from the personal home page or directly with
 * params, moves items between their lists by clicking rows, and checks what saving or closing
 * does. Each test reloads the example data and starts a session for ZHANG. teamConfig opens the
 * team form on a given group, using the example rule id unless another one is passed. Saved
 * choices are checked by reopening the form or by reading the home page.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;

/** The statistics settings: the home page's ("wtss_mobileconfig") and the team's ("wtss_mobileteamconfig"). */
class StatisticConfigMobTest {

    private static final long ZHANG = 1001000000000000001L;

    @BeforeEach
    void load() throws IOException {
        Store.clear();
        Store.loadFile("examples/data.json");
        Host.start(ZHANG);
    }

    private static List<Object> column(HostView view, String entry, String field) {
        return view.getModel().getEntryEntity(entry).stream().map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    void homeSettingsMoveItemsBetweenShownAndOthersAndTheHomePageShowsTheSavedChoice() {
        HostView home = Host.openForm("wtss_mobilehomepage", Collections.emptyMap());
        home.click("flexsetting");
        HostView config = Host.lastOpenView();
        // The shown list starts with four items in this order, with flexpanelap4 visible.
        assertEquals(Arrays.asList("出勤天数", "加班时长", "迟到次数", "请假时长"), column(config, "showentryentity", "showtextfield"));
        assertEquals(true, config.getState("flexpanelap4", "visible"));
        // The click on row 0 leaves the list as it was; the clicks on row 2 and then row 1 move
        // those items out, the count item to the times list and the duration item to the durations
        // list.
        config.clickRow("showentryentity", 0);
        config.clickRow("showentryentity", 2);
        config.clickRow("showentryentity", 1);
        assertEquals(Arrays.asList("出勤天数", "请假时长"), column(config, "showentryentity", "showtextfield"));
        assertEquals(Collections.singletonList("迟到次数"), column(config, "timesentryentity", "timestextfield"));
        assertEquals(Collections.singletonList("加班时长"), column(config, "durationentryentity", "durationtextfield"));
        assertEquals(true, config.getState("flexothers", "visible"));
        // Clicking a row of the others moves it back, to the end of the shown list.
        config.clickRow("durationentryentity", 0);
        assertEquals(Arrays.asList("出勤天数", "请假时长", "加班时长"), column(config, "showentryentity", "showtextfield"));
        config.click("buttonsave");
        assertTrue(config.isClosed());
        // Saving closes the form and the home page redraws in the new order, with leave now in the
        // second slot.
        assertEquals("请假时长", home.getState("labelname2", "text"));
        assertEquals("2小时", home.getState("labelvalue3", "text"));
        home.click("flexsetting");
        assertEquals(Collections.singletonList("迟到次数"), column(Host.lastOpenView(), "timesentryentity", "timestextfield"));
    }

    @Test
    void quotaSettingsHideAnIndexFromTheHomePage() {
        HostView home = Host.openForm("wtss_mobilehomepage", Collections.emptyMap());
        home.click("flexsettingqt");
        HostView config = Host.lastOpenView();
        // Row 1 of the quota settings moves the second index to the others; after saving, the home
        // page hides the second quota slot.
        config.clickRow("showentryentity", 1);
        assertEquals(Collections.singletonList("调休假"), column(config, "durationentryentity", "durationtextfield"));
        config.click("buttonsave");
        assertEquals("年假", home.getState("labelnameqt1", "text"));
        assertEquals(false, home.getState("flexpanelapqt2", "visible"));
    }

    @Test
    void homeSettingsRefuseToSaveAnEmptyChoice() {
        // A quota setting with a single index is loaded, and the form opened on it with
        // teamStaType "3" shows only that index.
        Store.load("{\"wtss_quotaconfig\": [{\"id\": 1501000000000000009, \"items\": [{\"index\": {\"id\": 1901000000000000002, "
            + "\"name\": \"调休假\"}, \"qttypes\": [1902000000000000002], \"adjustment\": true}]}]}");
        Map<String, Object> params = new HashMap<>();
        params.put("teamStaType", "3");
        params.put("quotaConfigId", "1501000000000000009");
        params.put("boid", 1601000000000000001L);
        HostView config = Host.openForm("wtss_mobileconfig", params);
        // Moving out the only item empties the shown list and makes flexpanelap3 visible; saving
        // is then refused with a message and the form stays open.
        config.clickRow("showentryentity", 0);
        assertEquals(true, config.getState("flexpanelap3", "visible"));
        config.click("buttonsave");
        assertEquals(Collections.singletonList("请至少选择一个常用配置。"), config.getMessages());
        assertFalse(config.isClosed());
    }

    private static HostView teamConfig(String configTab) {
        return teamConfig(configTab, 1603000000000000002L);
    }

    /**
     * configtab names the team page control whose group the form opens on; the rule id is passed
     * as given, as a number or as text.
     */
    private static HostView teamConfig(String configTab, Object ruleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("ruleid", ruleId);
        params.put("configtype", "A");
        params.put("configtab", configTab);
        return Host.openForm("wtss_mobileteamconfig", params);
    }

    @Test
    void teamSettingsOpenOnTheClickedGroupAndSaveTheMovedItems() {
        // the rule id as text, as a caller may pass it
        HostView config = teamConfig("dayrankflex", "1603000000000000002");
        // The group key dayrankflex opens the form on the third tab page.
        assertEquals("tabpageap2", config.getState("tabap", "current"));
        assertEquals(Arrays.asList("出勤时长", "加班时长"), column(config, "showentryentity2", "showtextfield2"));
        assertEquals(Collections.singletonList("缺卡次数"), column(config, "otherentryentity2", "othertextfield2"));
        // The click on row 0 leaves the shown list unchanged; the others' one item is then
        // appended, and row 1 is moved out, which leaves two items.
        config.clickRow("showentryentity2", 0);
        config.clickRow("otherentryentity2", 0);
        config.clickRow("showentryentity2", 1);
        assertEquals(Arrays.asList("出勤时长", "缺卡次数"), column(config, "showentryentity2", "showtextfield2"));
        config.click("buttonsave");
        assertTrue(config.isClosed());
        // Reopening on another group shows the saved tab's new list and leaves that other group's
        // list untouched.
        HostView again = teamConfig("daychartflex");
        assertEquals(Arrays.asList("出勤时长", "缺卡次数"), column(again, "showentryentity2", "showtextfield2"));
        assertEquals(Arrays.asList("出勤时长", "加班时长"), column(again, "showentryentity3", "showtextfield3"));
    }

    @Test
    void teamSettingsAskBeforeLeavingWithUnsavedMoves() {
        HostView config = teamConfig("daycountflex");
        // One move leaves unsaved changes, so a user close asks first: answering no keeps the form
        // open, and answering yes closes it without saving, as the reopened list shows.
        config.clickRow("otherentryentity1", 0);
        config.userClose();
        assertFalse(config.isClosed());
        config.answer(false);
        assertFalse(config.isClosed());
        config.userClose();
        config.answer(true);
        assertTrue(config.isClosed());
        assertEquals(Arrays.asList("出勤时长", "加班时长"), column(teamConfig("daycountflex"), "showentryentity1", "showtextfield1"));
    }
}
