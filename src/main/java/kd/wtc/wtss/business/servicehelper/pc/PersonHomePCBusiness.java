package kd.wtc.wtss.business.servicehelper.pc;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.mobile.AbnormalDealModel;
import kd.wtc.wtss.common.dto.MobileHomeConf;

/**
 * What the PC personal home page opens: the apply forms, the common problems and the handling of abnormal days.
 */
public class PersonHomePCBusiness {

    private static final PersonHomePCBusiness INSTANCE = new PersonHomePCBusiness();
    /** Deal method id -> PC apply form; "1050_S" is the supplementary sign-card. */
    private static final Map<String, String> ABNORMAL_FORMS = Collections.singletonMap("1050_S", "wtpm_supsignself");

    public static PersonHomePCBusiness getInstance() {
        return INSTANCE;
    }

    /** A new bill of the apply form, in a new main tab of the app. */
    public BillShowParameter getBillShowParameter(String appId, String formId, IFormView view) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(appId);
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setParentPageId(view.getPageId());
        return parameter;
    }

    /** Opens the answer of the page's common problem at the index (from 1), as the problem list does. */
    public void goToProblemDetail(IFormView view, int index) {
        List<MobileHomeConf.CommProblem> problems = SerializationUtils.deSerializeFromBase64(view.getPageCache().get("cache_commproblem"));
        Long pkId = problems.get(index - 1).getId();
        DynamicObject problem = new HRBaseServiceHelper("wtp_attcommproblem").queryOne(pkId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtss_problemdetail");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("pkid", pkId);
        if (problem != null) {
            parameter.setCustomParam("question", problem.get("question"));
            parameter.setCustomParam("answer_tag", problem.get("answer_tag"));
            parameter.setCustomParam("modifier", problem.getString("modifier.name"));
            parameter.setCustomParam("modifytime", problem.get("modifytime"));
        }
        view.showForm(parameter);
    }

    /** Opens a new bill of the apply form that deals with the abnormal day, carrying the calendar's request; other methods open nothing. */
    public void showAddNewFormForAbnormal(IFormView view, AbnormalDealModel model) {
        String formId = ABNORMAL_FORMS.get(model.getMethodId());
        if (formId == null) {
            return;
        }
        BillShowParameter parameter = getBillShowParameter(view.getFormShowParameter().getAppId(), formId, view);
        parameter.setCustomParam("isAbnormal", true);
        parameter.setCustomParam("abnormalDetail", SerializationUtils.serializeToBase64(model));
        view.showForm(parameter);
    }
}
