// Stand-in of the form platform: the state of one open form and the firing of its plug-ins' events.
package kd.bos.host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;

public class HostView implements IFormView {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.list.",
        "kd.bos.form.cardentry.", "kd.bos.ext.form.control."};

    private final FormMeta meta;
    private final HostView parent;
    private final String pageId;
    private FormShowParameter parameter;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private AbstractFormDataModel model;
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Map<String, Object>> state = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private boolean opening = true;
    private boolean binding;
    private boolean closed;
    private Object returnData;

    HostView(FormMeta meta, FormShowParameter parameter, HostView parent) {
        this.meta = meta;
        this.parameter = parameter;
        this.parent = parent;
        this.pageId = parameter.getPageId();
        if (meta == null) {
            return;
        }
        model = new AbstractFormDataModel(this, meta) { };
        meta.hidden.forEach(key -> state(key).put("visible", false));
        for (String type : meta.plugins) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(type).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + type, e);
            }
        }
    }

    /** Fires preOpenForm with the opener's parameter; true when a plug-in cancelled the opening. */
    boolean preOpen() {
        PreOpenFormEventArgs args = new PreOpenFormEventArgs(this, parameter);
        fire(p -> p.preOpenForm(args));
        if (args.isCancel() && args.getCancelMessage() != null) {
            showMessage(args.getCancelMessage());
        }
        return args.isCancel();
    }

    /** The form opens with a copy of the parameter whose custom params went through JSON, as sent to the client. */
    void open() {
        String json = JSON.toJSONStringWithDateFormat(parameter.getCustomParams(), "yyyy-MM-dd");
        parameter = parameter.copyWith(JSON.parseObject(json));
        opening = false;
        log("opened " + parameter.getOpenStyle().getShowType() + ", params " + json);
        if (meta == null) {
            return;
        }
        EventObject event = new EventObject(this);
        fire(p -> p.registerListener(event));
        createData();
    }

    private void createData() {
        EventObject event = new EventObject(this);
        binding = true;
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pk != null && meta.entity != null && Store.find(meta.entity, pk) != null) {
            model.loadData(Store.find(meta.entity, pk));
        } else {
            model.createNewData();
            fire(p -> p.afterCreateNewData(event));
        }
        fire(p -> p.beforeBindData(event));
        binding = false;
        if ("list".equals(meta.kind)) {
            billLists().forEach(BillList::refresh);
        }
        fire(p -> p.afterBindData(event));
    }

    private List<BillList> billLists() {
        return meta.controls.entrySet().stream().filter(e -> "BillList".equals(e.getValue()))
            .map(e -> (BillList) getControl(e.getKey())).collect(Collectors.toList());
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    public <T> List<T> plugins(Class<T> type) {
        return plugins.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    public void firePropertyChanged(PropertyChangedArgs args) {
        fire(p -> p.propertyChanged(args));
    }

    public boolean isBinding() {
        return binding;
    }

    public FormMeta getMeta() {
        return meta;
    }

    /** The entity of the list's rows: the bill form the list was opened for, else the metadata's. */
    public String getListEntity() {
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        return billFormId != null ? billFormId : meta.entity;
    }

    public String getFormId() {
        return parameter.getFormId();
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }

    public List<String> getMessages() {
        return messages;
    }

    public Map<String, String> getCache() {
        return cache;
    }

    // ---- what the form shows

    private Map<String, Object> state(String key) {
        return state.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    public void setState(String key, String property, Object value) {
        state(key).put(property, value);
        log(key + "." + property + " = " + text(value));
    }

    /** What a control shows: visible, enable, text, caption, content …; a control never set is visible. */
    public Object getState(String key, String property) {
        Object value = state(key).get(property);
        return value == null && "visible".equals(property) ? Boolean.TRUE : value;
    }

    public void log(String line) {
        log.add(line);
    }

    /** The lines logged since the last call. */
    public List<String> takeLog() {
        List<String> lines = new ArrayList<>(log);
        log.clear();
        return lines;
    }

    public static String text(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value).replace(" 00:00:00", "");
        }
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            return row.getValues().entrySet().stream().filter(e -> e.getValue() != null && !(e.getValue() instanceof List))
                .map(e -> e.getKey() + "=" + text(e.getValue())).collect(Collectors.joining(", ", "{", "}"));
        }
        return String.valueOf(value);
    }

    // ---- IFormView

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            public String get(String key) {
                return cache.get(key);
            }

            public void put(String key, String value) {
                cache.put(key, value);
            }

            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    /** The form's control of that key, one instance a form; null when the metadata has no such control. */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        if (meta == null) {
            return null;
        }
        Control control = controls.get(key);
        if (control == null) {
            String type = meta.controls.get(key);
            if (type == null && meta.fieldType(key) != null) {
                type = "FieldEdit";
            }
            if (type == null && meta.entries.containsKey(key)) {
                type = "EntryGrid";
            }
            if (type == null) {
                return null;
            }
            control = newControl(type);
            control.setView(this);
            control.setKey(key);
            controls.put(key, control);
        }
        return (T) control;
    }

    private static Control newControl(String type) {
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(type, e);
            }
        }
        throw new IllegalStateException("no control type " + type);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            setState(key, "visible", visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            setState(key, "enable", enable);
        }
    }

    /** A message shown while the form is still opening reaches its opener. */
    @Override
    public void showMessage(String message) {
        notify("message", message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type, ConfirmCallBackListener listener) {
        notify("message", message);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        setState(key, "metadata", JSON.toJSONString(metadata));
    }

    @Override
    public void showSuccessNotification(String message) {
        notify("success", message);
    }

    @Override
    public void showTipNotification(String message) {
        notify("tip", message);
    }

    @Override
    public void showErrorNotification(String message) {
        notify("error", message);
    }

    private void notify(String kind, String message) {
        if (opening && parent != null) {
            parent.notify(kind, message);
            return;
        }
        messages.add(message);
        log(kind + ": " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getAppId() == null) {
            parameter.setAppId(this.parameter.getAppId());
        }
        Host.open(parameter, this);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.view(pageId);
    }

    @Override
    public void updateView() {
        log("updateView");
    }

    @Override
    public void updateView(String key) {
        Control control = getControl(key);
        if (control instanceof BillList) {
            ((BillList) control).refresh();
        } else {
            log("updateView " + key);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        log("returnData " + JSON.toJSONString(data));
    }

    /** Closes the form; the opener's plug-in named by the CloseCallBack hears it with the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        Host.closed(this);
        log("closed");
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && parent != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(
                new ClosedCallBackEvent(parent, callBack.getActionId(), returnData));
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            log("operation " + operateKey + " cancelled");
            return new OperationResult(false);
        }
        log("operation " + operateKey);
        String type = meta.operations.getOrDefault(operateKey, operateKey);
        if ("refresh".equals(type)) {
            createData();
        } else if ("save".equals(type)) {
            Store.save(model.getDataEntity());
        } else if ("close".equals(type)) {
            close();
        }
        OperationResult result = new OperationResult(true);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    // ---- what the user does

    /** The user clicks a control; a button bound to an operation runs it. */
    public void click(String key) {
        Control control = getControl(key);
        if (control != null) {
            control.click();
        }
        if (meta != null && meta.buttons.containsKey(key)) {
            invokeOperation(meta.buttons.get(key));
        }
    }

    /** A custom client control raises an event. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
        fire(p -> p.customEvent(args));
    }

    /** The user edits a field; ROW picks the entry row. */
    public void edit(String field, Object value, int row) {
        model.setValue(field, value, meta.entryOf(field) == null ? -1 : row);
    }
}
