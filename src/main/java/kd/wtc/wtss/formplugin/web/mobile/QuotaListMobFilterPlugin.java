/*
 * Filter dialog for the quota list, with a preset period in "usedate" or custom start and end
 * dates. On confirm, the choice is returned to the opening form as a map. On bind, the earlier
 * filter is restored from the "quotalistmobfilter" JSON param; without one, it defaults to
 * "thisyear". propertyChanged keeps the preset and the custom dates apart. Confirm is cancelled
 * when custom dates fall outside the year passed as "selectyear".
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtss.common.utils.WTSSKDStringHelper;

public class QuotaListMobFilterPlugin extends AbstractMobFormPlugin {

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        String filterStr = getView().getFormShowParameter().getCustomParam("quotalistmobfilter");                   // 赋值params
        if (StringUtils.isNotBlank(filterStr)) {
            IDataModel model = getModel();
            Map<String, Object> params = getQuotaListMobFilter();
            // A stored preset wins. Custom dates are restored only when no preset value is
            // present.
            if (params.containsKey("usedate") && !Objects.isNull(params.get("usedate"))) {
                model.setValue("usedate", params.get("usedate"));
            } else {
                model.setValue("startdate", params.get("startdate"));
                model.setValue("enddate", params.get("enddate"));
            }
        } else {
            setDefaultFilter();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("reset".equals(operateKey)) {   // 重置，恢复默认【本年】
            // Reset sets the preset back to this year.
            getModel().setValue("usedate", "thisyear");
        }
        if ("confirm".equals(operateKey)) {
            // The check runs before the operation. Cancelling here also keeps afterDoOperation
            // from returning the filter and closing the dialog.
            boolean crossYear = checkCrossYear(getModel());
            if (crossYear) {
                args.setCancel(true);// 终止“确定”按钮的点击
                getView().showTipNotification(WTSSKDStringHelper.getCrossYear());
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("confirm".equals(args.getOperateKey())) {
            // Starts from the map received at opening, so keys other than the three set here, such
            // as a type name, go back unchanged.
            Map<String, Object> params = getQuotaListMobFilter();
            IDataModel model = getModel();
            params.put("usedate", model.getValue("usedate"));
            params.put("startdate", WTCDateUtils.date2Str((Date) model.getValue("startdate"), "yyyy-MM-dd"));
            params.put("enddate", WTCDateUtils.date2Str((Date) model.getValue("enddate"), "yyyy-MM-dd"));
            getView().returnDataToParent(params);
            getView().close();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String key = args.getProperty().getName();
        // Takes the new value of the first entry in the change set, or null when the set is empty.
        Object newValue = WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(args.getChangeSet(), 0).get().getNewValue() : null;
        IDataModel model = getModel();
        if (newValue == null) {
            // Clearing either custom date leaves no range, so the preset falls back to this year.
            if ("startdate".equals(key) || "enddate".equals(key)) { // 开始时间、结束时间被清空时，恢复默认【本年】
                model.setValue("usedate", "thisyear");
            }
            return;
        }
        if ("usedate".equals(key)) {
            // The dates are cleared between beginInit and endInit so these changes do not come
            // back through this handler. There, a null date would set usedate to "thisyear" and
            // overwrite the preset just picked.
            model.beginInit();
            model.setValue("startdate", null);
            model.setValue("enddate", null);
            model.endInit();
            // 时段改变，刷新日期区间视图
            getView().updateView("customdate");
        } else if ("startdate".equals(key) || "enddate".equals(key)) { // 手动选择日期，清空时段
            // The null set here comes back with key "usedate" and stops at the null check above,
            // so the dates just chosen stay.
            model.setValue("usedate", null);
        }
    }

    private Map<String, Object> getQuotaListMobFilter() {
        String filterStr = getView().getFormShowParameter().getCustomParam("quotalistmobfilter");
        return StringUtils.isBlank(filterStr) ? Maps.newHashMap() : SerializationUtils.fromJsonString(filterStr, Map.class);
    }

    private void setDefaultFilter() {
        IDataModel model = getModel();
        model.setValue("usedate", "thisyear");
        // 默认【本年】
        getView().updateView("usedate");
    }

    /**
     * 检查用户选择年是否有跨选择年
     *
     * @param model 数据模型
     * @return true 跨选择年
     */
    private boolean checkCrossYear(IDataModel model) {
        Object startDateObj = model.getValue("startdate");
        Object endDateObj = model.getValue("enddate");
        boolean crossYear = false;
        Object selectYearObj = getView().getFormShowParameter().getCustomParam("selectyear");
        //选择年要加参数判断
        if (selectYearObj instanceof String && startDateObj instanceof Date && endDateObj instanceof Date) {
            String selectYear = String.valueOf(selectYearObj);
            Date selectYearDate = WTCDateUtils.str2Date(selectYear, "yyyy");
            //当前选择年的年开始时间点
            Date beginDay = WTCDateUtils.getBeginDayOfYear(selectYearDate);
            //当前选择年的年结束时间点
            Date endDay = WTCDateUtils.getEndDayOfYear(selectYearDate);
            //当前选择年的下一年年开始时间点
            Date nextYearBeginDay = WTCDateUtils.getBeginDayOfYear(WTCDateUtils.getNextDate(endDay));
            // Crossing means starting before the first day of the selected year or ending after
            // the first instant of the following year.
            if (((Date) startDateObj).compareTo(beginDay) < 0 || ((Date) endDateObj).compareTo(nextYearBeginDay) > 0) {
                crossYear = true;
            }
        }
        return crossYear;
    }

}
