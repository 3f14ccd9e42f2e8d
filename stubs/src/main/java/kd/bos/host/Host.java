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
import kd.bos.exception.KDBizException;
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
        return open(parameter, null);
    }

    /**
     * Runs what the user did on the form; a business error it throws is shown as the form's error message.
     * When it is done, the events the client raises after it follow.
     */
    public static void userEvent(HostView form, Runnable action) {
        depth++;
        try {
            action.run();
        } catch (KDBizException e) {
            form.showErrorNotification(e.getMessage());
        } finally {
            depth--;
        }
        if (depth == 0 && !LATER.isEmpty()) {
            LATER.poll().run();
        }
    }

    /** An event on the form that the client raises once the current one is done. */
    public static void later(HostView form, Runnable event) {
        LATER.add(() -> userEvent(form, event));
    }

    public static String getRootPageId() {
        return home == null ? null : home.getPageId();
    }

    /**
     * Opens a form; null when a plug-in cancelled the opening. A form shown with ReplaceHomePage closes the home page and takes its place.
     * A form shown in a container of its opener opens once the opener's current event is done, as the platform loads it in a
     * later request (null here); it does not open when the opener has closed by then.
     */
    public static HostView open(FormShowParameter parameter, HostView opener) {
        if (opener != null && parameter.getOpenStyle().getShowType() == ShowType.InContainer) {
            // asked for outside any event (a test), it follows at once
            userEvent(opener, () -> later(opener, () -> {
                if (!opener.isClosed()) {
                    show(parameter, opener);
                }
            }));
            return null;
        }
        return show(parameter, opener);
    }

    private static HostView show(FormShowParameter parameter, HostView opener) {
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
        userEvent(view, view::open);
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
