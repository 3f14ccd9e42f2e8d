/*
 * Lets the user choose between applying for themselves or for someone else on the mobile apply
 * form named by the custom param custom_apply_form. beforeBindData writes the apply name into a
 * label and into the two option captions. Choosing an option in radiogroupapply returns the target
 * form id, apply type and bill type to the parent and closes this form; the close icon closes it
 * without returning anything.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.common.enums.WTCApplyType;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ObjectUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtss.business.servicehelper.mobile.MobileHomePageServiceHelper;

public class MobileApplyChooseFormPlugin extends AbstractMobFormPlugin {
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(new String[]{"vectorclose"});
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String applyForm = formShowParameter.getCustomParam("custom_apply_form");

        // Without custom_apply_form the label and the captions keep their designed text.
        if (!StringUtils.isEmpty(applyForm)) {
            String showContent = MobileHomePageServiceHelper.getApplyName(applyForm);
            showContent = showContent == null ? "" : showContent;
            Label label = this.getControl("labelapplyname");
            label.setText(showContent);
            String applyStr = ResManager.loadKDString("申请","MobileApplyChooseFormPlugin_0","wtc-wtss-formplugin",new Object[0]);
            String otherStr = ResManager.loadKDString("为他人","MobileApplyChooseFormPlugin_1","wtc-wtss-formplugin",new Object[0]);
            // Each caption is set as a nested map under caption holding only a zh_CN entry:
            // applyself reads the name followed by the apply word, and applyother reads the
            // for-others word, the apply word, then the name.
            Map<String,Object> mapSelf = new HashMap<>(16);
            Map<String,Object> mapOther = new HashMap<>(16);
            Map<String,Object> mapSelfCaption = new HashMap<>(16);
            Map<String,Object> mapOtherCaption = new HashMap<>(16);
            mapSelf.put("caption",mapSelfCaption);
            mapSelfCaption.put("zh_CN",showContent.concat(applyStr));
            mapOther.put("caption",mapOtherCaption);
            mapOtherCaption.put("zh_CN",otherStr.concat(applyStr).concat(showContent));
            this.getView().updateControlMetadata("applyself", mapSelf);
            this.getView().updateControlMetadata("applyother", mapOther);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String propName = propertyChangedArgs.getProperty().getName();
        // Only the first entry of the change set is read; an empty change set gives null.
        Object newValue = WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).isPresent() ? WTCCollectionIndexUtil.getEleFromArr(propertyChangedArgs.getChangeSet(), 0).get().getNewValue() : null;
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String applyForm = formShowParameter.getCustomParam("custom_apply_form");
        String formId = null;
        if (!StringUtils.isEmpty(applyForm) && StringUtils.equals(propName, "radiogroupapply")) {
            WTCApplyType applyType = null;
            // "1" maps to the self form and SELF, and "2" to the other-person form and OTHER. Any
            // other value leaves formId and applyType null, yet the data is still returned and the
            // form closed.
            if (ObjectUtils.isNotEmpty(newValue) && WTCStringUtils.equals((String)newValue, "1")) {
                formId = MobileHomePageServiceHelper.getApplyFormId(applyForm, true);
                applyType = WTCApplyType.SELF;
            } else if (ObjectUtils.isNotEmpty(newValue) && WTCStringUtils.equals((String)newValue, "2")) {
                formId = MobileHomePageServiceHelper.getApplyFormId(applyForm, false);
                applyType = WTCApplyType.OTHER;
            }

            Map<String, Object> data = Maps.newHashMap();
            data.put("formId", formId);
            data.put("applyType", applyType);
            data.put("billType", BillCommonService.getInstance().BILL_TYPE_MAP.get(formId));
            // The bill type is looked up by the chosen form id, and the data is returned before
            // close so the parent receives all three values.
            this.getView().returnDataToParent(data);
            getView().close();
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals("vectorclose", key)) {
            this.getView().close();
        }

    }

}
