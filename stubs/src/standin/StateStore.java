/* Stand-in IDE host: the IDE's settings store. Keeps each @State component in the XML file its @Storage names, written and read with the platform's XmlSerializer. */
package standin;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.SkipDefaultsSerializationFilter;
import com.intellij.util.xmlb.XmlSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Application components are stored under {@code <config>/options/}, project components under
 * {@code <project>/.idea/} ({@code $PRODUCT_WORKSPACE_FILE$} is workspace.xml). Files have the IDE's
 * shape: {@code <application>} or {@code <project version="4">} holding one {@code <component name=...>}
 * per state. Loading calls loadState (noStateLoaded when the file has no entry); saving serializes
 * getState() without default values.
 */
final class StateStore {
    private final Path appDir;
    private Path projectDir;
    /** Components created so far, with whether each is a project one, in creation order. */
    private final Map<PersistentStateComponent<?>, Boolean> components = new LinkedHashMap<>();

    StateStore(Path configDir) {
        this.appDir = configDir.resolve("options");
    }

    synchronized void setProjectDir(Path project) {
        this.projectDir = project.resolve(".idea");
    }

    /** Loads the stored state of a newly created component; returns a short note for the log line, or null if it has no @State. */
    synchronized @Nullable String load(Object component, boolean project) {
        if (!(component instanceof PersistentStateComponent<?> psc)) {
            return null;
        }
        State state = component.getClass().getAnnotation(State.class);
        if (state == null) {
            return null;
        }
        components.put(psc, project);
        Path file = file(state, project);
        Element element = read(file, state.name());
        if (element == null) {
            psc.noStateLoaded();
            return "no " + file.getFileName();
        }
        loadInto(psc, element);
        return "loaded " + file.getFileName();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void loadInto(PersistentStateComponent psc, Element element) {
        Class<?> stateClass = stateClass(psc.getClass());
        Object value = stateClass == Element.class ? element : XmlSerializer.deserialize(element, stateClass);
        psc.loadState(value);
    }

    /** Writes every created component (of the project too, when withProject) to its file; returns how many. */
    synchronized int save(boolean withProject) {
        int count = 0;
        for (Map.Entry<PersistentStateComponent<?>, Boolean> entry : components.entrySet()) {
            if (entry.getValue() && !withProject) {
                continue;
            }
            PersistentStateComponent<?> psc = entry.getKey();
            State state = psc.getClass().getAnnotation(State.class);
            Object value = psc.getState();
            Element element = value == null ? null
                    : value instanceof Element e ? e.clone() : XmlSerializer.serialize(value, new SkipDefaultsSerializationFilter());
            write(file(state, entry.getValue()), state.name(), element, entry.getValue());
            count++;
        }
        return count;
    }

    /** Forgets the project components (the project closed). */
    synchronized void forgetProject() {
        components.values().removeIf(project -> project);
    }

    /** Loads every created component again from its file (as a restart would), or from defaults when defaults is true. */
    synchronized void reload(boolean defaults) {
        for (Map.Entry<PersistentStateComponent<?>, Boolean> entry : components.entrySet()) {
            PersistentStateComponent<?> psc = entry.getKey();
            State state = psc.getClass().getAnnotation(State.class);
            Element element = defaults ? null : read(file(state, entry.getValue()), state.name());
            loadInto(psc, element != null ? element : new Element("component"));
        }
    }

    Path file(State state, boolean project) {
        Storage[] storages = state.storages();
        String name = storages.length == 0 ? "other.xml" : storages[0].value();
        if (name.isEmpty() && storages.length > 0) {
            name = storages[0].file();
        }
        name = name.replace("$PRODUCT_WORKSPACE_FILE$", "workspace.xml").replace("$WORKSPACE_FILE$", "workspace.xml")
                .replace("$APP_CONFIG$/", "").replace("$PROJECT_CONFIG_DIR$/", "");
        return (project ? projectDir : appDir).resolve(name);
    }

    Path appFile(String name) {
        return appDir.resolve(name);
    }

    /** The {@code <component name=...>} element stored in file, or null. */
    static @Nullable Element read(Path file, String name) {
        Element root = readRoot(file);
        if (root == null) {
            return null;
        }
        for (Element child : root.getChildren("component")) {
            if (name.equals(child.getAttributeValue("name"))) {
                return child;
            }
        }
        return null;
    }

    private static Element readRoot(Path file) {
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return new SAXBuilder().build(file.toFile()).getRootElement().detach();
        } catch (Exception e) {
            System.err.println("log: WARN StateStore: cannot read " + file + " (" + e + ")");
            return null;
        }
    }

    /** Replaces (or, for a null or empty state, removes) the component entry in file, keeping the other entries. */
    static void write(Path file, String name, @Nullable Element state, boolean project) {
        Element root = readRoot(file);
        if (root == null) {
            root = new Element(project ? "project" : "application");
            if (project) {
                root.setAttribute("version", "4");
            }
        }
        List<Element> keep = new ArrayList<>();
        for (Element child : root.getChildren("component")) {
            if (!name.equals(child.getAttributeValue("name"))) {
                keep.add(child.clone());
            }
        }
        root.removeContent();
        keep.forEach(root::addContent);
        if (state != null && (!state.getChildren().isEmpty() || !state.getAttributes().isEmpty())) {
            Element component = new Element("component").setAttribute("name", name);
            state.getAttributes().forEach(a -> component.setAttribute(a.clone()));
            state.getChildren().forEach(c -> component.addContent(c.clone()));
            root.addContent(component);
        }
        try {
            Files.createDirectories(file.getParent());
            if (root.getChildren().isEmpty()) {
                Files.deleteIfExists(file);
            } else {
                Files.writeString(file, new XMLOutputter(Format.getPrettyFormat()).outputString(new Document(root)));
            }
        } catch (Exception e) {
            System.err.println("log: WARN StateStore: cannot write " + file + " (" + e + ")");
        }
    }

    /** The T of PersistentStateComponent<T> that cls implements. */
    private static Class<?> stateClass(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType p && p.getRawType() == PersistentStateComponent.class) {
                    Type arg = p.getActualTypeArguments()[0];
                    return arg instanceof Class<?> k ? k : (Class<?>) ((ParameterizedType) arg).getRawType();
                }
            }
        }
        throw new IllegalStateException("no state type for " + cls);
    }

    /** PropertiesComponent: string values by key, stored like the IDE in options/other.xml as {@code <property name value>}. */
    static final class Properties extends PropertiesComponent {
        private static final String NAME = "PropertiesComponent";
        private final Map<String, String> values = new LinkedHashMap<>();
        private final Path file;

        Properties(Path file) {
            this.file = file;
            Element element = read(file, NAME);
            if (element != null) {
                for (Element p : element.getChildren("property")) {
                    values.put(p.getAttributeValue("name"), p.getAttributeValue("value"));
                }
            }
        }

        /**
         * The values reach options/other.xml only through this call, and the constructor reads
         * that file once, so keys changed on disk later are not seen until a new instance is made.
         */
        synchronized void save() {
            Element element = new Element("component");
            values.forEach((k, v) -> element.addContent(new Element("property").setAttribute("name", k).setAttribute("value", v)));
            write(file, NAME, element, false);
        }

        synchronized void clear() {
            values.clear();
        }

        @Override
        public synchronized void unsetValue(@NotNull String name) {
            values.remove(name);
        }

        @Override
        public synchronized boolean isValueSet(@NotNull String name) {
            return values.containsKey(name);
        }

        @Override
        public synchronized @Nullable String getValue(@NotNull String name) {
            return values.get(name);
        }

        @Override
        public synchronized void setValue(@NotNull String name, @Nullable String value) {
            if (value == null) {
                values.remove(name);
            } else {
                values.put(name, value);
            }
        }

        @Override
        public void setValue(@NotNull String name, @Nullable String value, @Nullable String defaultValue) {
            setValue(name, value == null || value.equals(defaultValue) ? null : value);
        }

        @Override
        public void setValue(@NotNull String name, float value, float defaultValue) {
            setValue(name, value == defaultValue ? null : String.valueOf(value));
        }

        @Override
        public void setValue(@NotNull String name, int value, int defaultValue) {
            setValue(name, value == defaultValue ? null : String.valueOf(value));
        }

        @Override
        public void setValue(@NotNull String name, boolean value, boolean defaultValue) {
            setValue(name, value == defaultValue ? null : String.valueOf(value));
        }

        @Override
        public String @Nullable [] getValues(@NotNull String name) {
            List<String> list = getList(name);
            return list == null ? null : list.toArray(new String[0]);
        }

        @Override
        public void setValues(@NotNull String name, String @Nullable [] values) {
            setList(name, values == null ? null : List.of(values));
        }

        @Override
        public @Nullable List<String> getList(@NotNull String name) {
            String value = getValue(name);
            return value == null ? null : List.of(value.split("\n"));
        }

        @Override
        public void setList(@NotNull String name, @Nullable java.util.Collection<String> values) {
            setValue(name, values == null || values.isEmpty() ? null : String.join("\n", values));
        }

        @Override
        public boolean updateValue(@NotNull String name, boolean newValue) {
            boolean old = Boolean.parseBoolean(getValue(name));
            setValue(name, String.valueOf(newValue));
            return old != newValue;
        }
    }
}
