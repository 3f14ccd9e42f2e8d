// Stand-in of the form platform: the form the rules run on.
package kd.bos.form.rule;

import kd.bos.form.IFormView;

public class FormRuleExecuteContext {

    public FormRuleExecuteContext(IFormView view) {
    }
}
