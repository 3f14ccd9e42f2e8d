/*
 * Works as the picker list for personal attendance periods. OK or a row double-click sends the
 * selected row's primary key, plus the attendance period id looked up from it, back to the parent
 * and closes the list. Any other registered button, such as close, just closes it without
 * returning data.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtss.common.constants.PersonHomePCConstants;

/**
 * PC端个人考勤期间F7选择列表界面插件
 */

public class PerHomeF7List extends HRDataBaseList implements PersonHomePCConstants {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Button btnok = this.getControl("btnok");
        btnok.addClickListener(this);
        Button btnclose = this.getControl("btnclose");
        btnclose.addClickListener(this);
    }

    /**
     * Double-click returns the row and closes the list. Cancelling the event suppresses the list's
     * default double-click handling.
     */
    public void listRowDoubleClick(ListRowClickEvent evt) {
        getRowInfo();
        evt.setCancel(true);
        this.getView().close();
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("btnok".equals(key)) {
            // With no row selected, the method returns before cancelling or closing, so the list
            // stays open after the message.
            if (this.getSelectedRows().size() == 0) {
                getView().showMessage(ResManager.loadKDString("没有选中行", "PerHomeF7List_0", "wtc-wtss-formplugin", new Object[0]));
                return;
            }
            getRowInfo();
        }
        // This is reached by the close button and by OK with a selection, and both paths close the
        // list.
        evt.setCancel(true);
        this.getView().close();
    }

    /**
     * 获取选中行信息
     */
    private void getRowInfo() {
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        // With no selected row, the primary key is null and getPeriodId still runs its query with
        // a null id.
        Object primaryKeyValue = WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).isPresent()
            ? WTCCollectionIndexUtil.getEleFromList(selectedRows, 0).get().getPrimaryKeyValue() : null;
        map.put("pkvalue", primaryKeyValue);
        map.put("attperiod", getPeriodId(primaryKeyValue));
        this.getView().returnDataToParent(map);
        IFormView parentView = getView().getParentView();
        if (parentView != null) {
            // The returned map is pushed to the parent at once when a parent view exists.
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * 获取考勤期间id
     */
    private Object getPeriodId(Object pkId) {
        PerAttPeriodQueryServiceImpl instance = PerAttPeriodQueryServiceImpl.getInstance();
        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        // The query filters period records by id equal to the row's primary key. The first
        // result's attendance period id is returned, or null when nothing matches.
        queryParam.setExtendQFilter(new QFilter("id", "=", pkId));
        List<PerAttPeriod> perAttPeriod = instance.queryPerAttPeriodEntity(queryParam);
        if (!CollectionUtils.isEmpty(perAttPeriod)) {
            PerAttPeriod entry = perAttPeriod.get(0);
            return entry.getAttPeriodId();
        }
        return null;
    }

}
