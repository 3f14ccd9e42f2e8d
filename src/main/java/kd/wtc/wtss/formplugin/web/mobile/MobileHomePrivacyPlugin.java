/*
 * Fills this mobile form with privacy content after data binding. When the confirm operation
 * succeeds, it signs the privacy agreement, replaces the home page with the mobile home form and
 * closes this view.
 */
package kd.wtc.wtss.formplugin.web.mobile;

import java.util.EventObject;

import kd.bos.dataentity.Tuple;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.wtc.wtss.business.servicehelper.mobile.PrivacyHelper;

public class MobileHomePrivacyPlugin extends AbstractMobFormPlugin {
    @Override
    public void afterBindData(EventObject eve) {
        super.afterBindData(eve);
        PrivacyHelper.setContent(getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("donothing_confirm".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
            IFormView view = this.getView();
            Tuple<Boolean, Object> result = PrivacyHelper.signPrivacy(view);
            // The home page is shown only when signing reports true in item1; otherwise this view
            // stays open.
            if (result.item1) {
                PrivacyHelper.showMobileForm(view, "wtss_mobilehomepage", ShowType.ReplaceHomePage, null);
                view.close();
            }
        }
    }
}
