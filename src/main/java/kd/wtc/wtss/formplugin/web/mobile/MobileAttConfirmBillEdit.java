/*
 * Drives the mobile form that shows one attendance confirmation bill and lets its receiver confirm
 * it. Before binding, it reloads the record and entries when the record is not yet confirmed,
 * swaps each entry's attendance item for a daily or period source object, and compares the entries
 * with the previous revoked-but-confirmed bill to fill "diffentryentity". It then sets the header
 * reminder, colours and date range from the record's status and validation result, and feeds the
 * mobile tables from the entry collections. The steps share state only through the form model
 * ("attconrecord", "entryentity", "diffentryentity"), so their order matters. After a successful
 * "confirm" operation it runs the proxy confirm service and reports the outcome to the parent
 * view.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.mcontrol.mobtable.MobTable;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmProxyOpServiceImpl;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtss.business.attstatistics.AttConfirmServiceHelper;
import kd.wtc.wtss.business.servicehelper.mobile.AttConfirmBillDataHandler;
import kd.wtc.wtss.common.utils.WTSSKDStringHelper;

/**
 * 移动端考勤确认记录单
 */
public class MobileAttConfirmBillEdit extends AbstractMobFormPlugin {

    /**
     * 考勤确认单
     */
    private HRBaseServiceHelper attConfirmBillServiceHelper = new HRBaseServiceHelper("wtam_attconfirmbill");

    /**
     * 考勤确认记录单
     */
    private HRBaseServiceHelper attConfirmRecordServiceHelper = new HRBaseServiceHelper("wtam_attconrecord");

    /**
     * The form always opens in EDIT status, whatever status the caller put on the show parameter.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setStatus(OperationStatus.EDIT);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        if ("isshowdiff".equals(name)) {
            // An empty change set counts as false, so the detail list stays visible and the
            // difference panel stays hidden.
            boolean isShowDiff = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0)
                    .isPresent() ? (boolean) args.getChangeSet()[0].getNewValue() : false;
            // The two panels are switched as a pair, so only one of the detail list and the
            // difference panel is visible at a time.
            getView().setVisible(!isShowDiff, "flexdetaillist");
            getView().setVisible(isShowDiff, "differenceflex");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The order below matters: the comparison reads the entry rows that dataParse has just
        // refreshed and converted, and the table setup groups the diff rows that the comparison
        // writes.
        super.beforeBindData(e);
        // 重新加载考勤确认数据并转换考勤项目
        dataParse();
        // 本次确认结果与上次确认结果进行对比
        comparedToLastConfirmResult();
        // This runs after the model has been refreshed, so it reads the current record reference.
        // It reloads that record again from storage for validation.
        updateHeadRemind();
        // This must follow comparedToLastConfirmResult, because it groups the "diffentryentity"
        // rows by change type when it is called.
        handleMobTablePriEntry();
        // The difference panel starts hidden, which matches the toggle's unchecked default in
        // propertyChanged.
        getView().setVisible(false, "differenceflex");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String opKey = evt.getOperateKey();
        // The follow-up runs only for the "confirm" operation and only when the form operation
        // itself succeeded.
        if ("confirm".equals(opKey) && evt.getOperationResult().isSuccess()) {
            AttConfirmRecordOpParam opParam = new AttConfirmRecordOpParam();
            opParam.setOp(AttConfirmRecordOpEnum.COMFIRM);
            // The record id comes from the "attConfirmId" custom parameter, with the model's
            // record as fallback. getAttConfirmRecordId throws if neither gives an id.
            opParam.setAttConfirmRecordIds(Collections.singleton(getAttConfirmRecordId()));
            AttConfirmProxyOpServiceImpl.getInstance().opAttConfirmRecord(opParam);
            // The per-record results are read back from the same param object after the call, so
            // the service writes its outcome into opParam.
            List<AttConfirmRecordModel> modelList = opParam.getAttConfirmRecordModelList();
            if (CollectionUtils.isNotEmpty(modelList)) {
                AttConfirmRecordModel recordModel = modelList.get(0);
                Boolean opStatus = recordModel.getOpStatus();
                // A null status fails this check just as false does, so the message branch shows
                // the record's message.
                if (Boolean.TRUE.equals(opStatus)) {
                    IFormView parentView = getView().getParentView();
                    if (parentView != null) {
                        parentView.showSuccessNotification(AttConfirmKDString.getSuccessTips());
                        // Sends the parent view's pending actions, including the success
                        // notification, to the client.
                        getView().sendFormAction(parentView);
                    }
                } else {
                    String msg = recordModel.getMsg();
                    getView().showTipNotification(msg);
                }
            }
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        // The view is closed before the base release handling runs.
        getView().close();
        super.pageRelease(e);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // The model is marked unchanged before the base close logic runs. Without this, values
        // written while binding (reloaded entries and converted items) would count as unsaved
        // edits.
        getView().getModel().setDataChanged(false);
        super.beforeClosed(e);
    }

    /**
     * 重新加载未确认的考勤确认记录及分录, 并将考勤项目替换为考勤项目期间
     */
    private void dataParse() {
        // getDataEntity(true) gives the full entity, so the referenced record with its status and
        // id can be read here.
        DynamicObject attConfRecord = getModel().getDataEntity(true)
                .getDynamicObject("attconrecord");
        // Without a linked record there is nothing to reload or convert, so the entries keep their
        // stored attendance items.
        if (attConfRecord == null) {
            return;
        }
        // 未确认的考勤记录, 需要重新查询
        if (!AttConRecordStatusEnum.CONFIRM.getCode().equals(attConfRecord.getString("status"))) {
            long attConfirmRecordId = attConfRecord.getLong("id");
            // 根据考勤确认记录查询考勤确认单
            DynamicObject currentDy = AttConfirmServiceHelper.instance().loadAttConfirmBillDyWithAttConfId(attConfirmRecordId);
            if (currentDy != null) {
                // The record reference is replaced with a fresh load of the bill's own record, and
                // the entry collection is replaced with the bill's entries.
                getModel().setValue("attconrecord", loadAttConfirmRecord(
                        WTCDynamicObjectUtils.getBaseDataId(currentDy, "attconrecord")));
                getModel().setValue("entryentity", currentDy.getDynamicObjectCollection("entryentity"));
            }
        }
        // 将考勤项目替换为考勤项目期间
        boolean byDate = AttConRecordTypeEnum.BY_DATE.getCode().equals(getModel().getDataEntity().getString("attconrecord.type"));
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        parse2PerAttItem(entryEntity, "attitem", byDate);
    }

    /**
     * 转换为期间考勤项目和日考勤项目
     * @param entryEntity 处理的数据
     * @param byDate 是否按日
     * @param attItemKey 考勤项目字段名称
     */
    private void parse2PerAttItem(Collection<DynamicObject> entryEntity, String attItemKey, boolean byDate) {
        // Entries without the field are skipped, and the list may hold null or zero ids for
        // entries whose item is unset.
        List<Long> periodIds = entryEntity.stream()
                .filter(entry -> entry.containsProperty(attItemKey))
                .map(entry -> WTCDynamicObjectUtils.getBaseDataId(entry, attItemKey))
                .collect(Collectors.toList());
        // allMatch is true on an empty list too. So when no entry has the field, the fallback
        // below also runs.
        boolean allZero = periodIds.stream()
                .allMatch(id -> id == null || id == 0);
        // Example: three rows with no item object give ids [0, 0, 0], so the ids are read again
        // from "<key>_id" instead.
        if (allZero) {
            // 如果这里的考勤项目期间都是0,那么尝试再获取一遍
            periodIds = entryEntity.stream()
                    .filter(entry -> entry.containsProperty(attItemKey + "_id")
                            && entry.get(attItemKey + "_id") != null)
                    .map(entry -> WTCDynamicObjectUtils.getBaseDataId(entry, attItemKey + "_id"))
                    .collect(Collectors.toList());
        }
        if (WTCCollections.isNotEmpty(periodIds)) {
            // Each id is looked up in "wtp_dailydetsource" for by-date records and in
            // "wtp_persumsource" otherwise, all in one query.
            HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(
                    byDate ? "wtp_dailydetsource" : "wtp_persumsource");
            DynamicObject[] perSumSourceDys =
                    serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", periodIds).toArray());
            // The ids come from a query on the primary key, so each appears once and toMap needs
            // no merge function.
            Map<Long, DynamicObject> perSumSourceDyMap = Arrays.stream(perSumSourceDys)
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
            for (DynamicObject entry : entryEntity) {
                // When the object field is missing or null, the row is matched through its
                // "<key>_id" value instead. Rows with neither are left unchanged.
                if (!entry.containsProperty(attItemKey) || entry.get(attItemKey) == null) {
                    if (!entry.containsProperty(attItemKey + "_id")
                            || entry.get(attItemKey + "_id") == null) {
                        continue;
                    }
                    // 考勤项目期间是可空的,所以有可能是空,有数据则塞进去
                    DynamicObject perSumSourceDy = perSumSourceDyMap.get(
                            WTCDynamicObjectUtils.getBaseDataId(entry, attItemKey + "_id"));
                    // An id with no source object leaves the row's item as it was, since the
                    // period item may be empty.
                    if (perSumSourceDy != null) {
                        entry.set(attItemKey, perSumSourceDy);
                    }
                    continue;
                }
                // When the object field is set, its id picks the source object that replaces it.
                DynamicObject perSumSourceDy = perSumSourceDyMap.get(WTCDynamicObjectUtils.getBaseDataId(entry, attItemKey));
                if (perSumSourceDy != null) {
                    entry.set(attItemKey, perSumSourceDy);
                }
            }
        }
    }

    /**
     * 本次确认结果与上次确认结果进行对比
     */
    private void comparedToLastConfirmResult() {
        // Loads the record named by the form parameter, not the model's reference, and reads its
        // "showlast" flag.
        DynamicObject latestDy = loadAttConfirmRecord(getAttConfirmRecordId());
        if (latestDy != null && latestDy.getBoolean("showlast")) {
            DynamicObject lastDy = loadLastAttConfirmDy(latestDy);
            // Without a previous revoked and confirmed bill, the difference toggle is hidden and
            // no diff rows are built.
            if (lastDy == null) {
                getView().setVisible(false, "isshowdiff");
                return;
            }
            DynamicObjectCollection lastEntryDys = lastDy.getDynamicObjectCollection("entryentity");
            // Previous rows are keyed by "attitem_id" and current rows by "attitem". If two rows
            // share an id, the first one is kept.
            Map<Long, DynamicObject> lastEntryDyMap =
                    lastEntryDys.stream().collect(
                            Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attitem_id"),
                                    dy -> dy, (a, b) -> a));
            DynamicObjectCollection currentEntryDys = getModel().getEntryEntity("entryentity");
            Map<Long, DynamicObject> currentEntryDyMap =
                    currentEntryDys.stream().collect(
                            Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attitem"),
                                    dy -> dy, (a, b) -> a));
            List<Long> currentAttItemIds = currentEntryDys.stream()
                    .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attitem"))
                    .collect(Collectors.toList());
            List<Long> lastAttItemIds = lastEntryDys.stream()
                    .map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attitem_id"))
                    .collect(Collectors.toList());
            // The modified set starts as the symmetric difference of the two id lists. Example:
            // current {1,2,3} and previous {2,3,4} give {1,4}.
            Set<Long> modifyItemIds = new HashSet<>(16);
            modifyItemIds.addAll(
                    currentAttItemIds.stream()
                            .filter(currentId -> !lastAttItemIds.contains(currentId))
                            .collect(Collectors.toSet()));
            modifyItemIds.addAll(
                    lastAttItemIds.stream()
                            .filter(lastId -> !currentAttItemIds.contains(lastId))
                            .collect(Collectors.toSet()));
            // Items present on both sides are compared by their string value, and only the first
            // previous row with the same id is used.
            for (DynamicObject currentEntryDy : currentEntryDys) {
                long attItemId = WTCDynamicObjectUtils.getBaseDataId(currentEntryDy, "attitem");
                String currentValue = currentEntryDy.getString("value");
                for (DynamicObject lastEntryDy : lastEntryDys) {
                    if (attItemId == WTCDynamicObjectUtils.getBaseDataId(lastEntryDy, "attitem_id")) {
                        // Example: item 2 is "8" now and was "7.5" before, so 2 joins the set and
                        // the row gets latestvalue "8" and lastvalue "7.5".
                        if (!Objects.equals(currentValue, lastEntryDy.getString("value"))) {
                            modifyItemIds.add(attItemId);
                        }
                        currentEntryDy.set("latestvalue", currentValue);
                        currentEntryDy.set("lastvalue",
                                lastEntryDy.getString("value"));
                        break;
                    }
                }
            }
            // Rows are built from the maps, so an id that appears on several rows is diffed only
            // against the first such row.
            fillDiffItemEntry(currentEntryDyMap, lastEntryDyMap, modifyItemIds);
        } else {
            getView().setVisible(false, "isshowdiff");
        }
    }

    /**
     * 返回上一条确认结果
     *
     * @param latestDy 最新一条记录
     * @return 上次确认结果
     */
    private DynamicObject loadLastAttConfirmDy(DynamicObject latestDy) {
        // The search covers the same attendance file, narrowed by start and end date for by-date
        // records or by the person attendance period for by-period records.
        String type = latestDy.getString("type");
        long attConfirmRecordId = latestDy.getLong("id");
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
        queryParam.setAttFileBoIdSet(Sets.newHashSet(WTCDynamicObjectUtils.getBaseDataId(latestDy, "attfile")));
        if (AttConRecordTypeEnum.BY_DATE.getCode().equals(type)) {
            queryParam.setStartDate(latestDy.getDate("startdate"));
            queryParam.setEndDate(latestDy.getDate("enddate"));
        } else if (AttConRecordTypeEnum.BY_PERIOD.getCode().equals(type)) {
            queryParam.setPerAttPeriodIdSet(
                    Sets.newHashSet(WTCDynamicObjectUtils.getBaseDataId(latestDy, "perattperiod")));
        }
        DynamicObject[] existsConfirmRecordDys =
                AttConfirmQueryServiceImpl.getInstance()
                        .queryAttConfirmRecordDyList(queryParam);
        // An empty or null query result means there is no earlier record to compare with.
        if (existsConfirmRecordDys == null || existsConfirmRecordDys.length == 0) {
            return null;
        }
        // Leaves out the current record and takes the one with the latest create time.
        DynamicObject lastConfirmRecordDy = Arrays.stream(existsConfirmRecordDys)
                .filter(existsDy -> attConfirmRecordId != existsDy.getLong("id"))
                .max(Comparator.comparing(existsDy -> existsDy.getDate("createtime"))).orElse(null);
        // The newest other record counts only if it is revoked and still has a confirm time.
        // Otherwise null is returned, even if an older record would qualify.
        if (lastConfirmRecordDy != null && AttConRecordStatusEnum.REVOKE.getCode().equals(
                lastConfirmRecordDy.getString("status")) &&
                lastConfirmRecordDy.getDate("confirmtime") != null) {
            return loadAttConfirmBill(lastConfirmRecordDy.getLong("id"));
        }
        return null;
    }

    /**
     * 通过考勤确认记录id返回动态对象
     *
     * @param attConfirmRecordId attConfirmRecordId
     * @return 返回动态对象 DynamicObject
     */
    private DynamicObject loadAttConfirmRecord(Long attConfirmRecordId) {
        // A null or zero id returns null without querying.
        if (attConfirmRecordId == null || attConfirmRecordId == 0) {
            return null;
        }
        QFilter idFilter = new QFilter("id", "=", attConfirmRecordId);
        // Loads the record from "wtam_attconrecord" by primary key.
        return attConfirmRecordServiceHelper.loadDynamicObject(idFilter);
    }

    /**
     * 通过考勤确认记录id返回关联的确认单
     *
     * @param attConfirmRecordId attConfirmRecordId
     * @return DynamicObject 确认单
     */
    private DynamicObject loadAttConfirmBill(Long attConfirmRecordId) {
        if (attConfirmRecordId == null || attConfirmRecordId == 0) {
            return null;
        }
        // The bill is found through its "attconrecord" reference, not by its own id.
        return attConfirmBillServiceHelper.loadDynamicObject(
                new QFilter("attconrecord", "=", attConfirmRecordId));
    }

    /**
     * 填充变更Entry
     *
     * @param currentEntryDyMap current
     * @param lastEntryDyMap    last
     * @param itemIds           itemIds
     */
    private void fillDiffItemEntry(Map<Long, DynamicObject> currentEntryDyMap,
                                   Map<Long, DynamicObject> lastEntryDyMap, Set<Long> itemIds) {
        // Rows are appended to the live "diffentryentity" collection of the model's data entity.
        DynamicObjectCollection diffItemEntry = getModel()
                .getDataEntity().getDynamicObjectCollection("diffentryentity");
        for (Long diffItemId : itemIds) {
            // A null or zero id is skipped, so rows without an item never produce a diff row.
            if (diffItemId == null || 0 == diffItemId) {
                continue;
            }
            DynamicObject lastDy = lastEntryDyMap.get(diffItemId);
            DynamicObject nowDy = currentEntryDyMap.get(diffItemId);
            // A = 新增 B = 修改 C = 删除
            String modifyType;
            Object attItem;
            // lastValue stays empty for added rows and is only written for modified and deleted
            // rows.
            String lastValue = "";
            String value;
            // Present now and absent before means an added row (A). Absent now and present before
            // means a deleted row (C). Present on both sides means a modified row (B).
            if (nowDy != null && lastDy == null) {
                //新增行
                modifyType = "A";
                //添加至本次变更字段
                attItem = nowDy.get("attitem");
                // If the row carries no item object, the raw "attitem_id" value is stored, and the
                // conversion at the end of this method turns it into a source object.
                if (attItem == null && nowDy.containsProperty("attitem_id")) {
                    //若考勤项目为空, 则取考勤项目id
                    attItem = nowDy.get("attitem_id");
                }
                value = nowDy.getString("value");
            } else if (nowDy == null && lastDy != null) {
                //删除行
                modifyType = "C";
                //添加至本次变更字段
                attItem = lastDy.get("attitem");
                if (attItem == null && lastDy.containsProperty("attitem_id")) {
                    //若考勤项目为空, 则取lastDy的考勤项目id
                    attItem = lastDy.get("attitem_id");
                }
                // For a deleted row both values come from the previous entry, but only lastValue
                // is written below.
                lastValue = lastDy.getString("value");
                value = lastDy.getString("value");
            } else if (nowDy != null && lastDy != null) {
                //修改行
                modifyType = "B";
                //添加至本次变更字段
                attItem = nowDy.get("attitem");
                if (attItem == null && nowDy.containsProperty("attitem_id")) {
                    //若考勤项目为空, 则取nowDy的考勤项目id
                    attItem = nowDy.get("attitem_id");
                }
                lastValue = lastDy.getString("value");
                value = nowDy.getString("value");
            } else {
                //不可能到这
                continue;
            }
            // addNew appends a new row to the collection and returns it for filling.
            DynamicObject diffItemEntryDy = diffItemEntry.addNew();
            //设置diff_attitem
            diffItemEntryDy.set("diff_attitem", attItem);
            //设置diff_latestvalue
            if (!"C".equals(modifyType)) {
                diffItemEntryDy.set("diff_latestvalue", value);
            }
            //设置diff_lastvalue
            if (!"A".equals(modifyType)) {
                diffItemEntryDy.set("diff_lastvalue", lastValue);
            }
            //设置changedescription
            diffItemEntryDy.set("changedescription", modifyType);
        }
        // 将考勤项目替换为考勤项目期间
        boolean byDate = AttConRecordTypeEnum.BY_DATE.getCode().equals(getModel().getDataEntity().getString("attconrecord.type"));
        // Diff items go through the same daily or period source conversion as the main entries,
        // using the "diff_attitem" field.
        parse2PerAttItem(diffItemEntry, "diff_attitem", byDate);
    }

    private void updateHeadRemind() {
        // The model's record supplies the dates and status used for display, while a fresh load
        // from storage is used for validation and the status switch.
        DynamicObject dynamicObject = getModel().getDataEntity();
        if (!dynamicObject.containsProperty("attconrecord") ||
                dynamicObject.get("attconrecord") == null) {
            return;
        }
        DynamicObject attConRecord = dynamicObject.getDynamicObject("attconrecord");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconrecord");
        DynamicObject attConRecordDy = helper.loadDynamicObject(new QFilter("id", "=", attConRecord.getLong("id")));
        // The result is a pair of flags plus a message. The outer flag asks for the tab update,
        // and the inner flag is false when the receiver check failed or when an unconfirmed record
        // hits the accounting-date check.
        Tuple<Tuple<Boolean, Boolean>, String> checkResult = beforeOpenValidator(attConRecordDy);
        // Example: the current user is not the receiver, so the flags are (true, false) and the
        // branch below shows the retraction panel with the no-access message.
        if (checkResult.getKey().getKey()) {
            sendUpdateTabName2ParentView();
            // The model's status is used here. Any record that is not confirmed in the model gets
            // the retraction panel and the reminder message, and the rest of the header setup is
            // skipped.
            if (!checkResult.getKey().getValue() || !AttConRecordStatusEnum.CONFIRM.getCode().equals(attConRecord.get("status"))) {
                getView().setVisible(false, "flexdetail");
                getView().setVisible(true, "flexretraction");
                Label labelAp = getControl("labelap");
                labelAp.setText(checkResult.getValue());
                return;
            }
            // A confirmed record can still carry a message when the period or attendance file
            // check failed. That message is shown in the header reminder.
            if (WTCStringUtils.isNotEmpty(checkResult.getValue())) {
                Label labelAp = getControl("headremind5");
                labelAp.setText(checkResult.getValue());
                getView().setVisible(true, "flexheadremind4");
            }
        }
        // The status switch uses the freshly loaded record, while the dates shown inside each case
        // come from the model's record.
        String confStatus = attConRecordDy.getString("status");
        String dataStatus = attConRecordDy.getString("datastatus");
        String headFlexShow = "";
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
        // Status-based reminders apply only while the data status is EFFECT. Any other data status
        // gets the invalid notice instead.
        if (AttConfirmDataStatusEnum.EFFECT.getCode().equals(dataStatus)) {
            // Each case picks the header block to show and the label's foreground and background
            // colours. Codes with no case leave the header block empty and the style map unset.
            switch (confStatus) {
                case "D":
                    //撤销
                    getView().setVisible(false, "flexdetail");
                    sendUpdateTabName2ParentView();
                    getView().setVisible(true, "flexretraction");
                    // The revoke time is shown only when the record has that property and the
                    // value is set, and it is formatted as date plus hours and minutes.
                    if (attConRecord.containsProperty("revoketime")) {
                        Date dateTime = attConRecord.getDate("revoketime");
                        if (dateTime != null) {
                            Label remindDate = getView().getControl("headreminddate1");
                            remindDate.setText(WTCDateUtils.date2Str(dateTime, "yyyy-MM-dd HH:mm"));
                        }
                    }
                    headFlexShow = "flexheadremind1";
                    setStatusLabelStyle(map, "#F0262D", "#FFF0ED");
                    break;
                case "A":
                    //未确认
                    if (attConRecord.containsProperty("confirmendtime")) {
                        Date date = attConRecord.getDate("confirmendtime");
                        if (date != null) {
                            Label remindDate = getView().getControl("headreminddate");
                            remindDate.setText(WTCDateUtils.date2Str(date, "yyyy-MM-dd"));
                        }
                    }
                    headFlexShow = "flexheadremind";
                    setStatusLabelStyle(map, "#FF8F0F", "#FFFBF1");
                    // For unconfirmed records the header text may be replaced when the previous
                    // record was invalidated and then reconfirmed.
                    checkLastRecordWasInvalidAndConfirmed(attConRecordDy);
                    break;
                case "B":
                    //已确认
                    if (attConRecord.containsProperty("confirmtime")) {
                        Date dateTime = attConRecord.getDate("confirmtime");
                        if (dateTime != null) {
                            Label remindDate = getView().getControl("headreminddate2");
                            remindDate.setText(WTCDateUtils.date2Str(dateTime, "yyyy-MM-dd HH:mm"));
                        }
                    }
                    Label attConfStatus = getView().getControl("labelapattconfstatus");
                    attConfStatus.setText(AttConRecordStatusEnum.CONFIRM.getName().loadKDString());
                    // A confirmed record has no action buttons.
                    getView().setVisible(false, "flexbutton");
                    headFlexShow = "flexheadremind2";
                    setStatusLabelStyle(map, "#1DB363", "#EDFFF3");
                    break;
                case "C":
                    //已超期
                    if (attConRecord.containsProperty("confirmendtime")) {
                        Date date = attConRecord.getDate("confirmendtime");
                        if (date != null) {
                            Label remindDate = getView().getControl("headreminddate3");
                            remindDate.setText(WTCDateUtils.date2Str(date, "yyyy-MM-dd"));
                        }
                    }
                    // The overdue case hides the buttons and the status label.
                    getView().setVisible(false, "flexbutton", "labelapattconfstatus");
                    headFlexShow = "flexheadremind3";
                    setStatusLabelStyle(map, "#F0262D", "#FFF0ED");
                    break;
                default:
                    break;
            }
        } else {
            // 考勤记录不可用
            Label labelAp = getControl("headremind5");
            labelAp.setText(WTSSKDStringHelper.attConfirmNotEffect());
            Label attConfStatus = getView().getControl("labelapattconfstatus");
            attConfStatus.setText(AttConfirmDataStatusEnum.INVALID.getName().loadKDString());
            headFlexShow = "flexheadremind4";
            setStatusLabelStyle(map, "#AAAAAA", "#FFFFFF");
            getView().setVisible(false, "flexbutton");
        }
        getView().setVisible(true, headFlexShow);
        // The style map holds the "fc", "bc" and "s" keys filled by setStatusLabelStyle, and these
        // are pushed to the status label as metadata.
        getView().updateControlMetadata("labelapattconfstatus", map);
        Label dateRange = getView().getControl("labelattconfrange");
        // By-date records show only the start date. Other types show the start and end dates
        // joined by "~", both in yyyy-MM-dd.
        if (AttConRecordTypeEnum.BY_DATE.getCode().equals(attConRecord.getString("type"))) {
            Date date = attConRecord.getDate("startdate");
            dateRange.setText(WTCDateUtils.date2Str(date, "yyyy-MM-dd"));
        } else {
            Date startDate = attConRecord.getDate("startdate");
            Date endDate = attConRecord.getDate("enddate");
            dateRange.setText(WTCDateUtils.date2Str(startDate, "yyyy-MM-dd") + '~' + WTCDateUtils.date2Str(endDate, "yyyy-MM-dd"));
        }
    }

    private long getAttConfirmRecordId() {
        // The id comes from the "attConfirmId" custom parameter. A non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        long attConfirmRecordId = 0L;
        if (customParams.get("attConfirmId") != null && WTCStringUtils.isNotEmpty(String.valueOf(customParams.get("attConfirmId")))) {
            attConfirmRecordId = Long.parseLong(String.valueOf(customParams.get("attConfirmId")));
            // A parameter value of 0 falls back to the record referenced by the current model.
            if (attConfirmRecordId == 0) {
                // 参数为0时取当前单据关联的考勤确认记录
                attConfirmRecordId = WTCDynamicObjectUtils.getBaseDataId(getModel().getDataEntity(), "attconrecord");
            }
        }
        // A missing, empty or zero id, with no model record either, raises a business exception
        // with a localized message.
        if (attConfirmRecordId == 0L) {
            throw new KDBizException(ResManager.loadKDString("考勤确认记录不存在或已被删除，请联系管理员处理。",
                    "MobileAttConfirmBillEdit_0", "wtc-wtss-formplugin", new Object[0]));
        }
        return attConfirmRecordId;
    }

    private Tuple<Tuple<Boolean, Boolean>, String> beforeOpenValidator(DynamicObject attConRecord) {
        // 1. 用户是否为接收人
        long receiverId = attConRecord.getLong("receiver.id");
        long currUserId = RequestContext.get().getCurrUserId();
        if (receiverId == 0 || receiverId != currUserId) {
            return new Tuple<>(new Tuple<>(true, false), AttConfirmKDString.getDoNotHaveAccessToThisAttConfirmForm());
        }
        // 2. 是否为按期间确认途径 且 考勤期间还有效
        String conRecordType = attConRecord.getString("type");
        // The period check runs only for by-period records. A missing or failing period returns
        // (true, true) with the invalid-period message.
        if (AttConRecordTypeEnum.BY_PERIOD.getCode().equals(conRecordType)) {
            DynamicObject perAttPeriod = attConRecord.getDynamicObject("perattperiod");
            if (perAttPeriod == null || !checkPerAttPeriod(perAttPeriod)) {
                return new Tuple<>(new Tuple<>(true, true), AttConfirmKDString.getAttConfirmPerAttPeriodInvalid()
                );
            }
        }

        // 3. 考勤档案是否为有效
        DynamicObject attFile = attConRecord.getDynamicObject("attfile");
        // A missing attendance file, or one whose reloaded copy fails checkAttFile, returns (true,
        // true) with the discarded-file message.
        if (attFile == null) {
            return new Tuple<>(new Tuple<>(true, true),
                    AttConfirmKDString.confirmBillAttFileIsDiscard()
            );
        }
        long attFileId = attFile.getLong("id");
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtp_attfilebase");
        DynamicObject attFileDy = serviceHelper.loadDynamicObject(new QFilter("id", "=", attFileId));
        if (!checkAttFile(attFileDy)) {
            return new Tuple<>(new Tuple<>(true, true),
                    AttConfirmKDString.confirmBillAttFileIsDiscard()
            );
        }

        // 4. 考勤档案核算截止日期是否早于确认结束日期
        Tuple<Boolean, String> attFileWtteToTuple = checkAttTo(attFileDy, attConRecord.getDate("enddate"));
        // For a record in the CONFIRM status the accounting message is dropped and the inner flag
        // is true. Otherwise the inner flag is false and the message is passed on.
        if (AttConRecordStatusEnum.CONFIRM.getCode().equals(attConRecord.get("status"))) {
            return new Tuple<>(new Tuple<>(attFileWtteToTuple.getKey(), true), "");
        }
        return new Tuple<>(new Tuple<>(attFileWtteToTuple.getKey(), false), attFileWtteToTuple.getValue());
    }

    /**
     * 都是激活的 才为真
     *
     * @param perAttPeriod 人员考勤期间
     * @return boolean
     */
    private boolean checkPerAttPeriod(DynamicObject perAttPeriod) {
        // A null period or one with id 0 fails without a query.
        if (perAttPeriod == null || perAttPeriod.getLong("id") == 0) {
            return false;
        }
        long perAttPeriodId = perAttPeriod.getLong("id");
        HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create("wtp_perattperiod");
        // The period is reloaded by id, and it passes only when its "busistatus" is "1".
        DynamicObject dynamicObject = serviceHelper.loadSingle(perAttPeriodId);
        if (dynamicObject != null) {
            String busStatus = dynamicObject.getString("busistatus");
            if ("1".equals(busStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 激活的为真
     *
     * @param dynamicObject 考勤档案
     * @return boolean
     */
    private boolean checkAttFile(DynamicObject dynamicObject) {
        // A null file fails. Otherwise the file passes only when its "usablestatus" is "0".
        if (dynamicObject != null) {
            String usableStatus = dynamicObject.getString("usablestatus");
            if ("0".equals(usableStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param dynamicObject  考勤档案动态对象
     * @param confirmEndDate 考勤结束日期
     * @return boolean
     */
    private Tuple<Boolean, String> checkAttTo(DynamicObject dynamicObject, Date confirmEndDate) {
        // 核算截止日期早于确认结束日期时, 部分日期未核算
        final DynamicObject wtteInfo = dynamicObject.getDynamicObject("wtteinfo");
        // Without accounting info there is nothing to compare, so the result is (false, null).
        if (wtteInfo != null) {
            Date wtteDate = wtteInfo.getDate("accountto");
            // Example: if the accounting-to date is ten days before the confirm end date, the
            // result is (true, message about dates not yet accounted).
            if (wtteDate != null && wtteDate.before(confirmEndDate)) {
                return new Tuple<>(true, AttConfirmKDString.getUnableToConfirmCausePartialDatesNotAccount());
            }
        }
        return new Tuple<>(false, null);
    }

    private void handleMobTablePriEntry() {
        // The main table's handler reads "entryentity" only when the event fires, so it sees the
        // model's current rows at that time.
        MobTable mobTablePri = getControl("confattitemtable");
        mobTablePri.addMobTablePackageDataHandlerListener(
                event -> event.setMobTablePackageDataHandler(new AttConfirmBillDataHandler(
                        getModel().getEntryEntity("entryentity"), null)));
        // Diff rows are grouped by their change code (A, B or C), and each group is bound to the
        // table control whose key equals that code.
        Map<String, List<DynamicObject>> diffEntryMapByType = getModel().getEntryEntity("diffentryentity")
                .stream()
                .collect(Collectors.groupingBy(dy -> dy.getString("changedescription")));
        for (Map.Entry<String, List<DynamicObject>> diffEntry : diffEntryMapByType.entrySet()) {
            String key = diffEntry.getKey();
            List<DynamicObject> diffRows = diffEntry.getValue();
            MobTable table = getControl(key);
            // Each group's row list is captured now. A code with no rows gets no listener on its
            // table.
            table.addMobTablePackageDataHandlerListener(
                    event -> event.setMobTablePackageDataHandler(new AttConfirmBillDataHandler(diffRows, key)));
        }
        // Table "D" is always bound, and it receives the whole diff collection.
        MobTable table = getControl("D");
        table.addMobTablePackageDataHandlerListener(
                event -> event.setMobTablePackageDataHandler(new AttConfirmBillDataHandler(
                        getModel().getEntryEntity("diffentryentity"), "D")));
    }

    private void sendUpdateTabName2ParentView() {
        // The parent tab is updated only when the parent form is "wtss_attconfirmlist".
        if (getView().getParentView() != null &&
                "wtss_attconfirmlist".equals(
                        getView().getParentView().getFormShowParameter().getFormId())) {
            String tabPageName = "";
            DynamicObject attConRecord = getModel().getDataEntity(true).getDynamicObject("attconrecord");
            if (attConRecord == null) {
                return;
            }
            // The tab title is the start date, and by-period records add "~" and the end date,
            // both in yyyy-MM-dd.
            tabPageName = WTCDateUtils.date2Str(attConRecord.getDate("startdate"), "yyyy-MM-dd");
            if (AttConRecordTypeEnum.BY_PERIOD.getCode().equals(attConRecord.getString("type"))) {
                Date endDate = attConRecord.getDate("enddate");
                tabPageName += '~' + WTCDateUtils.date2Str(endDate, "yyyy-MM-dd");
            }
            Map<String, Object> map = new HashMap<>();
            map.put("text", new LocaleString(tabPageName));
            // The parent control is found by the record id as a string, so this can throw when
            // getAttConfirmRecordId finds no id.
            getView().getParentView().updateControlMetadata(String.valueOf(getAttConfirmRecordId()), map);
            // Swaps the parent toolbar from "mtoolbarap" to "mtoolbarap1" and sends the change to
            // the client.
            getView().getParentView().setVisible(false, "mtoolbarap");
            getView().getParentView().setVisible(true, "mtoolbarap1");
            getView().sendFormAction(getView().getParentView());
        }
    }

    /**
     * Fills the label metadata map with foreground ("fc") and background ("bc") colours plus a
     * style ("s") whose border ("b") has the same line on all four sides.
     */
    private void setStatusLabelStyle(Map<String, Object> map, String foreColorStr, String backColorStr) {
        map.put("fc", foreColorStr);
        map.put("bc", backColorStr);
        Map<String, Object> borderMap = Maps.newHashMapWithExpectedSize(4);
        // Example: "#1DB363" gives "1px_solid_#1DB363" for the right, bottom, top and left
        // borders.
        String borderStyleStr = "1px_solid_" + foreColorStr;
        borderMap.put("r", borderStyleStr);
        borderMap.put("b", borderStyleStr);
        borderMap.put("t", borderStyleStr);
        borderMap.put("l", borderStyleStr);
        Map<String, Object> styleMap = Maps.newHashMapWithExpectedSize(1);
        styleMap.put("b", borderMap);
        map.put("s", styleMap);
    }

    private void checkLastRecordWasInvalidAndConfirmed(DynamicObject attConRecordDy) {
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
        // The record is queried as a model by its own id so that the helper can check it. An empty
        // result leaves the labels unchanged.
        queryParam.setIds(Collections.singleton(attConRecordDy.getLong("id")));
        List<AttConfirmRecordModel> currentRecordModels =
                AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(queryParam);
        if (WTCCollections.isNotEmpty(currentRecordModels)
                && AttConfirmHelper.getInstance()
                .checkLastRecordInvalidAndReconfirmed(currentRecordModels.get(0))) {
            Label headRemind = getControl("headremind");
            headRemind.setText(WTSSKDStringHelper.lastInvalid());
            Label headRemind2 = getControl("headremind2");
            headRemind2.setText(WTSSKDStringHelper.lastInvalid2());
        }
    }
}
