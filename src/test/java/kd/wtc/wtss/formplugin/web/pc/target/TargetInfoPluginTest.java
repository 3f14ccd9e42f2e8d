/*
 * Checks how the wtss_targetinfo form turns the JSON it opens with into a grid: each header entry
 * captions the next textfieldN column, and each body object becomes an entry row. Each test opens
 * a view through open, passing the statistic type and the JSON as custom params, then reads
 * control states and entry rows. Together the tests pin down the column cap, the hiding of unused
 * columns and when the operation panel shows.
 */
package kd.wtc.wtss.formplugin.web.pc.target;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.wtc.wtss.common.enums.attstatistics.StaTypeEnum;

class TargetInfoPluginTest {

    /**
     * Runs before each test, so every form opens from a cleared store.
     */
    @BeforeEach
    void start() {
        Store.clear();
        Host.start(1001000000000000001L);
    }

    /**
     * statype may be null, as in the first test; the data goes under target_info_key as a JSON
     * string.
     */
    private static HostView open(String statype, String data) {
        Map<String, Object> params = new HashMap<>();
        params.put("statype", statype);
        params.put("target_info_key", data);
        return Host.openForm("wtss_targetinfo", params);
    }

    @Test
    void headersBecomeCaptionedColumnsAndBodiesRows() {
        // Two headers, so name fills textfield1 and hours fills textfield2; the second body object
        // has no hours.
        HostView view = open(null, "{\"header\":[{\"key\":\"name\",\"caption\":\"姓名\"},{\"key\":\"hours\",\"caption\":\"工时\"}],"
            + "\"body\":[{\"name\":\"张三\",\"hours\":\"8\"},{\"name\":\"李四\"}]}");
        assertEquals("姓名", view.getState("textfield1", "caption"));
        assertEquals("工时", view.getState("textfield2", "caption"));
        assertEquals(true, view.getState("textfield2", "visible"));
        // No third header exists, so that column stays hidden.
        assertEquals(false, view.getState("textfield3", "visible"));
        assertEquals(true, view.getState("operatepanel", "visible"));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals("8", rows.get(0).get("textfield2"));
        assertEquals("李四", rows.get(1).get("textfield1"));
        // A key missing from a body object leaves that cell null.
        assertNull(rows.get(1).get("textfield2"));
    }

    @Test
    void atMostFifteenColumnsAndTheDailyTypeHidesTheOperations() {
        StringBuilder headers = new StringBuilder();
        // Builds headers k1 to k20 captioned c1 to c20, five more than the fifteen columns the
        // form fills.
        for (int i = 1; i <= 20; i++) {
            headers.append(i == 1 ? "" : ",").append("{\"key\":\"k").append(i).append("\",\"caption\":\"c").append(i).append("\"}");
        }
        HostView view = open(StaTypeEnum.DAILY.getStaCombinationType(), "{\"header\":[" + headers + "],\"body\":[{\"k15\":\"v15\",\"k16\":\"v16\"}]}");
        assertEquals("c15", view.getState("textfield15", "caption"));
        // Header 16 and later get no column.
        assertNull(view.getState("textfield16", "caption"));
        assertEquals("v15", view.getModel().getEntryEntity("entryentity").get(0).get("textfield15"));
        // The daily type hides the operation panel; the null and period types in the other tests
        // leave it shown.
        assertEquals(false, view.getState("operatepanel", "visible"));
    }

    @Test
    void noBodyShowsTheColumnsWithoutRows() {
        // With no body key the column is still captioned, but no rows are added.
        HostView view = open(StaTypeEnum.PERIOD.getStaCombinationType(), "{\"header\":[{\"key\":\"name\",\"caption\":\"姓名\"}]}");
        assertEquals("姓名", view.getState("textfield1", "caption"));
        assertEquals(0, view.getModel().getEntryEntity("entryentity").size());
        assertEquals(true, view.getState("operatepanel", "visible"));
    }
}
