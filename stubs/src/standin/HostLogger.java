/* Stand-in IDE host: the IDE log. Warnings and errors of the platform and the plug-in go to standard error as one line each. */
package standin;

import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Logger factory: debug and info are dropped, and messages cut to their first line (and 300 characters), unless -Dstandin.log=all (which also prints stack traces). */
final class HostLogger extends Logger {
    private static final boolean ALL = "all".equals(System.getProperty("standin.log"));
    private final String category;

    private HostLogger(String category) {
        this.category = category.substring(category.lastIndexOf('.') + 1);
    }

    static void install() {
        Logger.setFactory(HostLogger::new);
    }

    @Override
    public boolean isDebugEnabled() {
        return ALL;
    }

    @Override
    public void debug(String message, @Nullable Throwable t) {
        if (ALL) {
            print("DEBUG", message, t);
        }
    }

    @Override
    public void info(String message, @Nullable Throwable t) {
        if (ALL) {
            print("INFO", message, t);
        }
    }

    @Override
    public void warn(String message, @Nullable Throwable t) {
        print("WARN", message, t);
    }

    @Override
    public void error(String message, @Nullable Throwable t, String @NotNull ... details) {
        // The details are dropped here, while the IDE's own log appends them to the message of the
        // error.
        print("ERROR", message, t);
    }

    private void print(String level, String message, Throwable t) {
        String text = String.valueOf(message).strip();
        if (!ALL && text.contains("\n")) {
            text = text.substring(0, text.indexOf('\n')).strip() + " ...";
        }
        if (!ALL && text.length() > 300) {
            text = text.substring(0, 300) + " ...";
        }
        System.err.println("log: " + level + " " + category + ": " + text + (t == null ? "" : " (" + t + ")"));
        if (t != null && ALL) {
            t.printStackTrace();
        }
    }
}
