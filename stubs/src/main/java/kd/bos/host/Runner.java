// Stand-in of the form platform: the runner, the host's part. Loads data, sets the user, opens a form and replays actions.
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.alibaba.fastjson.JSON;


public final class Runner {

    private Runner() {
    }

    /**
     * Args: DATA.json USERID FORMID, then param:NAME=VALUE (ten digits or more: a 64-bit id; [..]: a JSON array; @FILE: the file's text;
     * text:VALUE: the value as text, e.g. an id a form reads as text; else text) and actions,
     * each acting on the form opened last unless form:FORMID picks another open one.
     */
    public static void main(String[] args) throws Exception {
        Logger.getLogger("").setLevel(Level.WARNING);
        Store.loadFile(args[0]);
        Host.start(Long.parseLong(args[1]));
        Map<String, Object> params = new LinkedHashMap<>();
        int next = 3;
        for (; next < args.length && args[next].startsWith("param:"); next++) {
            String[] pair = args[next].substring(6).split("=", 2);
            String value = text(pair[1]);
            params.put(pair[0], value.matches("-?\\d{10,}") ? (Object) Long.valueOf(value) : pair[1].startsWith("[") ? JSON.parseArray(value)
                : value.startsWith("text:") ? value.substring(5) : value);
        }
        Host.openForm(args[2], params);
        print("open " + args[2]);
        HostView form = Host.lastOpenView();
        for (; next < args.length; next++) {
            String[] action = args[next].split(":", 2);
            if (action[0].equals("form")) {
                form = Host.openViews().stream().filter(v -> v.getFormId().equals(action[1])).reduce((a, b) -> b)
                    .orElseThrow(() -> new IllegalArgumentException("no open form " + action[1]));
                continue;
            }
            HostView target = form != null && !form.isClosed() ? form : Host.lastOpenView();
            if (target == null) {
                throw new IllegalStateException("no open form for " + args[next]);
            }
            act(target, action[0], action.length > 1 ? action[1] : "");
            print(args[next]);
            form = Host.lastOpenView();
        }
    }

    /** The text itself, or for @FILE the file's text. */
    private static String text(String value) throws IOException {
        return value.startsWith("@") ? new String(Files.readAllBytes(Paths.get(value.substring(1))), StandardCharsets.UTF_8).trim() : value;
    }

    static void act(HostView view, String kind, String arg) throws IOException {
        String[] pair = arg.split("=", 2);
        switch (kind) {
            case "click":
                view.click(arg);
                break;
            case "item":
                view.itemClick(arg);
                break;
            case "set":
                String[] at = pair[1].split("@", 2);
                view.edit(pair[0], at[0], at.length > 1 ? Integer.parseInt(at[1]) : 0);
                break;
            case "row":
                view.clickRow(pair[0], Integer.parseInt(pair[1]));
                break;
            case "dblclick":
                view.doubleClickRow(pair[0], Integer.parseInt(pair[1]));
                break;
            case "tab":
                view.selectTab(pair[0], pair[1]);
                break;
            case "op":
                view.operate(arg);
                break;
            case "link":
                view.clickLink(pair[0], Integer.parseInt(pair[1]));
                break;
            case "search":
                view.search(pair[0], pair.length > 1 ? pair[1] : "");
                break;
            case "pull":
                view.pullRefresh(arg);
                break;
            case "page":
                view.turnPage(pair[0], Integer.parseInt(pair[1]));
                break;
            case "filter":
                String[] column = pair[1].split("=", 2);
                view.searchFilter(pair[0], column[0], column.length > 1 ? column[1].split(",") : new String[0]);
                break;
            case "f7":
                view.openLookup(arg);
                break;
            case "custom":
                String[] event = pair[1].split("=", 2);
                view.customEvent(pair[0], event[0], event.length > 1 ? text(event[1]) : "");
                break;
            case "answer":
                view.answer("yes".equals(arg));
                break;
            case "close":
                view.userClose();
                break;
            default:
                throw new IllegalArgumentException("unknown action " + kind);
        }
    }

    private static void print(String step) {
        System.out.println(">> " + step);
        for (HostView view : Host.shownViews()) {
            List<String> lines = view.takeLog();
            if (!lines.isEmpty()) {
                System.out.println("  [" + view.getFormId() + " " + view.getPageId() + "]");
                lines.forEach(line -> System.out.println("    " + line));
            }
        }
    }
}
