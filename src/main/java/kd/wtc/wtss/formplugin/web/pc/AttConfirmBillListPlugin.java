/*
 * Shows a user's attendance exception confirmation records as tabs, each holding an embedded
 * confirmation bill form. Opening the form is cancelled without the confirmation-bill right. Tab
 * pages are built at runtime: loadCustomControlMetas supplies their metadata, and onGetControl
 * returns a TabPage for any key that matches a cached record id. After data binding, the records
 * are cached and the current tab is selected. Selecting a tab opens the bill inside it and sets
 * whether the OK button is visible. The "confirm" operation is right-checked before it runs and
 * handed to the helper after it succeeds.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtss.business.servicehelper.common.AttConfirmFormHelper;
import kd.wtc.wtss.common.utils.WTSSKDStringHelper;

/**
 * PC工作台-考勤异常确认单弹框界面
 */
public class AttConfirmBillListPlugin extends AbstractFormPlugin implements TabSelectListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // The check uses the show parameter's check-right app id. Cancelling here stops the form
        // from opening and shows the message instead.
        if (!AttConfirmFormHelper.getInstance().hasAttConfirmRight(evt.getFormShowParameter().getCheckRightAppId(), true)) {
            evt.setCancelMessage(WTSSKDStringHelper.notHaveAttConfirmBillRight());
            evt.setCancel(true);
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs evt) {
        super.onGetControl(evt);
        String controlKey = evt.getKey();
        // Record tab pages are not in the static layout. When the requested key equals a cached
        // record id, a bare TabPage with that key is returned. For example, key "1001" matches the
        // record with id 1001.
        List<AttConfirmRecordModel> cacheRecords = AttConfirmFormHelper.getInstance().getCacheAttConfirmRecord(this.getView());
        for (AttConfirmRecordModel record : cacheRecords) {
            if (controlKey.equals(String.valueOf(record.getId()))) {
                TabPage tabPage = new TabPage();
                tabPage.setKey(controlKey);
                evt.setControl(tabPage);
                break;
            }
        }
    }

    @Override
    public void registerListener(EventObject eo) {
        super.registerListener(eo);
        // Every tab switch on "tabap" is routed to tabSelected.
        this.<Tab>getControl("tabap").addTabSelectListener(this);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        AttConfirmFormHelper.getInstance().tabPageConsumer(args);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 缓存参数
        AttConfirmFormHelper.getInstance().cacheAttConfirmRecord(this.getView());
        // 选中tab
        AttConfirmFormHelper.getInstance().selectCurrentTab(this.getView());
        // This runs after the records are cached and the tab is selected, so the sort is cached
        // from the same view state.
        AttConfirmFormHelper.getInstance().cacheConfirmSort(this.getView());
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The source is cast to AbstractOperate, so a source of any other type throws
        // ClassCastException.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // 考勤异常确认按钮执行前的操作校验
        if ("confirm".equals(operate.getOperateKey())
            && !AttConfirmFormHelper.getInstance().hasAttConfirmRight(getView().getFormShowParameter().getAppId(), false)) {
            getView().showErrorNotification(WTSSKDStringHelper.notHaveAttConfirmRight());
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        if (evt.getOperationResult().isSuccess()) {
            String opKey = evt.getOperateKey();
            switch (opKey) {
                case "confirm":
                    // Only "confirm" has a case; other successful operations do nothing here. The
                    // helper's boolean result decides how afterConfirm updates the view.
                    boolean confirmSuccess = AttConfirmFormHelper.getInstance().invokeTabPageConfirm(this.getView());
                    // 操作成功后的界面处理
                    AttConfirmFormHelper.getInstance().afterConfirm(getView(), confirmSuccess);
                    break;
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        String pageIdKey = event.getTabKey();
        // This status is read from the view before the key checks, so it reflects the helper's
        // notion of the current tab.
        boolean recordIsConfirmed = AttConfirmFormHelper.getInstance().checkCurrentTabWasConfirm(getView());
        if (WTCStringUtils.isEmpty(event.getTabKey())) {
            return;
        }
        // A non-numeric key throws NumberFormatException. An id of 0 is ignored like an empty key.
        long attConfirmId = Long.parseLong(event.getTabKey());
        if (attConfirmId == 0L) {
            return;
        }
        FormShowParameter detailParameter = new FormShowParameter();
        OpenStyle openStyle = new OpenStyle();
        // InContainer with the tab key as target renders the bill form inside the selected tab
        // page.
        openStyle.setShowType(ShowType.InContainer);
        openStyle.setTargetKey(event.getTabKey());
        detailParameter.setOpenStyle(openStyle);
        detailParameter.setStatus(OperationStatus.EDIT);
        detailParameter.setParentPageId(getView().getPageId());
        detailParameter.setFormId("wtam_attconfirmbill");
        detailParameter.setCustomParam("attConfirmBillId", attConfirmId);
        detailParameter.setCustomParam("attfile", getView().getFormShowParameter().getCustomParam("attfile"));
        detailParameter.setCustomParam("source", "waitconfirmlist");
        // The page cache maps the tab key to the embedded bill's page id, so the child view can be
        // found again later.
        getPageCache().put(pageIdKey, detailParameter.getPageId());
        this.getView().showForm(detailParameter);
        // The OK button is shown only while the current record is still unconfirmed.
        if (recordIsConfirmed) {
            // 若当前页面已确认，则不显示 "确认"按钮
            this.getView().setVisible(false, "bar_ok");
        } else {
            this.getView().setVisible(true, "bar_ok");
        }
    }
}
