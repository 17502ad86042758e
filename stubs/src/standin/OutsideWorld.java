/* Stand-in IDE host: joins the world outside the IDE to the host and the driver: the macOS input-source helper (mac/mism), the plug-in's remote service (ServiceStandIn) and IdeaVim. */
package standin;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.components.State;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.util.xmlb.SkipDefaultsSerializationFilter;
import com.intellij.util.xmlb.XmlSerializer;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.maddyhome.idea.vim.KeyHandler;
import com.maddyhome.idea.vim.VimPlugin;
import com.maddyhome.idea.vim.command.CommandState;

import org.jdom.Element;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import standin.service.ServiceStandIn;

/**
 * Found by ServiceLoader; {@link #get()} returns it once the host started. The helper's changes
 * (its {@code events} file) are printed as they happen; each {@link Host#settle} first waits for
 * running helpers, so they print before the next command.
 */
public final class OutsideWorld implements Extension {
    private static volatile OutsideWorld instance;

    private Host host;
    private ServiceStandIn service;
    private Path helperState;
    private long eventsRead;

    /** The helper's state: current bundle id, caps lock, text typed through it. */
    public record OsState(String current, boolean capsLock, String typed) {
    }

    /** The running host's outside world. */
    public static OutsideWorld get() {
        if (instance == null) {
            throw new IllegalStateException("the host has not started");
        }
        return instance;
    }

    @Override
    public void beforeStart(Host host) {
        instance = this;
        this.host = host;
        helperState = Path.of(System.getProperty("user.home"), "Library", "mism-state");
        try {
            Path events = helperState.resolve("events");
            eventsRead = Files.exists(events) ? Files.size(events) : 0;
            service = ServiceStandIn.start(host.stateDir().resolve("service"));
            System.out.println("service: listening on " + service.baseUrl() + " (data " + service.dataDir() + ")");
            pointPluginAtService();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread tail = new Thread(() -> {
            while (true) {
                printHelperEvents();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "standin-mism-events");
        tail.setDaemon(true);
        tail.start();
    }

    /** The saved RemoteConfigState gets serviceHostName = this service (through the plug-in's own converter), before the plug-in loads it. */
    private void pointPluginAtService() {
        State state = RemoteConfigState.class.getAnnotation(State.class);
        Path file = new StateStore(host.stateDir().resolve("config")).file(state, false);
        Element saved = StateStore.read(file, state.name());
        RemoteConfigState config = saved == null ? new RemoteConfigState() : XmlSerializer.deserialize(saved, RemoteConfigState.class);
        config.config.setServiceHostName(service.baseUrl());
        StateStore.write(file, state.name(), XmlSerializer.serialize(config, new SkipDefaultsSerializationFilter()), false);
    }

    @Override
    public void settled(Host host) {
        long end = System.currentTimeMillis() + 3000;
        for (ProcessHandle p : ProcessHandle.current().children().toList()) {
            try {
                p.onExit().get(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // still running: its events print when they come
            }
        }
        printHelperEvents();
    }

    /** The default state lost the service's address; IdeaVim is on again, as at start. */
    @Override
    public void reset(Host host) {
        RemoteConfigState.remoteConfigState().config.setServiceHostName(service.baseUrl());
        VimPlugin.setEnabled(true);
    }

    @Override
    public void stopping(Host host) {
        printHelperEvents();
        service.stop();
    }

    /** Prints the helper's new complete lines of its events file. */
    private synchronized void printHelperEvents() {
        Path events = helperState.resolve("events");
        try {
            long size = Files.exists(events) ? Files.size(events) : 0;
            if (size < eventsRead) {
                eventsRead = 0;
            }
            if (size == eventsRead) {
                return;
            }
            byte[] bytes;
            try (SeekableByteChannel channel = Files.newByteChannel(events); InputStream in = Channels.newInputStream(channel.position(eventsRead))) {
                bytes = in.readNBytes((int) (size - eventsRead));
            }
            int end = 0;
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == '\n') {
                    end = i + 1;
                }
            }
            eventsRead += end;
            new String(bytes, 0, end, StandardCharsets.UTF_8).lines().forEach(System.out::println);
        } catch (IOException e) {
            System.err.println("log: WARN OutsideWorld: cannot read " + events + " (" + e + ")");
        }
    }

    // ------------------------------------------------------------------ the macOS helper

    /** Runs the helper the plug-in installed (~/Library/mism) and returns its output; fails with its error. */
    public String helper(String... args) throws IOException, InterruptedException {
        Path mism = helperState.resolveSibling("mism");
        if (!Files.isExecutable(mism)) {
            throw new IllegalStateException("no helper " + mism + ": the plug-in installs it on its macOS path (stubs/ide.sh --os mac)");
        }
        List<String> command = new ArrayList<>(List.of(mism.toString()));
        command.addAll(List.of(args));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).strip();
        if (p.waitFor() != 0) {
            throw new IllegalStateException(output);
        }
        printHelperEvents();
        return output;
    }

    /**
     * The user switches the OS input method by hand (a bundle id or a source name): the shortcut's
     * modifier keys (the helper's {@code shortcut} mask) go down, the OS switches, the keys come up.
     */
    public void userSelect(String source) throws IOException, InterruptedException {
        String bundleId = source;
        for (String line : Files.readAllLines(helperState.resolve("sources"))) {
            String[] parts = line.split("\t", 2);
            if (parts.length == 2 && (parts[0].equals(source) || parts[1].equals(source))) {
                bundleId = parts[0];
            }
        }
        int mask = Integer.parseInt(Files.readString(helperState.resolve("shortcut")).strip());
        List<Integer> keys = new ArrayList<>();
        int[][] masks = {{262144, KeyEvent.VK_CONTROL}, {524288, KeyEvent.VK_ALT}, {131072, KeyEvent.VK_SHIFT}, {1048576, KeyEvent.VK_META}};
        for (int[] m : masks) {
            if ((mask & m[0]) != 0) {
                keys.add(m[1]);
            }
        }
        keys.forEach(k -> host.key(true, k));
        try {
            helper("--user-select", bundleId);
        } finally {
            for (int i = keys.size() - 1; i >= 0; i--) {
                host.key(false, keys.get(i));
            }
        }
    }

    /** The user toggles caps lock by hand: the OS sets it, then the key's press and release reach the IDE. */
    public void userCaps(boolean on) throws IOException, InterruptedException {
        helper("--user-caps", on ? "1" : "0");
        host.key(true, KeyEvent.VK_CAPS_LOCK);
        host.key(false, KeyEvent.VK_CAPS_LOCK);
    }

    /** The helper's state, read from its state folder. */
    public OsState osState() throws IOException {
        return new OsState(Files.readString(helperState.resolve("current")).strip(),
                Files.readString(helperState.resolve("caps")).strip().equals("1"),
                Files.readString(helperState.resolve("typed")));
    }

    // ------------------------------------------------------------------ the remote service

    public ServiceStandIn service() {
        return service;
    }

    /** The operator leaves a notice (url may be null) for /notification/query; a null text removes it. */
    public void setNotice(String text, String url) throws IOException {
        Path dir = service.dataDir();
        Files.deleteIfExists(dir.resolve(ServiceStandIn.NOTICE_FILE));
        Files.deleteIfExists(dir.resolve(ServiceStandIn.NOTICE_URL_FILE));
        if (text != null) {
            Files.writeString(dir.resolve(ServiceStandIn.NOTICE_FILE), text);
            if (url != null) {
                Files.writeString(dir.resolve(ServiceStandIn.NOTICE_URL_FILE), url);
            }
        }
    }

    // ------------------------------------------------------------------ IdeaVim

    /** Whether the IdeaVim stand-in was loaded at start (-Dstandin.ideavim=true, stubs/ide.sh --ideavim). */
    public static boolean ideaVimLoaded() {
        return PluginManagerCore.getPlugin(PluginId.getId("IdeaVIM")) != null;
    }

    private static void requireIdeaVim() {
        if (!ideaVimLoaded()) {
            throw new IllegalStateException("IdeaVim is not loaded: start with --ideavim (-Dstandin.ideavim=true)");
        }
    }

    /** Sets the Vim mode of an editor (NORMAL, INSERT, REPLACE, CMD_LINE, VISUAL) as IdeaVim's state holds it; no event is fired. */
    public void vimMode(Editor editor, String mode) {
        requireIdeaVim();
        CommandState.getInstance(editor).setMode(CommandState.Mode.valueOf(mode.toUpperCase(Locale.ROOT)));
    }

    /** Runs an IdeaVim command (an action class name, e.g. InsertEnterModeAction) in the selected editor, as IdeaVim does: a command whose group id is its ActionRunner. */
    public void vimCommand(String actionName) {
        requireIdeaVim();
        Editor editor = editor();
        KeyHandler.ActionRunner runner = KeyHandler.actionRunner(editor, actionName);
        host.command(actionName, runner, runner);
    }

    private Editor editor() {
        Editor editor = host.editor();
        if (editor == null) {
            throw new IllegalStateException("no editor open");
        }
        return editor;
    }

    // ------------------------------------------------------------------ driver commands

    @Override
    public boolean command(Host host, String name, String args) throws Exception {
        String[] words = args.isEmpty() ? new String[]{""} : args.split("\\s+");
        switch (name) {
            case "os" -> {
                switch (words[0]) {
                    case "select" -> userSelect(args.substring(6).strip());
                    case "caps" -> userCaps(words.length > 1 && words[1].equals("on"));
                    case "state" -> helper("--state").lines().forEach(l -> System.out.println("os: " + l));
                    default -> throw new IllegalArgumentException("os select <bundleId|name> | os caps on|off | os state");
                }
            }
            case "service" -> {
                switch (words[0]) {
                    case "notice" -> {
                        String text = args.substring(6).strip();
                        String url = words.length > 2 && words[words.length - 1].matches("https?://.*") ? words[words.length - 1] : null;
                        if (url != null) {
                            text = text.substring(0, text.length() - url.length()).strip();
                        }
                        setNotice(text.equals("none") ? null : text, url);
                        System.out.println("service: notice " + (text.equals("none") ? "removed" : "\"" + text + "\"" + (url == null ? "" : " " + url)));
                    }
                    case "log" -> {
                        List<ServiceStandIn.LogBatch> batches = service.receivedLogBatches();
                        System.out.println("service: " + batches.size() + " log batches received");
                        for (ServiceStandIn.LogBatch b : batches) {
                            for (ServiceStandIn.LogEntry e : b.entries()) {
                                String line = String.valueOf(e.content()).lines().findFirst().orElse("");
                                System.out.println("service:   " + e.time() + " " + (line.length() > 120 ? line.substring(0, 120) + "…" : line));
                            }
                        }
                    }
                    default -> System.out.println("service: " + service.baseUrl() + " (data " + service.dataDir() + ")");
                }
            }
            case "vim" -> {
                requireIdeaVim();
                switch (words[0]) {
                    case "on", "off" -> VimPlugin.setEnabled(words[0].equals("on"));
                    case "mode" -> vimMode(editor(), words[1]);
                    case "command" -> vimCommand(words[1]);
                    default -> throw new IllegalArgumentException("vim on|off | vim mode <mode> | vim command <ActionName>");
                }
                EditorImpl editor = host.editor();
                System.out.println("vim: " + (VimPlugin.isEnabled() ? "on" : "off")
                        + (editor == null ? "" : ", " + CommandState.getInstance(editor).getMode() + " in " + editor.getFile().getName()));
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public String help() {
        return """
                os select <bundleId|name>     the user switches the OS input method by hand (the shortcut's modifier keys reach the IDE)
                os caps on|off                the user toggles caps lock by hand (the Caps Lock key reaches the IDE)
                os state                      the macOS helper's state (current source, caps lock, shortcut, uuid, typed text)
                service                       the remote service's address and data folder
                service notice <text> [url]   the operator leaves a notice for /notification/query; "service notice none" removes it
                service log                   the /log/sync batches the service received
                vim on|off                    IdeaVim enabled or not (needs --ideavim)
                vim mode <mode>               the selected editor's Vim mode: normal, insert, replace, cmd_line, visual
                vim command <ActionName>      runs an IdeaVim command (InsertEnterModeAction, InsertExitModeAction, ...)""";
    }
}
