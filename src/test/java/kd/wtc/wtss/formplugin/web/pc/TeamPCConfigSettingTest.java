/*
 * Opens the statistics config dialog for a team rule, source and config type, then checks which
 * items come ticked, which ticks are locked, the limit on ticked items, and what confirm and
 * cancel return and store. Before each test the store is reloaded and the host started as the same
 * user. open always asks for the applied layout, and ticks reads the showmetric column of the
 * dialog's entry in row order.
 */
package kd.wtc.wtss.formplugin.web.pc;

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

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;

/** The team PC page's statistics dialog "wtss_pcteamconfig": tick the items to show, within a limit. */
class TeamPCConfigSettingTest {

    @BeforeEach
    void load() throws IOException {
        Store.clear();
        Store.loadFile("examples/data.json");
        Host.start(1001000000000000001L);
    }

    private static HostView open(String ruleId, String source, String configType) {
        Map<String, Object> params = new HashMap<>();
        params.put("ruleid", ruleId);
        params.put("source", source);
        params.put("configtype", configType);
        params.put("applyLayout", "1");
        return Host.openForm("wtss_pcteamconfig", params);
    }

    private static List<Object> ticks(HostView view) {
        return view.getModel().getEntryEntity("entryentity").stream().map(row -> row.get("showmetric")).collect(Collectors.toList());
    }

    @Test
    void ticksLoadWithTheFixedOnesLockedAndConfirmSavesThemForTheParent() {
        // This rule with source 1 and type B loads four items: the first three are ticked, and row
        // 0's tick is disabled as fixed.
        HostView dialog = open("1603000000000000002", "1", "B");
        assertEquals("请假时长", dialog.getModel().getValue("indexname", 3));
        assertEquals(Arrays.asList(true, true, true, false), ticks(dialog));
        assertEquals(false, dialog.getState("showmetric@0", "enable"));
        // Ticking row 3 and unticking row 1, then confirming, closes the dialog and returns the op
        // with data_change 0.
        dialog.edit("showmetric", "true", 3);
        dialog.edit("showmetric", "false", 1);
        dialog.click("btndetermine");
        assertTrue(dialog.isClosed());
        Map<String, String> returned = new HashMap<>();
        returned.put("op", "btndetermine");
        returned.put("data_change", "0");
        assertEquals(returned, dialog.getReturnData());
        HostView again = open("1603000000000000002", "1", "B");
        // The reopened dialog shows the first three ticked again, with the item names in the order
        // listed.
        assertEquals(Arrays.asList(true, true, true, false), ticks(again));
        assertEquals(Arrays.asList("出勤天数", "迟到次数", "请假时长", "加班时长"), again.getModel().getEntryEntity("entryentity")
            .stream().map(row -> row.get("indexname")).collect(Collectors.toList()));
        again.click("btndetermine");
        // Confirming the reopened dialog without edits returns data_change as 1.
        assertEquals("1", ((Map<?, ?>) again.getReturnData()).get("data_change"));
    }

    @Test
    void aTickPastTheLimitIsUndoneAndCancelClosesWithoutSaving() {
        StringBuilder sources = new StringBuilder();
        StringBuilder items = new StringBuilder();
        // Builds seven daily sources and seven scheme items for a new rule, with display true only
        // for the first six (i < 7), so the dialog opens at the limit.
        for (int i = 1; i <= 7; i++) {
            sources.append(i > 1 ? ", " : "").append("{\"id\": 180300000000000010").append(i).append(", \"name\": \"项目").append(i).append("\"}");
            items.append(i > 1 ? ", " : "").append("{\"source\": {\"id\": 180300000000000010").append(i)
                .append("}, \"display\": ").append(i < 7).append(", \"adjustment\": true}");
        }
        Store.load("{\"wtp_dailydetsource\": [" + sources + "], \"wtss_ssscheme\": [{\"id\": 1601000000000000009, \"workspaces\": "
            + "[{\"id\": 1603000000000000009, \"workspace\": \"B\", \"dailyitems\": [" + items + "]}]}]}");
        HostView dialog = open("1603000000000000009", "2", "A");
        assertEquals(Arrays.asList(true, true, true, true, true, true, false), ticks(dialog));
        // Ticking the seventh row is refused with a limit-of-six message, and its tick is set back
        // to false.
        dialog.edit("showmetric", "true", 6);
        assertEquals(Collections.singletonList("显示指标最多支持6个。"), dialog.getMessages());
        assertEquals(false, dialog.getModel().getValue("showmetric", 6));
        // Cancel closes the dialog with no return data and writes no user config row for the rule.
        dialog.click("btncancel");
        assertTrue(dialog.isClosed());
        assertNull(dialog.getReturnData());
        assertFalse(Store.rows("wtss_userstaconf").stream().anyMatch(row -> row.getLong("rule") == 1603000000000000009L));
    }
}
