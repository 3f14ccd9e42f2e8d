/*
 * Shows pending attendance confirmation records as tabs on a mobile list form, with each tab
 * hosting a read-only confirmation bill. After data binding, a shared helper caches the records,
 * selects the current tab and caches sort information. onGetControl then uses the cached records
 * to build a TabPage for any key equal to a record id. Selecting a tab opens the matching bill
 * inside that tab and switches between two toolbars depending on whether the record is confirmed.
 * The confirm operation is checked for rights before it runs, and on success it is handed to the
 * tab's page and then to the helper.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtss.business.servicehelper.common.AttConfirmFormHelper;
import kd.wtc.wtss.common.utils.WTSSKDStringHelper;

/**
 * @Description 待处理考勤列表
 */
public class MobileAttConfirmListFormPlugin extends AbstractMobFormPlugin implements EntryGridBindDataListener, TabSelectListener {

    @Override
    public void onGetControl(OnGetControlArgs evt) {
        super.onGetControl(evt);

        String controlKey = evt.getKey();

        List<AttConfirmRecordModel> cacheRecords = AttConfirmFormHelper.getInstance().getCacheAttConfirmRecord(getView());

        for (AttConfirmRecordModel record : cacheRecords) {
            // Tab keys are record ids written as decimal strings, so a record with id 1001 matches
            // the key "1001". Any other key keeps whatever control the base class supplied.
            if (controlKey.equals(String.valueOf(record.getId()))) {
                TabPage tabPage = new TabPage();
                tabPage.setKey(controlKey);
                evt.setControl(tabPage);
                break;
            }
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registering here is what makes tabSelected fire for the "tabap" container.
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        AttConfirmFormHelper.getInstance().tabPageConsumer(args);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 先缓存考勤确认记录
        AttConfirmFormHelper.getInstance().cacheAttConfirmRecord(this.getView());

        // 选中当前Tab
        AttConfirmFormHelper.getInstance().selectCurrentTab(this.getView());
        // 缓存确认排序信息
        AttConfirmFormHelper.getInstance().cacheConfirmSort(this.getView());

        // The second toolbar starts hidden; tabSelected later decides which of the two toolbars is
        // visible.
        this.getView().setVisible(false, "mtoolbarap1");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        AbstractOperate operate = (AbstractOperate) args.getSource();

        // Cancelling here stops the operation, so afterDoOperation never sees a successful confirm
        // for a user without the right.
        if ("confirm".equals(operate.getOperateKey())) {
            // 考勤确认按钮需要提前校验权限
            if (!AttConfirmFormHelper.getInstance().hasAttConfirmRight(this.getView().getFormShowParameter().getAppId(), false)) {
                this.getView().showErrorNotification(WTSSKDStringHelper.notHaveAttConfirmRight());
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        if (evt.getOperationResult().isSuccess()) {
            String opKey = evt.getOperateKey();
            switch (opKey) {
                case "confirm":
                    // The tab page's confirmation result is passed to afterConfirm, which receives
                    // both successful and failed outcomes.
                    boolean confirmSuccess = AttConfirmFormHelper.getInstance().invokeTabPageConfirm(this.getView());
                    AttConfirmFormHelper.getInstance().afterConfirm(this.getView(), confirmSuccess);
                    break;
            }
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        // The view is closed before the base class releases the page.
        this.getView().close();
        super.pageRelease(e);
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        String pageIdKey = event.getTabKey();

        // The confirmed state is read before the key checks, but it is only used once those checks
        // pass.
        boolean recordIsConfirmed = AttConfirmFormHelper.getInstance().checkCurrentTabWasConfirm(this.getView());

        // 页签Key为空或为0时不进行任何处理
        if (WTCStringUtils.isEmpty(event.getTabKey())) {
            return;
        }
        // A non-numeric tab key would throw NumberFormatException here. For example, key "0"
        // parses to 0 and is rejected by the next check.
        long attConfirmId = Long.parseLong(event.getTabKey());

        if (attConfirmId == 0) {
            return;
        }

        MobileBillShowParameter detailParameter = new MobileBillShowParameter();
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.InContainer);
        // The target key equals the tab key, so the detail form renders inside the selected
        // TabPage rather than as a new page.
        openStyle.setTargetKey(event.getTabKey());
        detailParameter.setOpenStyle(openStyle);
        detailParameter.setStatus(OperationStatus.VIEW);
        detailParameter.setParentPageId(this.getView().getPageId());
        detailParameter.setFormId("wtss_attconfmob");

        // 设置返回回调
        detailParameter.setCloseCallBack(new CloseCallBack(this, "attconf"));

        detailParameter.getCustomParams().put("attConfirmId", attConfirmId);

        HRBaseServiceHelper confirmBillService = HRBaseServiceHelper.create("wtam_attconfirmbill");

        QFilter qFilter = new QFilter("attconrecord", "=", attConfirmId);

        // The bill is looked up by its attendance confirmation record. If no bill exists, no form
        // opens, but the toolbars below are still updated.
        DynamicObject confirmBillDy = confirmBillService.queryOne(qFilter.toArray());

        if (confirmBillDy != null) {
            detailParameter.setPkId(confirmBillDy.getLong("id"));
            // 记录页签对应的详情页面ID
            getPageCache().put(pageIdKey, detailParameter.getPageId());
            this.getView().showForm(detailParameter);
        }

        // A confirmed record shows mtoolbarap1 and hides mtoolbarap; an unconfirmed one does the
        // reverse.
        if (recordIsConfirmed) {
            this.getView().setVisible(false, "mtoolbarap");
            this.getView().setVisible(true, "mtoolbarap1");
        } else {
            this.getView().setVisible(true, "mtoolbarap");
            this.getView().setVisible(false, "mtoolbarap1");
        }
    }

}
