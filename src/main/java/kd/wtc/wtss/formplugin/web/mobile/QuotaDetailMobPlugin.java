/*
 * Shows quota detail rows as a card list, loaded from "wtss_qtlinedetail" for the ids passed in
 * the "quotaDetailIds" custom param and narrowed by a filter map sent as JSON under
 * "quotalistmobfilter". Opening is refused without ids. On bind the filter is read from the show
 * parameters. A later "updateentry" operation brings a newer filter in its option variables. Both
 * paths end in setEntryEntity, which clears the entry and refills it. A date window from
 * getDateFilter keeps rows whose use period overlaps it, and clicking a card flips its "isdisplay"
 * flag.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 额度列表—single卡片列表
 */
public class QuotaDetailMobPlugin extends AbstractMobFormPlugin implements RowClickEventListener {

    /**
     * Fields read from each detail and copied into the entry in this order. "qttype.name" is
     * stored in the entry field "qttypename", and every other name goes to the entry field of the
     * same name.
     */
    private static final String[] PROPERTIES = new String[]{
            "qttype.name",
            "usestartdate",
            "useenddate",
            "ownvalue",
            "usablevalue",
            "freezevalue",
            "usedvalue",
            "canbeodvalue",
            "useodvalue",
            "cdedvalue",
            "pastvalue"
    };

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        Long[] quotaDetailIds = args.getFormShowParameter().getCustomParam("quotaDetailIds");
        // An absent or empty id array cancels opening, so the form is never shown without ids to
        // query by.
        if (ArrayUtils.isEmpty(quotaDetailIds)) {
            args.setCancel(true);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The row click listener registered here is what makes entryRowClick run for card taps.
        CardEntry cardEntry = getView().getControl("entryentity");
        cardEntry.addRowClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The parent passes the filter as a JSON string. When it is absent, an empty map is used,
        // so only the id filter applies.
        Object quotaFilter = this.getView().getFormShowParameter().getCustomParams().get("quotalistmobfilter");
        if (!Objects.isNull(quotaFilter)) {
            Map<String, Object> params = SerializationUtils.fromJsonString(String.valueOf(quotaFilter), Map.class);
            this.setEntryEntity(params);
        } else {
            this.setEntryEntity(Maps.newHashMap());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("updateentry".equals(operateKey)) {
            // For a refresh of an already open form, the new filter comes in the operation option,
            // while the show parameter still holds the one from opening. An empty string leaves
            // the current rows untouched.
            String filterStr = ((AbstractOperate) args.getSource()).getOption().getVariableValue("quotalistmobfilter");
            if (WTCStringUtils.isNotEmpty(filterStr)) {
                Map<String, Object> params = SerializationUtils.fromJsonString(filterStr, Map.class);
                this.setEntryEntity(params);
            }
        }

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        //切换卡片的展开状态
        boolean isDisplay = !Boolean.FALSE.equals(this.getModel().getValue("isdisplay", evt.getRow()));
        this.getModel().setValue("isdisplay", !isDisplay, evt.getRow());
    }

    //根据参数查询定额明细，并设置值
    private void setEntryEntity(Map<String, Object> params) {
        String selectProperties = String.join(",", PROPERTIES);
        Object quotaDetailIds = this.getView().getFormShowParameter().getCustomParam("quotaDetailIds");
        QFilter idFilter = new QFilter("id", "in", quotaDetailIds);
        List<QFilter> filters = Lists.newArrayList();
        filters.add(idFilter);
        if (MapUtils.isNotEmpty(params)) {
            String qtTypeName = (String) params.get("qttypename");
            if (StringUtils.isNotBlank(qtTypeName)) {
                // The "%%%s%%" format wraps the text in SQL wildcards, so typing "year" gives
                // "%year%" and matches any type name containing it.
                filters.add(new QFilter("qttype.name", "like", String.format("%%%s%%", qtTypeName)));
            }
            QFilter dateFilter = getDateFilter(params);
            if (dateFilter != null) {
                filters.add(dateFilter);
            }
        }
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtss_qtlinedetail");
        DynamicObject[] details = detailHelper.query(selectProperties, filters.toArray(new QFilter[0]));

        IDataModel model = this.getModel();
        //先删除
        model.deleteEntryData("entryentity");
        if (ArrayUtils.isEmpty(details)) {
            return;
        }
        //设置值
        model.batchCreateNewEntryRow("entryentity", details.length);
        for (int i = 0; i < details.length; i++) {
            DynamicObject detail = details[i];
            if (detail == null) {
                continue;
            }
            for (String prop : PROPERTIES) {
                if ("qttype.name".equals(prop)) {
                    model.setValue("qttypename", detail.get(prop), i);
                } else {
                    model.setValue(prop, detail.get(prop), i);
                }
            }
        }
    }

    //根据用时日查询
    private QFilter getDateFilter(Map<String, Object> params) {
        // A blank "usedate" means a custom range, read from "startdate" and "enddate" in
        // "yyyy-MM-dd". One day is added to the end date so that the whole last day falls inside
        // the half-open window.
        String useDate = (String) params.get("usedate");
        Date startDate;
        Date endDate;
        LocalDate now = LocalDate.now();
        if (StringUtils.isBlank(useDate)) {
            //自定义
            startDate = WTCDateUtils.str2Date((String) params.get("startdate"), "yyyy-MM-dd");
            endDate = WTCDateUtils.addDays(WTCDateUtils.str2Date((String) params.get("enddate"), "yyyy-MM-dd"), 1);
        } else {
            switch (useDate) {
                case "today":
                    // "today" runs from midnight in the system zone to the next midnight.
                    startDate = Date.from(now.atStartOfDay(ZoneId.systemDefault()).toInstant());
                    endDate = WTCDateUtils.addDays(startDate, 1);
                    break;
                case "thismonth":
                    startDate = Date.from(now.with(TemporalAdjusters.firstDayOfMonth()).atStartOfDay(ZoneId.systemDefault()).toInstant());
                    // Start of the last day of the month plus one day is the first instant of the
                    // next month, so the end is exclusive like the other cases.
                    endDate = Date.from(now.with(TemporalAdjusters.lastDayOfMonth()).atStartOfDay(ZoneId.systemDefault()).plusDays(1).toInstant());
                    break;
                case "thisyear":
                    startDate = Date.from(now.with(TemporalAdjusters.firstDayOfYear()).atStartOfDay(ZoneId.systemDefault()).toInstant());
                    endDate = Date.from(now.with(TemporalAdjusters.lastDayOfYear()).atStartOfDay(ZoneId.systemDefault()).plusDays(1).toInstant());
                    break;
                default:
                    // Any other preset value adds no date filter at all.
                    return null;
            }
        }
        // A detail matches when its use period overlaps the window: useenddate on or after the
        // start and usestartdate before the end. For example, a detail usable all year passes a
        // "thismonth" window. A null start or end drops only that side of the test.
        QFilter dateQf = null;
        if (startDate != null) {
            dateQf = new QFilter("useenddate", ">=", startDate);
        }
        if (endDate != null) {
            if (dateQf == null) {
                dateQf = new QFilter("usestartdate", "<", endDate);
            } else {
                dateQf.and(new QFilter("usestartdate", "<", endDate));
            }
        }
        return dateQf;
    }

}
