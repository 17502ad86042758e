/* Stand-in IDE host: the driver. Starts the stand-in IDE on a project folder and plays the user's actions, one command per line of standard input. */
package standin;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * {@code java standin.Driver <project-folder> [--state <folder>]} (stubs/ide.sh does this). Each
 * command is echoed as {@code > command}, then its effects print as they happen. Lines starting
 * with # are comments, echoed as they are; empty lines are skipped. End of input quits (saving
 * state) like {@code quit}.
 */
public final class Driver {
    static final String HELP = """
            open <path>                   open a file of the project (path relative to it) and focus its editor
            close <path>                  close a file's editor
            caret <line>:<col>            move the caret (1-based), as the arrow keys do
            click <line>:<col>            mouse press, release and click there
            select <line>:<col> <line>:<col>  select a range, caret at its end
            type <text>                   type at the caret (\\n is Enter, \\t Tab, \\\\ a backslash)
            backspace [n]                 delete n characters before the caret (default 1)
            key press|release <KEY>       a key event: ESC, CAPS_LOCK, BACK_SPACE, CONTROL, SHIFT, ALT, META or any VK_ name
            command <name>                run an empty command of that name (e.g. Extend Selection, Select All)
            focus editor                  give focus back to the selected editor (closes a popup)
            toolwindow focus <title>      activate a tool window (Project, Commit, Structure, Terminal, Smart Input)
            toolwindow show <title>       show a tool window and print its labels
            search-everywhere             open Search Everywhere
            find                          open the Find popup
            find-model                    the find model changes
            commit [text]                 open the commit-message editor (Dummy.txt) and focus it
            action <id>                   run a plug-in action (its text from update is printed first)
            actions                       list the plug-in's actions
            answer yes|no                 the answer of the next Yes/No dialog
            balloon <button>              click that button on the latest balloon showing it
            settings open|print|apply|reset|close
            settings set <field> <value>  field: its number or label as printed
            frame deactivate|activate     the IDE window loses / gets the activation
            wait <ms>                     let time pass (timers of the plug-in run)
            save                          save the state now
            help                          this list
            quit                          save the state and exit""";

    private final Host host;

    private Driver(Host host) {
        this.host = host;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args[0].startsWith("-")) {
            System.err.println("usage: standin.Driver <project-folder> [--state <folder>]");
            System.exit(2);
        }
        Path project = Path.of(args[0]);
        String state = args.length >= 3 && "--state".equals(args[1]) ? args[2] : System.getenv("STANDIN_STATE");
        Host host;
        try {
            host = state == null || state.isEmpty() ? Host.start(project) : Host.start(project, Path.of(state));
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.exit(1); // the stand-in service's threads would keep the JVM alive
            return;
        }
        host.settle();
        Driver driver = new Driver(host);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                if (!line.isEmpty()) {
                    System.out.println(line);
                }
                continue;
            }
            System.out.println("> " + line);
            if (line.equals("quit") || line.equals("exit")) {
                break;
            }
            try {
                driver.run(line);
                host.settle();
            } catch (Exception e) {
                Throwable cause = e.getCause() != null && e instanceof IllegalStateException ? e.getCause() : e;
                System.out.println("error: " + (cause.getMessage() != null ? cause.getMessage() : cause.toString()));
            }
        }
        host.quit();
        System.out.flush();
        System.exit(0);
    }

    private void run(String line) throws Exception {
        String name = line.split("\\s+", 2)[0];
        String rest = line.substring(name.length()).strip();
        String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (name) {
            case "open" -> host.open(rest);
            case "close" -> host.close(rest);
            case "caret" -> host.caret(pos(rest)[0], pos(rest)[1]);
            case "click" -> host.click(pos(rest)[0], pos(rest)[1]);
            case "select" -> host.select(pos(words[0])[0], pos(words[0])[1], pos(words[1])[0], pos(words[1])[1]);
            case "type" -> host.type(unescape(rest));
            case "backspace" -> host.backspace(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "key" -> host.key(words[0].equals("press"), keyCode(words[1]));
            case "command" -> host.command(rest, rest, () -> { });
            case "focus" -> host.focusEditor();
            case "toolwindow" -> {
                String title = rest.substring(words[0].length()).strip();
                if (words[0].equals("focus")) {
                    host.focusToolWindow(title);
                } else {
                    host.showToolWindow(title);
                }
            }
            case "search-everywhere" -> host.searchEverywhere();
            case "find" -> host.findPopup();
            case "find-model" -> host.findModelChanged();
            case "commit" -> host.openCommitMessage(unescape(rest));
            case "action" -> host.action(rest);
            case "actions" -> host.actions().forEach((id, a) -> System.out.println("action: " + id + " \"" + a.getTemplateText() + "\""));
            case "answer" -> host.answerNextDialog(rest.startsWith("y"));
            case "balloon" -> host.clickBalloon(rest);
            case "settings" -> settings(words, rest);
            case "frame" -> {
                if (rest.startsWith("de")) {
                    host.frameDeactivated();
                } else {
                    host.frameActivated();
                }
            }
            case "wait" -> host.waitMillis(Long.parseLong(rest));
            case "save" -> host.saveState();
            case "help" -> {
                System.out.println(HELP);
                host.extensions().forEach(x -> System.out.println(x.help()));
            }
            default -> {
                for (Extension x : host.extensions()) {
                    if (x.command(host, name, rest)) {
                        return;
                    }
                }
                throw new IllegalArgumentException("unknown command " + name + " (try help)");
            }
        }
    }

    private void settings(String[] words, String rest) {
        Settings settings = host.settings();
        switch (words.length == 0 ? "open" : words[0]) {
            case "open" -> host.openSettings();
            case "print" -> Host.onEdt(() -> {
                settings.print();
                return null;
            });
            case "set" -> {
                String value = words[words.length - 1];
                String field = rest.substring(3, rest.length() - value.length()).strip();
                Host.onEdt(() -> {
                    settings.set(field, value);
                    return null;
                });
            }
            case "apply" -> Host.onEdt(() -> {
                settings.apply();
                return null;
            });
            case "reset" -> Host.onEdt(() -> {
                settings.reset();
                return null;
            });
            case "close" -> Host.onEdt(() -> {
                settings.close();
                return null;
            });
            default -> throw new IllegalArgumentException("settings open|print|set|apply|reset|close");
        }
    }

    private static int[] pos(String text) {
        String[] parts = text.strip().split(":");
        return new int[]{Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 1};
    }

    private static int keyCode(String name) throws ReflectiveOperationException {
        String key = name.toUpperCase();
        if (key.equals("ESC")) {
            key = "ESCAPE";
        } else if (key.equals("BACKSPACE")) {
            key = "BACK_SPACE";
        } else if (key.equals("CTRL")) {
            key = "CONTROL";
        }
        return KeyEvent.class.getField("VK_" + key).getInt(null);
    }

    private static String unescape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char n = text.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
