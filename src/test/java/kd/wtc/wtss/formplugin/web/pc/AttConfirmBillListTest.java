/*
 * Checks the PC confirmation list for one user and their employee. Each test reloads the example
 * store and opens the list on a chosen record, then checks its tabs, the bill embedded per tab,
 * the OK button and the refusal when the user has no grant.
 */
package kd.wtc.wtss.formplugin.web.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;

/** The PC confirmation list (wtss_attconfirmlistpc), on the example data: 李四 has two records to confirm. */
class AttConfirmBillListTest {

    @BeforeEach
    void load() throws IOException {
        Store.clear();
        Store.loadFile("examples/data.json");
        Host.start(1001000000000000002L);
    }

    /**
     * currentrecordid chooses the starting tab; the refusal test passes null.
     */
    private static HostView openList(String currentRecordId) {
        Map<String, Object> params = new HashMap<>();
        params.put("cache_id_employeeid", "1101000000000000002");
        params.put("currentrecordid", currentRecordId);
        return Host.openForm("wtss_attconfirmlistpc", params);
    }

    @Test
    void listHasATabPerRecordAndEmbedsTheSelectedRecordsBill() {
        HostView list = openList("2101000000000000011");
        // Tab keys are record ids in stored order. The list caches each embedded bill's page id
        // under its tab key.
        assertEquals("2101000000000000010,2101000000000000011", list.getState("tabap", "pages"));
        assertEquals("2101000000000000011", list.getState("tabap", "current"));
        HostView bill = Host.lastOpenView();
        assertEquals("wtam_attconfirmbill", bill.getFormId());
        assertEquals(ShowType.InContainer, bill.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("2101000000000000011", bill.getFormShowParameter().getOpenStyle().getTargetKey());
        assertEquals((Object) 2101000000000000011L, bill.getFormShowParameter().getCustomParam("attConfirmBillId"));
        assertEquals("waitconfirmlist", bill.getFormShowParameter().getCustomParam("source"));
        assertEquals(bill.getPageId(), list.getCache().get("2101000000000000011"));
        assertEquals(true, list.getState("bar_ok", "visible"));
        // Marking every record "B" before switching tabs makes the newly shown record hide OK.
        Store.rows("wtam_attconrecord").forEach(r -> r.set("status", "B"));
        list.selectTab("tabap", "2101000000000000010");
        assertEquals((Object) 2101000000000000010L, Host.lastOpenView().getFormShowParameter().getCustomParam("attConfirmBillId"));
        assertEquals(false, list.getState("bar_ok", "visible"));
    }

    @Test
    void confirmConfirmsTheSelectedRecordThroughItsBillAndMovesToTheNextTab() {
        HostView list = openList("2101000000000000011");
        // OK confirms the current record through its bill, setting its status to "B", then moves
        // to the other tab.
        list.itemClick("bar_ok");
        assertEquals("B", Store.find("wtam_attconrecord", 2101000000000000011L).getString("status"));
        assertEquals("2101000000000000010", list.getState("tabap", "current"));
        assertEquals((Object) 2101000000000000010L, Host.lastOpenView().getFormShowParameter().getCustomParam("attConfirmBillId"));
    }

    @Test
    void userWithoutTheRightCannotOpenTheList() {
        // With no user grants openForm returns null, and the refusal message lands on the first
        // shown view.
        Store.rows("wtss_usergrant").clear();
        assertNull(openList(null));
        assertEquals(Collections.singletonList("您没有查看考勤确认单的权限，请联系管理员。"), Host.shownViews().get(0).getMessages());
    }
}
