/* Stand-in IDE host: starts the platform core, loads the plug-in's plugin.xml as the IDE does, and fires the IDE's events for the user's actions. */
package standin;

import com.intellij.codeInsight.daemon.impl.EditorTrackerListener;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.hint.HintManagerImpl;
import com.intellij.core.CoreApplicationEnvironment;
import com.intellij.core.JavaCoreApplicationEnvironment;
import com.intellij.core.JavaCoreProjectEnvironment;
import com.intellij.find.FindModelListener;
import com.intellij.find.impl.FindPopupPanel;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.DataManager;
import com.intellij.ide.FrameStateListener;
import com.intellij.ide.IdeEventQueue;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereUI;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.ide.plugins.PluginSetBuilder;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.mock.MockApplication;
import com.intellij.mock.MockComponentManager;
import com.intellij.mock.MockProject;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.application.TransactionGuardImpl;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.ServiceDescriptor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.impl.DocumentWriteAccessGuard;
import com.intellij.openapi.extensions.ExtensionDescriptor;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vcs.ui.CommitMessage;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.psi.JavaModuleSystem;
import com.intellij.psi.PsiElementFinder;
import com.intellij.psi.PsiManager;
import com.intellij.psi.augment.PsiAugmentProvider;
import com.intellij.psi.impl.PsiElementFinderImpl;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.content.ContentFactory;
import com.intellij.util.messages.Topic;
import com.intellij.util.xml.dom.XmlElement;

import org.jetbrains.kotlin.idea.KotlinFileType;
import org.jetbrains.kotlin.parsing.KotlinParserDefinition;
import org.picocontainer.ComponentAdapter;
import org.picocontainer.PicoContainer;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stand-in IDE: one per JVM ({@link #start}), since the platform's application is global and
 * the plug-in keeps static state. It runs one project at a time. Every user action below runs on
 * the Swing event thread and returns when the host's part is done; {@link #settle} waits for what
 * the plug-in posted back to that thread. What the plug-in shows is printed on System.out, which
 * {@link #out()} records.
 */
public final class Host {
    private static volatile Host current;
    private static volatile boolean stopped;

    private final Path stateDir;
    private final Out out;
    private final List<Extension> extensions = new ArrayList<>();
    private final List<IdeaPluginDescriptorImpl> plugins = new ArrayList<>();
    private final Map<String, AnAction> actions = new LinkedHashMap<>();
    private final Map<String, List<String>> groups = new LinkedHashMap<>();
    private final EditorFactoryImpl editorFactory = new EditorFactoryImpl();
    private final IdeEventQueue eventQueue = new IdeEventQueue();
    private final Settings settings = new Settings(this);
    private Disposable root;
    private JavaCoreApplicationEnvironment appEnv;
    private App app;
    private StateStore.Properties properties;

    private Path projectDir;
    private Disposable projectDisposable;
    private Project project;
    private StateStore store;
    private Frame frame;
    private ToolWindows toolWindows;
    private EditorFactoryImpl.FileEditors fileEditors;
    private final Map<String, EditorImpl> fileEditorsByPath = new LinkedHashMap<>();
    private EditorImpl commitEditor;
    private CommitMessage commitPanel;
    private List<EditorImpl> activeEditors = List.of();
    private Component focusOwner;
    private Component focusBeforeDeactivation;
    private JComponent popup;
    private boolean frameActive;

    private Host(Path stateDir) {
        this.stateDir = stateDir;
        this.out = Out.install();
    }

    /** Starts the host on a project folder with its state in {@code <project>/../.standin}, or returns the running one (switching project if needed). */
    public static Host start(Path projectDir) {
        return start(projectDir, projectDir.toAbsolutePath().normalize().resolveSibling(".standin"));
    }

    /** Starts the host with its config, system and home folders under stateDir; a running host must have the same stateDir. */
    public static synchronized Host start(Path projectDir, Path stateDir) {
        projectDir = projectDir.toAbsolutePath().normalize();
        stateDir = stateDir.toAbsolutePath().normalize();
        if (stopped) {
            throw new IllegalStateException("the host quit; the platform and the plug-in's static state allow one host per JVM");
        }
        Host host = current;
        if (host != null) {
            if (!host.stateDir.equals(stateDir)) {
                throw new IllegalStateException("the host runs with state " + host.stateDir + "; one host per JVM");
            }
            if (!host.projectDir.equals(projectDir)) {
                host.openProject(projectDir);
            }
            return host;
        }
        try {
            prepareJvm(stateDir);
            host = new Host(stateDir);
            host.startApplication();
            current = host;
            host.openProject(projectDir);
        } catch (Exception e) {
            throw new IllegalStateException("the stand-in IDE did not start: " + e, e);
        }
        return host;
    }

    /** The running host, or null. */
    public static @Nullable Host get() {
        return current;
    }

    // ------------------------------------------------------------------ start and stop

    private void startApplication() throws Exception {
        HostLogger.install();
        for (Extension e : ServiceLoader.load(Extension.class)) {
            extensions.add(e);
        }
        for (Extension e : extensions) {
            e.beforeStart(this);
        }
        if (GraphicsEnvironment.isHeadless()) {
            HeadlessScreen.install();
        }
        root = Disposer.newDisposable("standin");
        Registry.markAsLoaded();
        appEnv = new JavaCoreApplicationEnvironment(root) {
            @Override
            protected MockApplication createApplication(@NotNull Disposable parent) {
                app = new App(parent);
                return app;
            }
        };
        CoreApplicationEnvironment.registerApplicationExtensionPoint(PsiAugmentProvider.EP_NAME, PsiAugmentProvider.class);
        CoreApplicationEnvironment.registerApplicationExtensionPoint(JavaModuleSystem.EP_NAME, JavaModuleSystem.class);
        CoreApplicationEnvironment.registerApplicationExtensionPoint(DocumentWriteAccessGuard.EP_NAME, DocumentWriteAccessGuard.class);
        appEnv.registerApplicationService(TransactionGuard.class, new TransactionGuardImpl());
        appEnv.registerFileType(KotlinFileType.INSTANCE, "kt");
        appEnv.registerParserDefinition(new KotlinParserDefinition());

        store = new StateStore(stateDir.resolve("config"));
        properties = new StateStore.Properties(store.appFile("other.xml"));
        HintManagerImpl hints = new HintManagerImpl();
        app.registerService(HintManager.class, hints);
        app.registerService(HintManagerImpl.class, hints);
        app.registerService(EditorFactory.class, editorFactory);
        app.registerService(EditorFactoryImpl.class, editorFactory);
        app.registerService(DataManager.class, new Data());
        app.registerService(ShowSettingsUtil.class, settings);
        app.registerService(NotificationGroupManager.class, new NotificationGroupManager());
        app.registerService(IdeEventQueue.class, eventQueue);
        app.registerService(IdeFocusManager.class, new Focus());
        app.registerService(ContentFactory.class, new ToolWindows.Factory());
        app.registerService(PropertiesComponent.class, properties);

        URL xml = Host.class.getClassLoader().getResource("META-INF/plugin.xml");
        if (xml == null) {
            throw new IllegalStateException("META-INF/plugin.xml is not on the class path (build first)");
        }
        loadPlugin(Path.of(xml.toURI()).getParent().getParent());
        // IdeaVim joins before the plug-in first asks for it (IdeaVimBridge looks it up once).
        if (Boolean.getBoolean("standin.ideavim")) {
            loadPlugin(Path.of(Host.class.getClassLoader().getResource("ideavim/META-INF/plugin.xml").toURI()).getParent().getParent());
        }
        System.out.println("host: IDE started (state " + stateDir + ")");
        // The IDE's main frame appears before any project opens.
        AppLifecycleListener lifecycle = app.getMessageBus().syncPublisher(AppLifecycleListener.TOPIC);
        lifecycle.appFrameCreated(List.of());
    }

    /**
     * Points the platform's folders and user.home into the state folder. With -Dstandin.os=mac the
     * JVM then reads as macOS (os.name "Mac OS X", os.version 14.5 or -Dstandin.os.version), after
     * the JDK's own display, font and socket set-up has run for the real system.
     */
    private static void prepareJvm(Path stateDir) throws Exception {
        for (String dir : List.of("ide", "config", "system", "home")) {
            Files.createDirectories(stateDir.resolve(dir));
        }
        System.setProperty("idea.home.path", stateDir.resolve("ide").toString());
        System.setProperty("idea.config.path", stateDir.resolve("config").toString());
        System.setProperty("idea.system.path", stateDir.resolve("system").toString());
        System.setProperty("idea.log.path", stateDir.resolve("system/log").toString());
        System.setProperty("user.home", stateDir.resolve("home").toString());
        if ("mac".equals(System.getProperty("standin.os")) && !System.getProperty("os.name").startsWith("Mac")) {
            GraphicsEnvironment.isHeadless();
            new JTree().getPreferredSize();
            java.nio.channels.SocketChannel.open().close(); // the JDK picks its socket options' platform class by os.name, once
            System.setProperty("os.name", "Mac OS X");
            System.setProperty("os.version", System.getProperty("standin.os.version", "14.5"));
        }
        // Web requests of the plug-in to anything but this machine go to a closed local port.
        if (!"open".equals(System.getProperty("standin.network"))) {
            for (String scheme : List.of("http", "https")) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", "9");
            }
        }
    }

    /** Opens a project folder (closing the open one): project services, listeners, tool windows, frame activation, post-startup activities. */
    public void openProject(Path dir) {
        if (project != null) {
            closeProject();
        }
        projectDir = dir.toAbsolutePath().normalize();
        store.setProjectDir(projectDir);
        edt(() -> {
            projectDisposable = Disposer.newDisposable("project");
            Disposer.register(root, projectDisposable);
            String name = projectDir.getFileName().toString();
            String basePath = projectDir.toString();
            JavaCoreProjectEnvironment env = new JavaCoreProjectEnvironment(projectDisposable, appEnv) {
                @Override
                protected MockProject createProject(@NotNull PicoContainer parent, @NotNull Disposable parentDisposable) {
                    return new MockProject(parent, parentDisposable) {
                        @Override
                        public @NotNull String getName() {
                            return name;
                        }

                        @Override
                        public @NotNull String getBasePath() {
                            return basePath;
                        }
                    };
                }
            };
            CoreApplicationEnvironment.registerExtensionPoint(env.getProject().getExtensionArea(), PsiElementFinder.EP.getName(), PsiElementFinder.class);
            env.getProject().getExtensionArea().getExtensionPoint(PsiElementFinder.EP.getName())
                    .registerExtension(new PsiElementFinderImpl(env.getProject()), projectDisposable);
            env.getProject().setBaseDir(appEnv.getLocalFileSystem().findFileByPath(projectDir.toString()));
            project = env.getProject();
            commitPanel = null;
            frame = new Frame("Smart Input stand-in IDE - " + projectDir.getFileName());
            toolWindows = new ToolWindows(project, frame);
            fileEditors = new EditorFactoryImpl.FileEditors();
            env.getProject().registerService(ToolWindowManager.class, toolWindows);
            env.getProject().registerService(FileEditorManager.class, fileEditors);
            focusOwner = null;
            return null;
        });
        for (IdeaPluginDescriptorImpl d : plugins) {
            registerProjectParts(d);
        }
        edt(() -> {
            app.getMessageBus().syncPublisher(ProjectManager.TOPIC).projectOpened(project);
            return null;
        });
        System.out.println("host: project opened " + projectDir);
        edt(() -> {
            toolWindows.register("Project", null, new JTree());
            toolWindows.register("Commit", null, null);
            toolWindows.register("Structure", null, new JTree());
            toolWindows.register("Terminal", null, new JTextArea("$ "));
            for (IdeaPluginDescriptorImpl d : plugins) {
                for (ExtensionDescriptor x : extensions(d, "toolWindow")) {
                    registerToolWindow(x, d);
                }
            }
            ToolWindowManagerListener twl = project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC);
            twl.toolWindowsRegistered(toolWindows.ids(), toolWindows);
            System.out.println("host: tool windows registered " + toolWindows.ids());
            return null;
        });
        frameActivated();
        for (IdeaPluginDescriptorImpl d : plugins) {
            runStartupActivities(d);
        }
        settle();
        for (Extension e : extensions) {
            e.started(this);
        }
    }

    /** Closes the settings page, a popup and every editor. */
    private void closeAll() {
        edt(() -> {
            settings.close();
            closePopup();
            for (EditorImpl e : editorFactory.getEditors()) {
                release(e);
            }
            updateActiveEditors();
            focusOwner = null;
            return null;
        });
    }

    private void closeProject() {
        closeAll();
        frameActive = false;
        edt(() -> {
            app.getMessageBus().syncPublisher(ProjectManager.TOPIC).projectClosing(project);
            return null;
        });
        int saved = store.save(true);
        store.forgetProject();
        edt(() -> {
            app.getMessageBus().syncPublisher(ProjectManager.TOPIC).projectClosed(project);
            Disposer.dispose(projectDisposable);
            frame.dispose();
            return null;
        });
        System.out.println("host: project closed " + projectDir + " (" + saved + " states saved)");
        project = null;
    }

    /** Saves the state of the application and the project, as the IDE does when it exits or saves settings. */
    public void saveState() {
        int count = store.save(true);
        properties.save();
        System.out.println("host: saved " + count + " states (" + stateDir.resolve("config/options") + ", " + projectDir.resolve(".idea") + ")");
    }

    /** Loads every created component again from the saved files, as a restart would (through the plug-in's loadState and converters). */
    public void reloadState() {
        store.reload(false);
    }

    /** Gives every created component its default state and forgets the stored properties (files are left until the next save). */
    public void resetState() {
        store.reload(true);
        properties.clear();
    }

    /**
     * Between tests: closes editors, popups and the settings page, activates the frame, resets the
     * state to defaults and clears the recorded output. The plug-in's own static state stays.
     */
    public void reset() {
        closeAll();
        if (!frameActive) {
            frameActivated();
        }
        resetState();
        for (Extension e : extensions) {
            e.reset(this);
        }
        settle();
        out.clear();
    }

    /** Saves the state and stops: releases editors, disposes the project and the application. The JVM's threads of the plug-in keep running; the driver exits. */
    public void quit() {
        for (Extension e : extensions) {
            e.stopping(this);
        }
        closeAll();
        saveState();
        try {
            edt(() -> {
                frame.dispose();
                Disposer.dispose(root);
                return null;
            });
        } catch (RuntimeException e) {
            System.err.println("log: WARN Host: dispose failed (" + e + ")");
        }
        current = null;
        stopped = true;
        System.out.println("host: quit");
    }

    // ------------------------------------------------------------------ plugin.xml

    /**
     * Loads a plug-in whose META-INF/plugin.xml is under root (a class path folder) as the IDE does:
     * its descriptor joins the plugin set, then its services, listeners, extensions and actions are
     * registered. With a project open, its project parts and startup activities follow.
     */
    public IdeaPluginDescriptorImpl loadPlugin(Path root) {
        IdeaPluginDescriptorImpl d = PluginDescriptorLoader.loadForCoreEnv(root, "plugin.xml");
        if (d == null) {
            throw new IllegalStateException("no plugin.xml under " + root);
        }
        d.setPluginClassLoader(Host.class.getClassLoader());
        plugins.add(d);
        PluginManagerCore.setPluginSet(new PluginSetBuilder(new LinkedHashSet<>(plugins)).createPluginSetWithEnabledModulesMap());
        registerServices(d.appContainerDescriptor.getServices(), app, null, d);
        registerListeners(d.appContainerDescriptor.listeners, app, null, d);
        for (ExtensionDescriptor x : extensions(d, "editorFactoryListener")) {
            editorFactory.addListener((EditorFactoryListener) instantiate(load(x.implementation, d), null));
        }
        for (ExtensionDescriptor x : extensions(d, "editorFactoryMouseListener")) {
            editorFactory.getEventMulticaster().addEditorMouseListener((EditorMouseListener) instantiate(load(x.implementation, d), null), app);
        }
        for (ExtensionDescriptor x : extensions(d, "notificationGroup")) {
            NotificationGroupManager.getInstance().getNotificationGroup(x.element.getAttributeValue("id"));
        }
        List<String> known = List.of("editorFactoryListener", "editorFactoryMouseListener", "notificationGroup", "toolWindow",
                "postStartupActivity", "projectConfigurable", "applicationConfigurable");
        for (String ep : d.epNameToExtensions.keySet()) {
            if (!known.contains(ep.replace("com.intellij.", ""))) {
                System.out.println("host: extension point " + ep + " is not supported by the stand-in");
            }
        }
        for (var action : d.actions) {
            registerAction(action.element, null, d);
        }
        System.out.println("host: plugin " + d.getName() + " " + d.getVersion() + " (" + d.getPluginId() + ") loaded: "
                + d.appContainerDescriptor.getServices().size() + " application services, "
                + d.projectContainerDescriptor.getServices().size() + " project services, "
                + (count(d.appContainerDescriptor.listeners) + count(d.projectContainerDescriptor.listeners)) + " listeners, "
                + d.epNameToExtensions.values().stream().mapToInt(List::size).sum() + " extensions, " + actions.size() + " actions");
        if (project != null) {
            registerProjectParts(d);
            edt(() -> {
                List<String> ids = new ArrayList<>();
                for (ExtensionDescriptor x : extensions(d, "toolWindow")) {
                    ids.add(registerToolWindow(x, d));
                }
                if (!ids.isEmpty()) {
                    ToolWindowManagerListener twl = project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC);
                    twl.toolWindowsRegistered(ids, toolWindows);
                }
                return null;
            });
            runStartupActivities(d);
        }
        return d;
    }

    private static int count(@Nullable List<?> list) {
        return list == null ? 0 : list.size();
    }

    private void registerProjectParts(IdeaPluginDescriptorImpl d) {
        registerServices(d.projectContainerDescriptor.getServices(), (MockComponentManager) project, project, d);
        registerListeners(d.projectContainerDescriptor.listeners, (MockComponentManager) project, project, d);
    }

    private static List<ExtensionDescriptor> extensions(IdeaPluginDescriptorImpl d, String ep) {
        return d.epNameToExtensions.getOrDefault("com.intellij." + ep, List.of());
    }

    private String registerToolWindow(ExtensionDescriptor x, IdeaPluginDescriptorImpl d) {
        String id = x.element.getAttributeValue("id");
        String factory = x.element.getAttributeValue("factoryClass");
        toolWindows.register(id, (com.intellij.openapi.wm.ToolWindowFactory) instantiate(load(factory, d), null), null);
        return id;
    }

    private void runStartupActivities(IdeaPluginDescriptorImpl d) {
        for (ExtensionDescriptor x : extensions(d, "postStartupActivity")) {
            Object activity = instantiate(load(x.implementation, d), null);
            System.out.println("host: post-startup activity " + activity.getClass().getSimpleName());
            try {
                app.executeOnPooledThread(() -> ((StartupActivity) activity).runActivity(project)).get();
            } catch (Exception e) {
                System.err.println("log: ERROR Host: startup activity failed (" + e + ")");
            }
        }
    }

    /** Each service is made on its first request, with the project if its constructor takes one, and gets its stored state. */
    private void registerServices(List<ServiceDescriptor> services, MockComponentManager area, @Nullable Project forProject, IdeaPluginDescriptorImpl d) {
        for (ServiceDescriptor s : services) {
            String key = s.serviceInterface != null ? s.serviceInterface : s.serviceImplementation;
            area.getPicoContainer().unregisterComponent(key);
            area.getPicoContainer().registerComponent(new LazyService(key, s.serviceImplementation, forProject, d));
        }
    }

    private final class LazyService implements ComponentAdapter {
        private final String key;
        private final String implementation;
        private final Project forProject;
        private final IdeaPluginDescriptorImpl plugin;
        private volatile Object instance;

        LazyService(String key, String implementation, Project forProject, IdeaPluginDescriptorImpl plugin) {
            this.key = key;
            this.implementation = implementation;
            this.forProject = forProject;
            this.plugin = plugin;
        }

        @Override
        public Object getComponentKey() {
            return key;
        }

        @Override
        public Class<?> getComponentImplementation() {
            return load(implementation, plugin);
        }

        @Override
        public Object getComponentInstance() {
            Object result = instance;
            if (result == null) {
                synchronized (this) {
                    if (instance == null) {
                        Object created = instantiate(load(implementation, plugin), forProject);
                        String note = store.load(created, forProject != null);
                        instance = created;
                        System.out.println("service: " + created.getClass().getSimpleName() + (note == null ? "" : " (" + note + ")"));
                    }
                    result = instance;
                }
            }
            return result;
        }
    }

    /** Subscribes each listener to the topic its interface declares (its static Topic field). */
    private void registerListeners(List<com.intellij.util.messages.ListenerDescriptor> listeners, MockComponentManager area,
                                   @Nullable Project forProject, IdeaPluginDescriptorImpl d) {
        if (listeners == null) { // a plugin.xml without them
            return;
        }
        for (var l : listeners) {
            Topic<Object> topic = topic(load(l.topicClassName, d));
            Object listener = instantiate(load(l.listenerClassName, d), forProject);
            area.getMessageBus().connect((Disposable) area).subscribe(topic, listener);
        }
    }

    @SuppressWarnings("unchecked")
    private static Topic<Object> topic(Class<?> listenerInterface) {
        for (Field f : listenerInterface.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && Topic.class.isAssignableFrom(f.getType())) {
                try {
                    return (Topic<Object>) f.get(null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no Topic in " + listenerInterface.getName());
    }

    private void registerAction(XmlElement element, @Nullable String group, IdeaPluginDescriptorImpl d) {
        String id = element.getAttributeValue("id");
        if ("action".equals(element.name)) {
            AnAction action = (AnAction) instantiate(load(element.getAttributeValue("class"), d), null);
            String text = element.getAttributeValue("text");
            if (text != null) {
                action.getTemplatePresentation().setText(text);
            }
            actions.put(id, action);
            if (group != null) {
                groups.get(group).add(id);
            }
        } else if ("group".equals(element.name)) {
            groups.put(id, new ArrayList<>());
            for (XmlElement child : element.children) {
                registerAction(child, id, d);
            }
        }
    }

    static Class<?> load(String name, IdeaPluginDescriptorImpl d) {
        try {
            return Class.forName(name, true, d.getPluginClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("class " + name + " of plugin.xml not found", e);
        }
    }

    /** Makes an object as the IDE does: with the project when it has a (Project) constructor, else with no arguments. */
    Object instantiate(Class<?> cls, @Nullable Project forProject) {
        try {
            if (forProject != null) {
                for (Constructor<?> c : cls.getDeclaredConstructors()) {
                    if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == Project.class) {
                        c.setAccessible(true);
                        return c.newInstance(forProject);
                    }
                }
            }
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("cannot create " + cls.getName() + ": " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName() + ": " + e, e);
        }
    }

    // ------------------------------------------------------------------ accessors

    public @NotNull Project project() {
        return project;
    }

    public @NotNull Path projectDir() {
        return projectDir;
    }

    public @NotNull Path stateDir() {
        return stateDir;
    }

    /** The recorder of everything printed. */
    public @NotNull Out out() {
        return out;
    }

    public @NotNull Settings settings() {
        return settings;
    }

    public @NotNull Map<String, AnAction> actions() {
        return actions;
    }

    /** The ids of a plugin.xml action group's actions. */
    public @NotNull List<String> group(String id) {
        return groups.getOrDefault(id, List.of());
    }

    public @NotNull List<IdeaPluginDescriptorImpl> plugins() {
        return plugins;
    }

    public @NotNull List<Extension> extensions() {
        return extensions;
    }

    public @NotNull ToolWindows toolWindows() {
        return toolWindows;
    }

    /** The editor that has focus, else the selected file editor; null if neither. */
    public @Nullable EditorImpl editor() {
        return onEdt(() -> {
            EditorImpl focused = focusedEditor();
            return focused != null ? focused : fileEditors.selected;
        });
    }

    /** The component that has keyboard focus in the host (null when the frame is not active). */
    public @Nullable Component focusOwner() {
        return focusOwner;
    }

    // ------------------------------------------------------------------ user actions

    /** Opens a file of the project (a path relative to the project folder) in an editor tab, or selects its tab, and focuses it. */
    public EditorImpl open(String path) {
        Path file = projectDir.resolve(path).normalize();
        if (!Files.isRegularFile(file)) {
            throw new IllegalArgumentException("no file " + file);
        }
        return onEdt(() -> {
            EditorImpl editor = fileEditorsByPath.get(file.toString());
            if (editor == null) {
                String text = Files.readString(file).replace("\r\n", "\n");
                String name = file.getFileName().toString();
                FileType type = FileTypeRegistry.getInstance().getFileTypeByFileName(name);
                System.out.println("editor: opened " + projectDir.relativize(file));
                // The editor works on an in-memory LightVirtualFile, so typing and other edits
                // change only the document and never the file on disk.
                editor = createEditor(new LightVirtualFile(name, type.isBinary() ? PlainTextFileType.INSTANCE : type, text), e -> { });
                fileEditorsByPath.put(file.toString(), editor);
            }
            fileEditors.selected = editor;
            frame.showEditor(editor);
            updateActiveEditors();
            focus(editor.getContentComponent());
            return editor;
        });
    }

    /**
     * An editor over the file's document (from FileDocumentManager), whose PSI is made again from the
     * document's text after each change, so the plug-in's PSI always matches what it reads.
     */
    private EditorImpl createEditor(LightVirtualFile file, Consumer<EditorImpl> place) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        Project p = project;
        document.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent event) {
                file.setContent(null, document.getImmutableCharSequence(), false);
                ((PsiManagerEx) PsiManager.getInstance(p)).getFileManager().setViewProvider(file, null);
                editorFactory.multicaster().documentListeners().forEach(l -> l.documentChanged(event));
            }
        });
        return editorFactory.createEditor(document, project, file, place);
    }

    /** Opens (first time) the commit dialog's message editor over Dummy.txt in the Commit tool window, and focuses it. */
    public EditorImpl openCommitMessage(String text) {
        return onEdt(() -> {
            if (commitEditor == null || commitEditor.isDisposed()) {
                System.out.println("editor: opened commit message (Dummy.txt)");
                // As the IDE's commit panel does, the editor is made inside it, so editorCreated finds it there.
                commitEditor = createEditor(new LightVirtualFile("Dummy.txt", text), editor -> {
                    if (commitPanel == null) {
                        commitPanel = new CommitMessage(editor.getComponent());
                        toolWindows.find("Commit").getContentManager().addContent(ContentFactory.getInstance().createContent(commitPanel, "Commit", false));
                    } else {
                        commitPanel.setEditorComponent(editor.getComponent());
                    }
                });
            }
            toolWindows.find("Commit").show(null);
            updateActiveEditors();
            focus(commitEditor.getContentComponent());
            return commitEditor;
        });
    }

    private void release(EditorImpl editor) {
        if (focusOwner == editor.getContentComponent()) {
            focus(null);
        }
        frame.removeEditor(editor);
        fileEditorsByPath.values().remove(editor);
        if (fileEditors.selected == editor) {
            fileEditors.selected = null;
        }
        if (editor == commitEditor) {
            commitEditor = null;
        }
        editorFactory.releaseEditor(editor);
    }

    /** Closes the editor of a project file. */
    public void close(String path) {
        onEdt(() -> {
            EditorImpl editor = fileEditorsByPath.get(projectDir.resolve(path).normalize().toString());
            if (editor != null) {
                release(editor);
                System.out.println("editor: closed " + path);
                updateActiveEditors();
            }
            return null;
        });
    }

    /** Tells EditorTrackerListener when the set of shown editors (selected file editor, commit editor while the Commit window shows) changes. */
    private void updateActiveEditors() {
        List<EditorImpl> now = new ArrayList<>();
        if (fileEditors.selected != null) {
            now.add(fileEditors.selected);
        }
        if (commitEditor != null && toolWindows.find("Commit").isVisible()) {
            now.add(commitEditor);
        }
        if (!now.equals(activeEditors)) {
            activeEditors = now;
            project.getMessageBus().syncPublisher(EditorTrackerListener.TOPIC).activeEditorsChanged(now);
        }
    }

    /** The editor a keyboard or mouse action goes to: the focused one, else the selected file editor, which then gets focus. */
    private EditorImpl target() {
        EditorImpl editor = focusedEditor();
        if (editor == null) {
            editor = fileEditors.selected;
            if (editor == null) {
                throw new IllegalStateException("no editor open");
            }
            focus(editor.getContentComponent());
        }
        return editor;
    }

    private EditorImpl focusedEditor() {
        return focusOwner instanceof EditorImpl.ContentComponent c ? c.getEditor() : null;
    }

    /** Moves the caret to a 1-based line and column, as the arrow keys would. */
    public void caret(int line, int column) {
        onEdt(() -> {
            EditorImpl editor = target();
            int offset = editor.offsetOf(line, column);
            System.out.println("at " + editor.describe(offset));
            editor.moveCaret(offset);
            return null;
        });
    }

    /** A mouse click at a 1-based line and column: press (listeners first, then the caret moves), release, click. */
    public void click(int line, int column) {
        onEdt(() -> {
            EditorImpl editor = focusedEditor();
            if (editor == null) {
                editor = fileEditors.selected;
            }
            if (editor == null) {
                throw new IllegalStateException("no editor open");
            }
            int offset = editor.offsetOf(line, column);
            System.out.println("click " + editor.describe(offset));
            focus(editor.getContentComponent());
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                MouseEvent awt = editor.mouseEvent(id, offset);
                if (!eventQueue.dispatchToDispatchers(awt)) {
                    editor.fireMouse(awt);
                }
                if (id == MouseEvent.MOUSE_PRESSED) {
                    editor.moveCaret(offset);
                }
            }
            return null;
        });
    }

    /** Selects from one 1-based position to another (caret at the end), as shift and the arrow keys would. */
    public void select(int line1, int column1, int line2, int column2) {
        onEdt(() -> {
            EditorImpl editor = target();
            int start = editor.offsetOf(line1, column1);
            int end = editor.offsetOf(line2, column2);
            System.out.println("at " + editor.describe(end) + "  selecting \"" + editor.getDocument().getText().substring(Math.min(start, end), Math.max(start, end)) + "\"");
            editor.select(start, end);
            return null;
        });
    }

    /** Types text at the caret, one key at a time: key events to the dispatchers, then the insertion in a "Typing" command. */
    public void type(String text) {
        onEdt(() -> {
            EditorImpl editor = target();
            Component source = editor.getContentComponent();
            for (char c : text.toCharArray()) {
                int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
                fire(new KeyEvent(source, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
                fire(new KeyEvent(source, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
                // The character goes straight into the document. The editor's typed-action
                // handlers are skipped, so no TypedHandlerDelegate or auto-pairing runs as it
                // would in the IDE.
                WriteCommandAction.runWriteCommandAction(project, "Typing", "Typing", () -> {
                    int at = editor.getSelectionStart();
                    editor.getDocument().replaceString(at, editor.getSelectionEnd(), String.valueOf(c));
                    editor.moveCaret(at + 1);
                });
                fire(new KeyEvent(source, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
            }
            System.out.println("at " + editor.describeCaret());
            return null;
        });
    }

    /** Deletes count characters before the caret, each a Backspace key press and a "Backspace" command. */
    public void backspace(int count) {
        onEdt(() -> {
            EditorImpl editor = target();
            Component source = editor.getContentComponent();
            for (int i = 0; i < count; i++) {
                fire(new KeyEvent(source, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE, '\b'));
                WriteCommandAction.runWriteCommandAction(project, "Backspace", "Backspace", () -> {
                    // Only the character before the caret is deleted, even when text is selected.
                    // The IDE's Backspace deletes the selection instead.
                    int at = editor.getCaretModel().getOffset();
                    if (at > 0) {
                        editor.getDocument().deleteString(at - 1, at);
                    }
                });
                fire(new KeyEvent(source, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE, '\b'));
            }
            System.out.println("at " + editor.describeCaret());
            return null;
        });
    }

    /**
     * A key pressed or released (a KeyEvent.VK_ code) in the focused component, passed to the
     * IdeEventQueue dispatchers. Escape closes an open popup, as in the IDE.
     */
    public void key(boolean press, int keyCode) {
        onEdt(() -> {
            Component source = focusOwner != null ? focusOwner : frame.root;
            int modifiers = switch (keyCode) {
                case KeyEvent.VK_SHIFT -> press ? KeyEvent.SHIFT_DOWN_MASK : 0;
                case KeyEvent.VK_CONTROL -> press ? KeyEvent.CTRL_DOWN_MASK : 0;
                case KeyEvent.VK_ALT -> press ? KeyEvent.ALT_DOWN_MASK : 0;
                case KeyEvent.VK_META -> press ? KeyEvent.META_DOWN_MASK : 0;
                default -> 0;
            };
            fire(new KeyEvent(source, press ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
                    modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
            if (press && keyCode == KeyEvent.VK_ESCAPE && popup != null) {
                focusEditor();
            }
            return null;
        });
    }

    /** Runs work inside a command (CommandListener hears it start and finish), as IDE actions and IdeaVim commands run. */
    public void command(String name, Object groupId, Runnable work) {
        onEdt(() -> {
            CommandProcessor.getInstance().executeCommand(project, work, name, groupId);
            return null;
        });
    }

    /** Gives keyboard focus back to the editor of the selected file (closing a popup). */
    public void focusEditor() {
        onEdt(() -> {
            if (fileEditors.selected != null) {
                focus(fileEditors.selected.getContentComponent());
            } else {
                focus(null);
            }
            return null;
        });
    }

    /** Activates a tool window by id or title: shows it, then focuses its content. */
    public void focusToolWindow(String name) {
        onEdt(() -> {
            ToolWindows.Window window = toolWindow(name);
            window.show(null);
            focus(window.focusTarget());
            return null;
        });
    }

    /** Shows a tool window (first time: its factory fills it) and returns its rows of label and button texts, which are printed. */
    public List<String> showToolWindow(String name) {
        return onEdt(() -> {
            ToolWindows.Window window = toolWindow(name);
            window.show(null);
            updateActiveEditors();
            return toolWindowText(name);
        });
    }

    /** Prints and returns the rows of label and button texts of a tool window. */
    public List<String> toolWindowText(String name) {
        return onEdt(() -> {
            List<String> rows = ToolWindows.rows(toolWindow(name).getComponent());
            rows.forEach(r -> System.out.println("toolwindow: " + name + ": " + r));
            return rows;
        });
    }

    private ToolWindows.Window toolWindow(String name) {
        ToolWindows.Window window = toolWindows.find(name);
        if (window == null) {
            throw new IllegalArgumentException("no tool window " + name + "; there are " + toolWindows.ids());
        }
        return window;
    }

    /** Opens the Search Everywhere popup (a SearchEverywhereUI): it is laid out (resized), then its field gets focus. */
    public void searchEverywhere() {
        onEdt(() -> {
            SearchEverywhereUI ui = new SearchEverywhereUI();
            showPopup(ui, ui.getSearchField(), "Search Everywhere");
            return null;
        });
    }

    /** Opens the Find in Files popup (a FindPopupPanel): laid out, then its text area gets focus. */
    public void findPopup() {
        onEdt(() -> {
            FindPopupPanel panel = new FindPopupPanel();
            showPopup(panel, panel.getSearchTextArea(), "Find");
            return null;
        });
    }

    private void showPopup(JComponent panel, JComponent field, String title) {
        closePopup();
        frame.showPopup(panel);
        popup = panel;
        System.out.println("popup: " + title + " opened");
        fire(new ComponentEvent(panel, ComponentEvent.COMPONENT_RESIZED));
        fire(new ComponentEvent(field, ComponentEvent.COMPONENT_RESIZED));
        focus(field);
    }

    private void closePopup() {
        if (popup != null) {
            popup = null;
            frame.closePopups();
            System.out.println("popup: closed");
        }
    }

    /** The find model changed (search text or options), as the Find popup's fields do. */
    public void findModelChanged() {
        onEdt(() -> {
            app.getMessageBus().syncPublisher(FindModelListener.TOPIC).findNextModelChanged();
            return null;
        });
    }

    /** Runs an action of plugin.xml by id as a menu does: update (its text is printed and returned), then actionPerformed if enabled and visible. */
    public String action(String id) {
        AnAction action = actions.get(id);
        if (action == null) {
            throw new IllegalArgumentException("no action " + id + "; there are " + actions.keySet());
        }
        return onEdt(() -> {
            AnActionEvent event = new AnActionEvent(DataManager.getInstance().getDataContext(focusOwner),
                    action.getTemplatePresentation().clone(), "EditorPopup");
            action.update(event);
            String text = event.getPresentation().getText();
            System.out.println("action: " + id + " \"" + text + "\"");
            if (event.getPresentation().isEnabled() && event.getPresentation().isVisible()) {
                action.actionPerformed(event);
            }
            return text;
        });
    }

    /** Opens the settings page of the plug-in's (first) projectConfigurable, as Settings > its name does. */
    public Settings openSettings() {
        for (IdeaPluginDescriptorImpl d : plugins) {
            for (ExtensionDescriptor x : extensions(d, "projectConfigurable")) {
                Class<?> cls = load(x.element.getAttributeValue("instance"), d);
                onEdt(() -> {
                    settings.showSettingsDialog(project, cls.asSubclass(Configurable.class));
                    return null;
                });
                return settings;
            }
        }
        throw new IllegalStateException("no projectConfigurable in plugin.xml");
    }

    /** Clicks the button with that text on the latest open balloon that has one. */
    public void clickBalloon(String actionText) {
        onEdt(() -> {
            List<Notification> shown = Notification.getShown();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Notification n = shown.get(i);
                if (!n.isExpired() && n.getActions().stream().anyMatch(a -> actionText.equals(a.getTemplateText()))) {
                    System.out.println("balloon: clicked [" + actionText + "]");
                    n.clickAction(actionText);
                    return null;
                }
            }
            throw new IllegalArgumentException("no open balloon with [" + actionText + "]");
        });
    }

    /** The answer (yes or no) the next Yes/No question of the plug-in gets instead of asking. */
    public void answerNextDialog(boolean yes) {
        Messages.presetAnswer(yes ? Messages.YES : Messages.NO);
    }

    /** The IDE frame stops being the active window: focus is lost, then FrameStateListener.onFrameDeactivated. */
    public void frameDeactivated() {
        onEdt(() -> {
            if (frameActive) {
                frameActive = false;
                focusBeforeDeactivation = focusOwner;
                focus(null);
                System.out.println("frame: deactivated");
                app.getMessageBus().syncPublisher(FrameStateListener.TOPIC).onFrameDeactivated();
            }
            return null;
        });
    }

    /** The IDE frame becomes the active window: FrameStateListener.onFrameActivated, then focus returns. */
    public void frameActivated() {
        onEdt(() -> {
            if (!frameActive) {
                frameActive = true;
                System.out.println("frame: activated");
                app.getMessageBus().syncPublisher(FrameStateListener.TOPIC).onFrameActivated();
                focus(focusBeforeDeactivation);
            }
            return null;
        });
    }

    // ------------------------------------------------------------------ focus and AWT events

    /**
     * Moves keyboard focus as AWT would: FOCUS_LOST to the old owner, FOCUS_GAINED to the new one,
     * each passed to the IdeEventQueue dispatchers and then to the component's focus listeners; an
     * editor's content also tells the multicaster's focus listeners. A popup closes when focus leaves it.
     */
    void focus(@Nullable Component next) {
        Component previous = focusOwner;
        if (previous == next) {
            return;
        }
        // Focus moves only in the host's bookkeeping. AWT's KeyboardFocusManager is never told, so
        // Component.isFocusOwner and hasFocus stay false for every component.
        focusOwner = next;
        if (previous != null) {
            fire(new FocusEvent(previous, FocusEvent.FOCUS_LOST, false, next));
            if (previous instanceof EditorImpl.ContentComponent c) {
                editorFactory.multicaster().focusLost(c.getEditor());
            }
        }
        if (popup != null && (next == null || !SwingUtilities.isDescendingFrom(next, popup))) {
            closePopup();
        }
        if (next != null) {
            if (next instanceof EditorImpl.ContentComponent c && fileEditorsByPath.containsValue(c.getEditor()) && fileEditors.selected != c.getEditor()) {
                fileEditors.selected = c.getEditor();
                frame.showEditor(c.getEditor());
                updateActiveEditors();
            }
            fire(new FocusEvent(next, FocusEvent.FOCUS_GAINED, false, previous));
            if (next instanceof EditorImpl.ContentComponent c) {
                editorFactory.multicaster().focusGained(c.getEditor());
            }
        }
        System.out.println("focus: " + describe(next));
    }

    private String describe(Component c) {
        if (c == null) {
            return "none";
        }
        if (c instanceof EditorImpl.ContentComponent content) {
            return "editor " + content.getEditor().getFile().getName();
        }
        for (String id : toolWindows.ids()) {
            if (SwingUtilities.isDescendingFrom(c, toolWindows.find(id).getComponent())) {
                return "tool window " + id;
            }
        }
        return c.getClass().getSimpleName() + (popup != null && SwingUtilities.isDescendingFrom(c, popup) ? " in " + popup.getClass().getSimpleName() : "");
    }

    /** Passes an AWT event to the IdeEventQueue dispatchers and, unless one consumed it, to the source component's listeners. */
    public void fire(AWTEvent e) {
        if (eventQueue.dispatchToDispatchers(e)) {
            return;
        }
        // Only the source's own listeners are called. Swing key bindings (InputMap and ActionMap)
        // and the KeyboardFocusManager's dispatchers are skipped, and mouse events reach no
        // listener here.
        Component c = (Component) e.getSource();
        if (e instanceof FocusEvent f) {
            for (FocusListener l : c.getFocusListeners()) {
                if (f.getID() == FocusEvent.FOCUS_GAINED) {
                    l.focusGained(f);
                } else {
                    l.focusLost(f);
                }
            }
        } else if (e instanceof KeyEvent k) {
            for (KeyListener l : c.getKeyListeners()) {
                switch (k.getID()) {
                    case KeyEvent.KEY_PRESSED -> l.keyPressed(k);
                    case KeyEvent.KEY_RELEASED -> l.keyReleased(k);
                    default -> l.keyTyped(k);
                }
            }
        } else if (e instanceof ComponentEvent ce && !(e instanceof MouseEvent)) {
            for (ComponentListener l : c.getComponentListeners()) {
                switch (ce.getID()) {
                    case ComponentEvent.COMPONENT_RESIZED -> l.componentResized(ce);
                    case ComponentEvent.COMPONENT_MOVED -> l.componentMoved(ce);
                    case ComponentEvent.COMPONENT_SHOWN -> l.componentShown(ce);
                    default -> l.componentHidden(ce);
                }
            }
        }
    }

    // ------------------------------------------------------------------ threads

    /**
     * Waits until the Swing event thread has run what was posted to it, twice over with pauses
     * (longer than the plug-in's 70 ms merge of document changes), so its follow-up work lands.
     */
    public void settle() {
        for (int pause : new int[]{120, 30}) {
            onEdt(() -> null);
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        onEdt(() -> null);
        for (Extension e : extensions) {
            e.settled(this);
        }
    }

    /** Lets time pass (the plug-in's timers run), then settles. */
    public void waitMillis(long millis) throws InterruptedException {
        Thread.sleep(millis);
        settle();
    }

    /** Runs work on the Swing event thread and returns its result; exceptions are rethrown here. */
    public static <T> T onEdt(Callable<T> work) {
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return work.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(work.call());
                } catch (Exception e) {
                    failure.set(e);
                }
            });
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
        if (failure.get() instanceof RuntimeException re) {
            throw re;
        }
        if (failure.get() != null) {
            throw new IllegalStateException(failure.get());
        }
        return result.get();
    }

    private static void edt(Callable<?> work) {
        onEdt(work);
    }

    // ------------------------------------------------------------------ stand-in services

    /** The application: invokeLater posts to the Swing event thread, which is the IDE's dispatch thread. */
    private static final class App extends MockApplication {
        App(Disposable parent) {
            super(parent);
        }

        @Override
        public boolean isDispatchThread() {
            return SwingUtilities.isEventDispatchThread();
        }

        @Override
        public void invokeLater(@NotNull Runnable runnable) {
            post(runnable, null);
        }

        @Override
        public void invokeLater(@NotNull Runnable runnable, @NotNull Condition<?> expired) {
            post(runnable, expired);
        }

        /**
         * The modality state is ignored: the runnable runs on the next pass of the Swing event
         * thread. The IDE would hold it until that modality is current.
         */
        @Override
        public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state) {
            post(runnable, null);
        }

        @Override
        public void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state, @NotNull Condition<?> expired) {
            post(runnable, expired);
        }

        @Override
        public void invokeAndWait(@NotNull Runnable runnable) {
            onEdt(() -> {
                runnable.run();
                return null;
            });
        }

        @Override
        public void invokeAndWait(@NotNull Runnable runnable, @NotNull ModalityState state) {
            // The modality state is ignored here too.
            invokeAndWait(runnable);
        }

        @SuppressWarnings("unchecked")
        private static void post(Runnable runnable, Condition<?> expired) {
            SwingUtilities.invokeLater(() -> {
                if (expired != null && ((Condition<Object>) expired).value(null)) {
                    return;
                }
                try {
                    runnable.run();
                } catch (Throwable t) {
                    System.err.println("log: ERROR invokeLater: " + t);
                }
            });
        }
    }

    /** DataManager: the project, and the editor whose content component holds the component. */
    private final class Data extends DataManager {
        @Override
        public @NotNull DataContext getDataContext(@Nullable Component component) {
            EditorImpl editor = null;
            // The walk does not stop at the first content component, so the outermost one wins;
            // the IDE's data context asks the nearest provider first. Every data key other than
            // PROJECT and EDITOR gives null.
            for (Component c = component; c != null; c = c.getParent()) {
                if (c instanceof EditorImpl.ContentComponent content) {
                    editor = content.getEditor();
                }
            }
            EditorImpl found = editor;
            Project p = project;
            return dataId -> CommonDataKeys.PROJECT.is(dataId) ? p : CommonDataKeys.EDITOR.is(dataId) ? found : null;
        }
    }

    /** IdeFocusManager: the host's focus owner. */
    private final class Focus extends IdeFocusManager {
        @Override
        public @Nullable Component getFocusOwner() {
            return focusOwner;
        }
    }
}
