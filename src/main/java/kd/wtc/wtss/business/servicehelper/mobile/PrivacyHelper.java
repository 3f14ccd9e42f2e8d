package kd.wtc.wtss.business.servicehelper.mobile;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The privacy statement (wtss_privacy) the user signs before using the mobile home page, and the
 * signatures (wtss_privacysign).
 */
public class PrivacyHelper {

    private static final HRBaseServiceHelper SIGN = new HRBaseServiceHelper("wtss_privacysign");

    /**
     * When a statement exists and the current user has not signed it, puts isAgree=FALSE and the
     * statement's content, name and id on the form's custom params.
     */
    public static void handlePrivacyCheck(PreOpenFormEventArgs evt) {
        DynamicObject[] statements = new HRBaseServiceHelper("wtss_privacy").loadDynamicObjectArray(null);
        if (statements.length == 0) {
            return;
        }
        DynamicObject statement = statements[0];
        if (SIGN.loadDynamicObjectArray(new QFilter[] {new QFilter("user", "=", RequestContext.get().getCurrUserId()),
                new QFilter("privacy", "=", statement.getPkValue())}).length != 0) {
            return;
        }
        FormShowParameter parameter = evt.getFormShowParameter();
        parameter.setCustomParam("isAgree", Boolean.FALSE);
        parameter.setCustomParam("content", statement.getString("content"));
        parameter.setCustomParam("name", statement.getString("name"));
        parameter.setCustomParam("id", statement.getPkValue());
    }

    public static void showMobileForm(IFormView view, String formId, ShowType showType, Map<String, Object> params) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (params != null) {
            parameter.setCustomParams(params);
        }
        view.showForm(parameter);
    }

    /** Shows the statement passed in the custom params name and content. */
    public static void setContent(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        Label name = view.getControl("privacyname");
        name.setText(parameter.getCustomParam("name"));
        Html content = view.getControl("privacycontent");
        content.setConent(parameter.getCustomParam("content"));
    }

    /** Records that the current user signed the statement of custom param id: (TRUE, the new row's id). */
    public static Tuple<Boolean, Object> signPrivacy(IFormView view) {
        Object privacyId = view.getFormShowParameter().getCustomParam("id");
        if (privacyId == null) {
            return new Tuple<>(Boolean.FALSE, null);
        }
        DynamicObject sign = SIGN.generateEmptyDynamicObject();
        sign.set("user", reference("bos_user", RequestContext.get().getCurrUserId()));
        sign.set("privacy", reference("wtss_privacy", Long.valueOf(privacyId.toString())));
        sign.set("signtime", new Date());
        return new Tuple<>(Boolean.TRUE, SIGN.saveOne(sign));
    }

    private static DynamicObject reference(String entity, long id) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        row.set("id", id);
        return row;
    }
}
