/*
 * Shows one common attendance question. preOpenForm cancels the opening with a message if the
 * record whose id is passed as "pkid" no longer exists in "wtp_attcommproblem". beforeBindData
 * puts the passed answer into the HTML control and the question into the label.
 */
package kd.wtc.wtss.formplugin.web.pc;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ProblemDetailPlugin extends AbstractMobFormPlugin {

    private static final String HTML_AP = "answerap";
    private static final String PROBLEM_AP = "labelquestion";
    private static final String PUBLISHPERSON_AP = "publishperson";
    private static final String PUBLISHTIME_AP = "publishtime";

    /**
     * Custom param keys that ProblemListPlugin fills when it opens this form.
     */
    public static final String ANSWER_TG = "answer_tag";
    public static final String PROBLEM_TG = "question";

    @Override
    public void beforeBindData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The controls are filled only when an answer was passed. The question label is set only
        // together with the answer.
        if (customParams != null && customParams.get(ANSWER_TG) != null) {
            String largeText = (String) customParams.get(ANSWER_TG);
            String problemText = (String) customParams.get(PROBLEM_TG);
            Html html = this.getControl(HTML_AP);
            html.setConent(largeText);
            Label problemLabel = this.getControl(PROBLEM_AP);
            problemLabel.setText(problemText);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        FormShowParameter formShowParameter = preOpenFormEventArgs.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // A missing "pkid" falls back to 0L before the existence check.
        Long pkId = (Long) customParams.getOrDefault("pkid", 0L);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_attcommproblem");
        boolean exists = serviceHelper.isExists(pkId);
        if (!exists) {
            this.getView().showMessage(ResManager.loadKDString("数据已不存在，请刷新。", "ProblemDetailPlugin_0", "wtc-wtss-formplugin", new Object[0]));
            preOpenFormEventArgs.setCancel(true);
        }
    }
}
