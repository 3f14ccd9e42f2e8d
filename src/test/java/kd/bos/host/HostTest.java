package kd.bos.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/** The rules of the stand-in platform that the plug-ins rest on. */
class HostTest {

    static final List<String> EVENTS = new ArrayList<>();

    public static class RecordingPlugin extends AbstractFormPlugin implements TabSelectListener {

        @Override
        public void tabSelected(TabSelectEvent e) {
            EVENTS.add("tabSelected " + e.getTabKey());
        }

        @Override
        public void click(EventObject e) {
            String key = ((Control) e.getSource()).getKey();
            if ("btnactive".equals(key)) {
                Tab tab = getControl("tabap");
                tab.activeTab("p2");
                EVENTS.add("clicked, current " + tab.getCurrentTab());
            } else {
                getView().showConfirm("sure?", MessageBoxOptions.OKCancel, new ConfirmCallBackListener("ask", this));
            }
        }

        @Override
        public void confirmCallBack(MessageBoxClosedEvent e) {
            EVENTS.add("confirmCallBack " + e.getCallBackId() + " " + e.getResult());
        }

        @Override
        public void beforeClosed(BeforeClosedEvent e) {
            e.setCancel("keep".equals(getView().getFormShowParameter().getCustomParam("mode")));
        }

        @Override
        public void pageRelease(EventObject e) {
            EVENTS.add("pageRelease");
        }

        @Override
        public void preOpenForm(PreOpenFormEventArgs e) {
            EVENTS.add("preOpenForm");
            e.setCancel("cancel".equals(e.getFormShowParameter().getCustomParam("mode")));
        }

        @Override
        public void registerListener(EventObject e) {
            EVENTS.add("registerListener");
            this.<Tab>getControl("tabap").addTabSelectListener(this);
            addClickListeners("btnactive", "btnask");
        }

        @Override
        public void afterCreateNewData(EventObject e) {
            EVENTS.add("afterCreateNewData");
            getModel().setValue("name", "created");
        }

        @Override
        public void beforeBindData(EventObject e) {
            EVENTS.add("beforeBindData");
        }

        @Override
        public void afterBindData(EventObject e) {
            EVENTS.add("afterBindData");
        }

        @Override
        public void propertyChanged(PropertyChangedArgs e) {
            EVENTS.add("propertyChanged " + e.getProperty().getName() + "=" + e.getChangeSet()[0].getNewValue());
        }

        @Override
        public void closedCallBack(ClosedCallBackEvent e) {
            EVENTS.add("closedCallBack " + e.getActionId() + " " + e.getReturnData());
        }
    }

    @BeforeEach
    void start() {
        EVENTS.clear();
        Store.clear();
        Host.start(1001000000000000001L);
    }

    @Test
    void eventsFireInThePlatformsOrderAndRefreshCreatesAgain() {
        HostView view = Host.openForm("test_events", Collections.emptyMap());
        assertEquals(Arrays.asList("preOpenForm", "registerListener", "afterCreateNewData", "beforeBindData", "afterBindData"), EVENTS);
        EVENTS.clear();
        view.click("btnrefresh");
        assertEquals(Arrays.asList("afterCreateNewData", "beforeBindData", "afterBindData"), EVENTS);
    }

    @Test
    void cancelledOpeningLeavesNoForm() {
        assertEquals(null, Host.openForm("test_events", Collections.singletonMap("mode", "cancel")));
        assertTrue(Host.openViews().isEmpty());
    }

    @Test
    void customParamsReachTheFormThroughJson() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("test_events");
        parameter.setCustomParam("day", new Date(0L));
        parameter.setCustomParam("ids", Arrays.asList(1L, 2L));
        parameter.setCustomParam("map", Collections.singletonMap("k", "v"));
        Map<String, Object> params = Host.open(parameter, null).getFormShowParameter().getCustomParams();
        assertTrue(((String) params.get("day")).matches("19(69-12-31|70-01-01)"));
        assertTrue(params.get("ids") instanceof JSONArray);
        assertTrue(params.get("map") instanceof JSONObject);
        assertTrue(parameter.getCustomParam("day") instanceof Date);
    }

    @Test
    void setValueFiresPropertyChangedOutsideInitOnly() {
        HostView view = Host.openForm("test_events", Collections.emptyMap());
        assertEquals("created", view.getModel().getValue("name"));
        EVENTS.clear();
        view.edit("day", "2026-12-01", 0);
        view.getModel().beginInit();
        view.getModel().setValue("name", "quiet");
        view.getModel().endInit();
        assertEquals(1, EVENTS.size());
        assertTrue(EVENTS.get(0).startsWith("propertyChanged day="));
        assertTrue(view.getModel().getValue("day") instanceof Date);
    }

    @Test
    void closingAChildCallsBackItsOpenerWithTheReturnedData() {
        HostView parent = Host.openForm("test_events", Collections.emptyMap());
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("test_events");
        parameter.setCloseCallBack(new CloseCallBack(parent.plugins(RecordingPlugin.class).get(0), "child"));
        parent.showForm(parameter);
        HostView child = Host.view(parameter.getPageId());
        assertEquals(parent, child.getParentView());
        EVENTS.clear();
        child.returnDataToParent("picked");
        child.close();
        assertEquals(Arrays.asList("closedCallBack child picked", "pageRelease"), EVENTS);
        assertEquals(null, Host.view(parameter.getPageId()));
    }

    @Test
    void userCloseAsksBeforeClosedFirst() {
        HostView kept = Host.openForm("test_events", Collections.singletonMap("mode", "keep"));
        kept.userClose();
        assertEquals(false, kept.isClosed());
        HostView closed = Host.openForm("test_events", Collections.emptyMap());
        closed.userClose();
        assertEquals(true, closed.isClosed());
    }

    @Test
    void activeTabRaisesTabSelectedAfterTheEventAndOnlyOnAChange() {
        HostView view = Host.openForm("test_events", Collections.emptyMap());
        EVENTS.clear();
        view.click("btnactive");
        assertEquals(Arrays.asList("clicked, current p2", "tabSelected p2"), EVENTS);
        EVENTS.clear();
        view.click("btnactive");
        assertEquals(Collections.singletonList("clicked, current p2"), EVENTS);
        view.selectTab("tabap", "p1");
        assertEquals("tabSelected p1", EVENTS.get(1));
    }

    @Test
    void theAnswerToAConfirmReachesItsPlugin() {
        HostView view = Host.openForm("test_events", Collections.emptyMap());
        view.click("btnask");
        EVENTS.clear();
        view.answer(false);
        assertEquals(Collections.singletonList("confirmCallBack ask No"), EVENTS);
    }
}
