/*
 * Exercises the common-problem list form and its detail modal against two stored problem rows that
 * are loaded fresh before each test. Each test opens the list as the same user. It then searches,
 * clicks a hyperlink or opens the detail directly, and checks which row ids the list shows, which
 * views the host has open and which messages reach the list. Store and Host are static and shared,
 * and open() clears and restarts them, so a row removed in one test does not affect the next.
 */
package kd.wtc.wtss.formplugin.web.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.host.Host;
import kd.bos.host.HostView;
import kd.bos.host.Store;
import kd.bos.list.BillList;

class ProblemFormsTest {

    /**
     * Id of the first stored problem row; the question search and both removal tests target it.
     */
    private static final long FIRST = 2001000000000000001L;

    /**
     * The problem list opened before each test; the removal tests check that refusal messages land
     * on this view.
     */
    private HostView list;

    @BeforeEach
    void open() {
        // Clearing first keeps rows removed by an earlier test from leaking in; each loaded row
        // carries a modifier reference whose name, not id, later reaches the detail modal.
        Store.clear();
        Store.load("{\"wtp_attcommproblem\": ["
            + "{\"id\": 2001000000000000001, \"question\": \"如何请假\", \"answer_tag\": \"<p>提交请假单</p>\","
            + " \"modifier\": {\"id\": 1001000000000000002, \"name\": \"李四\"}, \"modifytime\": \"2026-11-02\"},"
            + "{\"id\": 2001000000000000002, \"question\": \"忘记打卡\", \"answer_tag\": \"<p>补签</p>\","
            + " \"modifier\": {\"id\": 1001000000000000003, \"name\": \"王五\"}, \"modifytime\": \"2026-11-05\"}]}");
        Host.start(1001000000000000001L);
        list = Host.openForm("wtss_problemlist", Collections.emptyMap());
    }

    private List<Object> shownIds() {
        // Refreshes the list control and maps each row to its primary key, so assertions compare
        // ids in the order the list returns them.
        return ((BillList) list.getControl("billlistap")).refresh().stream().map(r -> r.getPkValue()).collect(Collectors.toList());
    }

    @Test
    void searchMatchesQuestionOrModifierAndReplacesTheLastSearch() {
        // Both rows show before any search; the searches then match the modifier's name, then the
        // question, and an empty text brings back the full list rather than narrowing the earlier
        // filter further.
        assertEquals(2, shownIds().size());
        Search search = list.getControl("searchap");
        search.search("王五");
        assertEquals(Collections.singletonList(2001000000000000002L), shownIds());
        search.search("请假");
        assertEquals(Collections.singletonList(FIRST), shownIds());
        search.search("");
        assertEquals(2, shownIds().size());
    }

    @Test
    void questionLinkOpensTheDetailModalAndNeverTheBillForm() {
        ((BillList) list.getControl("billlistap")).clickHyperLink(0);
        // The list is the first open view, so the detail is at index 1; a count of two also shows
        // no bill form opened alongside it.
        List<HostView> open = Host.openViews();
        assertEquals(2, open.size());
        HostView detail = open.get(1);
        assertEquals("wtss_problemdetail", detail.getFormId());
        assertEquals(ShowType.Modal, detail.getFormShowParameter().getOpenStyle().getShowType());
        // The detail receives the modifier's name, the modify time as text and the row id as pkid,
        // while the answer and question land in its controls.
        Map<String, Object> params = detail.getFormShowParameter().getCustomParams();
        assertEquals("李四", params.get("modifier"));
        assertEquals("2026-11-02", params.get("modifytime"));
        assertEquals(FIRST, params.get("pkid"));
        assertEquals("<p>提交请假单</p>", detail.getState("answerap", "content"));
        assertEquals("如何请假", detail.getState("labelquestion", "text"));
    }

    @Test
    void detailWithoutAnswerParamLeavesItsControlsEmpty() {
        // Only pkid is passed, so the row exists but neither the answer nor the question control
        // gets a value.
        Map<String, Object> params = new HashMap<>();
        params.put("pkid", FIRST);
        HostView detail = Host.openForm("wtss_problemdetail", params);
        assertNull(detail.getState("answerap", "content"));
        assertNull(detail.getState("labelquestion", "text"));
    }

    @Test
    void detailOfARemovedRowRefusesToOpenAndTellsTheOpener() {
        // Removing the row before showForm makes the detail open on an id that is no longer
        // stored.
        Store.rows("wtp_attcommproblem").removeIf(r -> r.getLong("id") == FIRST);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtss_problemdetail");
        parameter.setCustomParam("pkid", FIRST);
        list.showForm(parameter);
        // A count of one means only the list stays open; the refusal message is reported on the
        // opener, not on a detail view.
        assertEquals(1, Host.openViews().size());
        assertTrue(list.getMessages().contains("数据已不存在，请刷新。"));
    }

    @Test
    void linkOfARowRemovedSinceTheListLoadedIsRefusedByTheDetail() {
        // Row 0 was loaded before the removal, so its hyperlink still carries the removed id and
        // meets the same refusal.
        Store.rows("wtp_attcommproblem").removeIf(r -> r.getLong("id") == FIRST);
        ((BillList) list.getControl("billlistap")).clickHyperLink(0);
        assertEquals(1, Host.openViews().size());
        assertTrue(list.getMessages().contains("数据已不存在，请刷新。"));
    }
}
