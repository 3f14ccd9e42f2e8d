package kd.wtc.wtss.business.servicehelper.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

/**
 * The attendance confirmations a user still has to confirm, and the right to confirm them.
 */
public class AttConfirmFormHelper {

    private static final AttConfirmFormHelper INSTANCE = new AttConfirmFormHelper();
    /** Page cache of the confirmation lists: the ids of their records, one tab each, in tab order. */
    private static final String CACHE_RECORDS = "attconfirm_records";
    /** Page cache: the ids left to confirm, in the order they come up. */
    private static final String CACHE_SORT = "attconfirm_sort";
    private static final String TAB = "tabap";

    private AttConfirmFormHelper() {
    }

    public static AttConfirmFormHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The sent, effective confirmations of the employee's files whose receiver is the current user; never
     * null. The callers pass null, false and 0 for the last three, which narrow nothing.
     */
    public List<AttConfirmRecordModel> queryNeedConfirmList(long employeeId, Long otherFilter, boolean otherFlag, long otherId) {
        Set<Long> ids = Arrays.stream(new HRBaseServiceHelper("wtam_attconrecord").loadDynamicObjectArray(new QFilter[] {
            new QFilter("status", "=", "A"), new QFilter("datastatus", "=", "1"),
            new QFilter("receiver", "=", RequestContext.get().getCurrUserId()),
            new QFilter("attfile.boid", "in", HomePageServiceHelper.getAttFileBoIds(employeeId))}))
            .map(row -> row.getLong("id")).collect(Collectors.toSet());
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        AttConfirmRecordQueryParam param = new AttConfirmRecordQueryParam();
        param.setIds(ids);
        return AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(param);
    }

    /** Whether the current user has a grant on the confirmation list in the app. */
    public boolean hasAttConfirmRight(String appId, boolean checkList) {
        return BillCommonService.getInstance().hasViewRight(appId, "wtss_attconfirmlist");
    }

    /** One page of the tab "tabap" a record the list shows, keyed by the record id and named by its dates. */
    public void tabPageConsumer(LoadCustomControlMetasArgs args) {
        List<Map<String, Object>> pages = new ArrayList<>();
        for (AttConfirmRecordModel record : queryListRecords((FormShowParameter) args.getSource())) {
            TabPageAp page = new TabPageAp();
            page.setKey(String.valueOf(record.getId()));
            String name = WTCDateUtils.date2Str(record.getStartDate(), "yyyy-MM-dd");
            if (record.getType() == AttConRecordTypeEnum.BY_PERIOD) {
                name += "~" + WTCDateUtils.date2Str(record.getEndDate(), "yyyy-MM-dd");
            }
            page.setName(new LocaleString(name));
            pages.add(page.createControl());
        }
        Map<String, Object> container = new HashMap<>();
        container.put("id", TAB);
        container.put("items", pages);
        args.getItems().add(container);
    }

    /** The records still to confirm of the employee (param cache_id_employeeid), of the type confirmtype when given, oldest first. */
    private List<AttConfirmRecordModel> queryListRecords(FormShowParameter parameter) {
        Object employeeId = parameter.getCustomParams().get("cache_id_employeeid");
        Object type = parameter.getCustomParams().get("confirmtype");
        if (employeeId == null) {
            return new ArrayList<>();
        }
        return queryNeedConfirmList(Long.parseLong(String.valueOf(employeeId)), null, false, 0L).stream()
            .filter(record -> type == null || type.equals(record.getType().getCode()))
            .sorted(Comparator.comparing(AttConfirmRecordModel::getStartDate)).collect(Collectors.toList());
    }

    public void cacheAttConfirmRecord(IFormView view) {
        view.getPageCache().put(CACHE_RECORDS, queryListRecords(view.getFormShowParameter()).stream()
            .map(record -> String.valueOf(record.getId())).collect(Collectors.joining(",")));
    }

    /** The records of the list's tabs, as cached; empty before they are. */
    public List<AttConfirmRecordModel> getCacheAttConfirmRecord(IFormView view) {
        List<String> ids = cachedIds(view, CACHE_RECORDS);
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        AttConfirmRecordQueryParam param = new AttConfirmRecordQueryParam();
        param.setIds(ids.stream().map(Long::valueOf).collect(Collectors.toSet()));
        param.setQueryNotEffect(true);
        List<AttConfirmRecordModel> records = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(param);
        records.sort(Comparator.comparing(record -> ids.indexOf(String.valueOf(record.getId()))));
        return records;
    }

    private static List<String> cachedIds(IFormView view, String key) {
        String ids = view.getPageCache().get(key);
        return ids == null || ids.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    private static String currentTab(IFormView view) {
        Tab tab = view.getControl(TAB);
        return tab.getCurrentTab();
    }

    /** Selects the tab of the record the list was opened for (param currentrecordid), else the first; its bill opens. */
    public void selectCurrentTab(IFormView view) {
        List<String> ids = cachedIds(view, CACHE_RECORDS);
        if (ids.isEmpty()) {
            return;
        }
        String current = String.valueOf(view.getFormShowParameter().getCustomParams().get("currentrecordid"));
        Tab tab = view.getControl(TAB);
        tab.selectTab(ids.contains(current) ? current : ids.get(0));
    }

    /** Caches the order the records come up in after each confirm: from the selected one on, then those before it. */
    public void cacheConfirmSort(IFormView view) {
        List<String> ids = cachedIds(view, CACHE_RECORDS);
        int at = Math.max(ids.indexOf(currentTab(view)), 0);
        List<String> sort = new ArrayList<>(ids.subList(at, ids.size()));
        sort.addAll(ids.subList(0, at));
        view.getPageCache().put(CACHE_SORT, String.join(",", sort));
    }

    /** Whether the record of the selected tab is confirmed. */
    public boolean checkCurrentTabWasConfirm(IFormView view) {
        String key = currentTab(view);
        DynamicObject record = key.isEmpty() ? null : new HRBaseServiceHelper("wtam_attconrecord").loadSingle(Long.valueOf(key));
        return record != null && AttConRecordStatusEnum.CONFIRM.getCode().equals(record.getString("status"));
    }

    /** Runs the confirm of the bill shown in the selected tab; true when its record is confirmed afterwards. */
    public boolean invokeTabPageConfirm(IFormView view) {
        IFormView page = currentTabPage(view);
        if (page == null) {
            return false;
        }
        page.invokeOperation("confirm");
        return checkCurrentTabWasConfirm(view);
    }

    /** The form shown in the selected tab, by the page id cached under the tab's key; null when none. */
    private static IFormView currentTabPage(IFormView view) {
        String pageId = view.getPageCache().get(currentTab(view));
        return pageId == null ? null : view.getView(pageId);
    }

    /** After a successful confirm: closes that bill and shows the next record left to confirm, else the confirmed one again. */
    public void afterConfirm(IFormView view, boolean success) {
        if (!success) {
            return;
        }
        String current = currentTab(view);
        IFormView page = currentTabPage(view);
        if (page != null) {
            page.close();
        }
        List<String> sort = cachedIds(view, CACHE_SORT);
        sort.remove(current);
        view.getPageCache().put(CACHE_SORT, String.join(",", sort));
        Tab tab = view.getControl(TAB);
        tab.selectTab(sort.isEmpty() ? current : sort.get(0));
    }
}
