// Stand-in of the form platform: the session, its user and its open forms.
package kd.bos.host;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public final class Host {

    private static final Map<String, HostView> OPEN = new LinkedHashMap<>();
    private static final List<HostView> SHOWN = new ArrayList<>();
    private static HostView home;
    private static final Deque<Runnable> LATER = new ArrayDeque<>();
    private static int depth;
    private static long userId;
    /** The app the runner's forms open in. */
    public static final String APP_ID = "wtss";
    /** The entity that holds the users' grants: {user: {id}, formid, appid (optional), orgs (optional: ids; absent = all orgs)}. */
    public static final String GRANTS = "wtss_usergrant";

    private Host() {
    }

    /** A new session of the user over the data store as it is. */
    public static void start(long user) {
        OPEN.clear();
        home = null;
        LATER.clear();
        SHOWN.clear();
        userId = user;
    }

    public static long getUserId() {
        return userId;
    }

    /** The form opened as the user's first page, with the custom params given. */
    public static HostView openForm(String formId, Map<String, Object> params) {
        FormMeta meta = FormMeta.load(formId);
        FormShowParameter parameter = meta != null && "mobile".equals(meta.kind) ? new MobileFormShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.setAppId(APP_ID);
        parameter.getCustomParams().putAll(params);
        HostView[] opened = new HostView[1];
        userEvent(() -> opened[0] = open(parameter, null));
        return opened[0];
    }

    /** Runs what the user did; when it is done, the events the client raises after it follow. */
    public static void userEvent(Runnable action) {
        depth++;
        try {
            action.run();
        } finally {
            depth--;
        }
        if (depth == 0 && !LATER.isEmpty()) {
            userEvent(LATER.poll());
        }
    }

    /** An event the client raises once the current one is done. */
    public static void later(Runnable event) {
        LATER.add(event);
    }

    public static String getRootPageId() {
        return home == null ? null : home.getPageId();
    }

    /** Opens a form; null when a plug-in cancelled the opening. A form shown with ReplaceHomePage closes the home page and takes its place. */
    public static HostView open(FormShowParameter parameter, HostView opener) {
        HostView shown = OPEN.get(parameter.getPageId());
        if (shown != null) {
            shown.log("shown again");
            return shown;
        }
        if (parameter.getFormId() == null && parameter instanceof ListShowParameter) {
            parameter.setFormId(((ListShowParameter) parameter).getBillFormId());
        }
        FormMeta meta = FormMeta.load(parameter.getFormId());
        if (meta == null && parameter instanceof ListShowParameter && ((ListShowParameter) parameter).getBillFormId() != null) {
            // A list form of another module (e.g. wtbs_onlylist) shows the bill's list, with the bill list's plug-ins.
            meta = FormMeta.load(((ListShowParameter) parameter).getBillFormId());
        }
        HostView view = new HostView(meta, parameter, opener);
        if (view.getMeta() != null && view.preOpen()) {
            (opener == null ? view : opener).log("opening " + parameter.getFormId() + " cancelled");
            if (opener == null) {
                SHOWN.add(view);
            }
            return null;
        }
        OPEN.put(view.getPageId(), view);
        SHOWN.add(view);
        if (opener == null || parameter.getOpenStyle().getShowType() == ShowType.ReplaceHomePage) {
            HostView replaced = home;
            home = view;
            if (replaced != null && opener != null) {
                replaced.close();
            }
        }
        view.open();
        return view;
    }

    static void closed(HostView view) {
        OPEN.remove(view.getPageId());
    }

    /** The current user's grants on the form, in the app or in any app. */
    public static List<DynamicObject> grants(String appId, String formId) {
        return Store.query(GRANTS, new QFilter("user", "=", userId), new QFilter("formid", "=", formId)).stream()
            .filter(g -> g.get("appid") == null || g.getString("appid").equals(appId)).collect(Collectors.toList());
    }

    public static HostView view(String pageId) {
        return OPEN.get(pageId);
    }

    /** The open forms, the last opened last. */
    public static List<HostView> openViews() {
        return new ArrayList<>(OPEN.values());
    }

    /** The form opened last that is still open, or null. */
    public static HostView lastOpenView() {
        List<HostView> open = openViews();
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    /** Every form shown in the session, open or closed. */
    public static List<HostView> shownViews() {
        return new ArrayList<>(SHOWN);
    }
}
