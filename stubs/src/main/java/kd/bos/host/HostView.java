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
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.MobileSearch;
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
import kd.bos.list.IListModel;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

@SuppressWarnings("unchecked")
public class HostView implements IListView {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.list.",
        "kd.bos.form.cardentry.", "kd.bos.ext.form.control.", "kd.bos.form.container.", "kd.bos.form.mcontrol.mobtable."};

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
    private final Map<String, List<String>> tabPages = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private ConfirmCallBackListener confirmListener;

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
        meta.tabs.forEach((tab, pages) -> tabPages.put(tab, new ArrayList<>(pages)));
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
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        log("opened " + parameter.getOpenStyle().getShowType() + (pk == null ? "" : ", pk " + pk) + ", params " + json);
        if (meta == null) {
            return;
        }
        fire(AbstractFormPlugin::initialize);
        EventObject event = new EventObject(this);
        fire(p -> p.registerListener(event));
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        fire(p -> p.loadCustomControlMetas(metas));
        for (Map<String, Object> container : metas.getItems()) {
            List<Map<String, Object>> items = (List<Map<String, Object>>) container.get("items");
            String id = (String) container.get("id");
            items.forEach(item -> {
                getTabPages(id).add((String) item.get("key"));
                setState((String) item.get("key"), "text", item.get("name"));
            });
            setState(id, "pages", String.join(",", getTabPages(id)));
        }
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
        for (Control control : new ArrayList<>(controls.values())) {
            if (control instanceof MobTable) {
                ((MobTable) control).bindData();
            } else if (control instanceof EntryGrid) {
                ((EntryGrid) control).bindData(1);
            }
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

    /** The pages of a tab, as the metadata and the plug-ins made them. */
    public List<String> getTabPages(String tab) {
        return tabPages.computeIfAbsent(tab, k -> new ArrayList<>());
    }

    public int getCurrentRow(String entry) {
        return currentRows.getOrDefault(entry, -1);
    }

    public void setCurrentRow(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public IListModel getListModel() {
        return BillList.of(this).getListModel();
    }

    public FormMeta getMeta() {
        return meta;
    }

    /** The entity of the list's rows: that of the bill form the list was opened for (its metadata's entity, else its id), else the metadata's. */
    public String getListEntity() {
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        FormMeta bill = billFormId == null ? null : FormMeta.load(billFormId);
        return bill != null && bill.entity != null ? bill.entity : billFormId != null ? billFormId : meta.entity;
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
                type = meta.fieldType(key).startsWith("basedata:") ? "BasedataEdit" : "FieldEdit";
            }
            if (type == null && meta.entries.containsKey(key)) {
                type = "EntryGrid";
            }
            if (type == null) {
                OnGetControlArgs args = new OnGetControlArgs(key);
                fire(p -> p.onGetControl(args));
                control = args.getControl();
            } else {
                control = newControl(type);
            }
            if (control == null) {
                return null;
            }
            if (control instanceof EntryGrid && meta.pages.containsKey(key)) {
                ((EntryGrid) control).getEntryState().setPageRows(meta.pages.get(key));
            }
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

    /**
     * No box is shown and the options are ignored: the listener is only held until answer() plays
     * the user's reply, and a second showConfirm before then replaces it. The platform, by
     * contrast, shows a confirm box and calls the listener's plug-in back when the user answers.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirmListener = listener;
        log("confirm: " + message);
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            setState(key + "@" + row, "enable", enable);
        }
    }

    /**
     * The status is only recorded as state under the form's page id, and no field's enable state
     * changes with it. The platform instead switches the bill between its statuses and locks or
     * unlocks fields to match.
     */
    @Override
    public void setStatus(OperationStatus status) {
        setState(pageId, "status", status);
    }

    /**
     * showLoading and hideLoading only log a line, and the text is ignored; the platform shows and
     * then removes a loading mask on the client.
     */
    @Override
    public void showLoading(LocaleString text) {
        log("loading");
    }

    @Override
    public void hideLoading() {
        log("loaded");
    }

    /**
     * Only the other view's page id is logged. The platform sends that view's pending changes to
     * the client along with this form's response.
     */
    @Override
    public void sendFormAction(IFormView view) {
        log("sendFormAction " + view.getPageId());
    }

    /** No form service is registered here: the plug-ins ask only when the entry has form rules. */
    @Override
    public <T> T getService(Class<T> type) {
        return null;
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

    /**
     * Only a bill list is queried again; for an entry or any other key this just logs. The
     * platform sends the control's current data to the client.
     */
    @Override
    public void updateView(String key) {
        Control control = getControl(key);
        if (control instanceof BillList) {
            ((BillList) control).refresh();
        } else if (meta != null && meta.entries.containsKey(key)) {
            log("updateView " + key + ": " + model.getEntryEntity(key).stream().map(HostView::text).collect(Collectors.joining(", ")));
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
        // the forms shown inside this one's containers close with it
        Host.openViews().stream().filter(v -> v.parent == this && v.parameter.getOpenStyle().getShowType() == ShowType.InContainer)
            .forEach(HostView::close);
        Host.closed(this);
        log("closed");
        CloseCallBack callBack = parameter.getCloseCallBack();
        ClosedCallBackEvent closedEvent = callBack == null ? null : new ClosedCallBackEvent(parent, callBack.getActionId(), returnData);
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(closedEvent);
        } else if (callBack != null && callBack.getPlugin() instanceof Consumer) {
            ((Consumer<ClosedCallBackEvent>) callBack.getPlugin()).accept(closedEvent);
        }
        EventObject release = new EventObject(this);
        fire(p -> p.pageRelease(release));
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * The key runs only what the metadata maps it to (refresh, save or close), and without
     * metadata the key itself is matched, so a key of "save" saves. The platform runs the
     * operation's own service with its validations. Here every operation that beforeDoOperation
     * does not cancel is reported as a success, while a cancel returns a failed result before
     * afterDoOperation fires.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            log("operation " + operateKey + " cancelled");
            return new OperationResult(false);
        }
        log("operation " + operateKey);
        String type = meta == null ? operateKey : meta.operations.getOrDefault(operateKey, operateKey);
        if ("refresh".equals(type)) {
            createData();
        } else if ("save".equals(type)) {
            // The bound data entity is written to the store as it stands, with no validation
            // first.
            Store.save(model.getDataEntity());
        } else if ("close".equals(type)) {
            close();
        }
        OperationResult result = new OperationResult(true);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    // ---- what the user does; each action ends by raising the events the client raises after it

    /** The user clicks a control: beforeClick may cancel it; a button bound to an operation runs it. */
    public void click(String key) {
        Host.userEvent(this, () -> {
            Control control = getControl(key);
            if ((control == null || control.click()) && meta != null && meta.buttons.containsKey(key)) {
                invokeOperation(meta.buttons.get(key));
            }
        });
    }

    /** The user clicks a toolbar item; an item bound to an operation runs it. */
    public void itemClick(String key) {
        Host.userEvent(this, () -> {
            ItemClickEvent event = new ItemClickEvent(this);
            fire(p -> p.itemClick(event));
            if (meta.buttons.containsKey(key)) {
                invokeOperation(meta.buttons.get(key));
            }
        });
    }

    public void operate(String key) {
        Host.userEvent(this, () -> invokeOperation(key));
    }

    /** A custom client control raises an event. */
    public void customEvent(String key, String eventName, String eventArgs) {
        Host.userEvent(this, () -> {
            CustomEventArgs args = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
            fire(p -> p.customEvent(args));
        });
    }

    /** The user edits a field; ROW picks the entry row. */
    public void edit(String field, Object value, int row) {
        Host.userEvent(this, () -> model.setValue(field, value, meta.entryOf(field) == null ? -1 : row));
    }

    /** The user clicks a row of an entry or a list. */
    public void clickRow(String key, int row) {
        Host.userEvent(this, () -> {
            Control control = getControl(key);
            if (control instanceof BillList) {
                ((BillList) control).chooseRow(row);
            } else {
                ((EntryGrid) control).clickRow(row);
            }
        });
    }

    /** The user double-clicks a row of a list. */
    public void doubleClickRow(String key, int row) {
        Host.userEvent(this, () -> ((BillList) getControl(key)).doubleClickRow(row));
    }

    /** The user clicks a hyperlink in a row of a list or an entry. */
    public void clickLink(String key, int row) {
        Host.userEvent(this, () -> {
            Control control = getControl(key);
            if (control instanceof BillList) {
                ((BillList) control).clickHyperLink(row);
            } else {
                ((EntryGrid) control).clickHyperLink(row);
            }
        });
    }

    /** The user picks a tab page. */
    public void selectTab(String tab, String page) {
        Host.userEvent(this, () -> ((Tab) getControl(tab)).selectTab(page));
    }

    /** The user submits a search box. */
    public void search(String key, String text) {
        Host.userEvent(this, () -> {
            Control control = getControl(key);
            if (control instanceof MobileSearch) {
                ((MobileSearch) control).search(text);
            } else {
                ((Search) control).search(text);
            }
        });
    }

    public void pullRefresh(String key) {
        Host.userEvent(this, () -> ((EntryGrid) getControl(key)).pullRefresh());
    }

    /** The user turns an entry to a page (from 1). */
    public void turnPage(String key, int page) {
        Host.userEvent(this, () -> ((EntryGrid) getControl(key)).bindData(page));
    }

    /** The user searches with a common filter column of a list's filter panel. */
    public void searchFilter(String list, String field, Object... values) {
        Host.userEvent(this, () -> ((BillList) getControl(list)).searchFilter(field, values));
    }

    /**
     * The user opens the lookup of a basedata field: beforeF7Select may change or cancel the list opened
     * (bos_moblist on a mobile form, bos_listf7 otherwise); the row chosen there becomes the field's value.
     * A filter column of a list form opens the list's filter lookup instead.
     */
    public void openLookup(String field) {
        if (meta.filters.containsKey(field)) {
            Host.userEvent(this, () -> BillList.of(this).openFilterLookup(field));
            return;
        }
        Host.userEvent(this, () -> {
            ListShowParameter list = "mobile".equals(meta.kind) ? new MobileListShowParameter() : new ListShowParameter();
            list.setFormId("mobile".equals(meta.kind) ? "bos_moblist" : "bos_listf7");
            list.setBillFormId(meta.fieldType(field).substring("basedata:".length()));
            list.setLookUp(true);
            list.getOpenStyle().setShowType(ShowType.Modal);
            BasedataEdit edit = getControl(field);
            BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, () -> field, list);
            new ArrayList<>(edit.getBeforeF7SelectListeners()).forEach(l -> l.beforeF7Select(event));
            if (event.isCancel()) {
                return;
            }
            Consumer<ClosedCallBackEvent> chosen = e -> {
                if (e.getReturnData() instanceof ListSelectedRowCollection && !((ListSelectedRowCollection) e.getReturnData()).isEmpty()) {
                    model.setValue(field, ((ListSelectedRowCollection) e.getReturnData()).get(0).getPrimaryKeyValue(),
                        Math.max(getCurrentRow(String.valueOf(meta.entryOf(field))), 0));
                }
            };
            event.getFormShowParameter().setCloseCallBack(new CloseCallBack(chosen, field));
            showForm(event.getFormShowParameter());
        });
    }

    /** The user answers the message shown last with showConfirm. */
    public void answer(boolean yes) {
        Host.userEvent(this, () -> {
            ConfirmCallBackListener listener = confirmListener;
            confirmListener = null;
            MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), yes ? MessageBoxResult.Yes : MessageBoxResult.No);
            ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(event);
        });
    }

    /** The user closes the form: beforeClosed may keep it open. */
    public void userClose() {
        Host.userEvent(this, () -> {
            BeforeClosedEvent event = new BeforeClosedEvent(this);
            fire(p -> p.beforeClosed(event));
            if (!event.isCancel()) {
                close();
            }
        });
    }
}
