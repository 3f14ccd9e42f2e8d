// Stand-in of the form platform: what a form is opened with.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.bill.OperationStatus;
import kd.bos.host.Host;

public class FormShowParameter implements Cloneable {

    private static final AtomicLong PAGES = new AtomicLong();

    private String formId;
    private String pageId;
    private String caption;
    private OpenStyle openStyle = new OpenStyle();
    private Map<String, Object> customParams = new HashMap<>();
    private CloseCallBack closeCallBack;
    private OperationStatus status;
    private String appId;
    private Map<String, Object> clientParams = new HashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** The page id of the form to open, known before it is shown. */
    public String getPageId() {
        if (pageId == null) {
            pageId = "page" + PAGES.incrementAndGet();
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /** The page id of the home page. */
    public String getRootPageId() {
        return Host.getRootPageId();
    }

    public void setClientParam(String key, Object value) {
        clientParams.put(key, value);
    }

    /** The opener is known without it: not kept. */
    public void setParentPageId(String parentPageId) {
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return customParams == null ? null : (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The app whose rights are checked: the form's own app. */
    public String getCheckRightAppId() {
        return appId;
    }

    /** Rights are answered from the grants: not kept. */
    public void setHasRight(boolean hasRight) {
    }

    /** A copy for the opened form, its custom params replaced. */
    public FormShowParameter copyWith(Map<String, Object> params) {
        try {
            FormShowParameter copy = (FormShowParameter) clone();
            copy.customParams = params;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
