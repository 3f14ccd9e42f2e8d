// Stand-in of the form platform: an open form, as its plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showMessage(String message);

    void showMessage(String message, String detail, MessageTypes type, ConfirmCallBackListener listener);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    IFormView getParentView();

    IFormView getView(String pageId);

    void updateView(String key);

    void returnDataToParent(Object data);

    void close();

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void setEnable(Boolean enable, int row, String... keys);

    void setStatus(OperationStatus status);

    void showLoading(LocaleString text);

    void hideLoading();

    void sendFormAction(IFormView view);

    <T> T getService(Class<T> type);
}
