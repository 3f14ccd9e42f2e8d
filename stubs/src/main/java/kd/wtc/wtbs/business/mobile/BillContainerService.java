// Replacement of the maker's attendance base module, written from its callers: opens a mobile apply form.
package kd.wtc.wtbs.business.mobile;

import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

public class BillContainerService {

    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    /** Opens the form floating over the view, in the app, with the custom params. */
    public void openContainer(String appId, Map<String, Object> customParams, String formId, IFormView view) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setAppId(appId);
        parameter.setCustomParams(customParams);
        view.showForm(parameter);
    }

    /** Opens the stored bill in its form, floating over the view; the plug-in hears the form close as "actionid_billcontainer". */
    public void openContainer(String appId, long pkId, Map<String, Object> customParams, String formId, IFormView view,
                              AbstractFormPlugin plugin) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setAppId(appId);
        parameter.setCustomParams(customParams);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "actionid_billcontainer"));
        view.showForm(parameter);
    }
}
