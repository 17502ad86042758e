/* Stand-in IDE host: keeps every line printed on System.out (by the host, the stubs and the plug-in) so the driver and tests can read the effects. */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * System.out while the host runs: each complete line still goes to the System.out it replaced
 * and is also recorded. {@link #await} waits for a line, since the plug-in prints from its own
 * threads too.
 */
public final class Out extends PrintStream {
    private static Out installed;
    private final Lines lines;

    private Out(Lines lines) {
        super(lines, true, StandardCharsets.UTF_8);
        this.lines = lines;
    }

    /** Puts the recorder in place of System.out (once per JVM) and returns it. */
    public static synchronized Out install() {
        if (installed == null) {
            installed = new Out(new Lines(System.out));
            System.setOut(installed);
        }
        return installed;
    }

    /** The lines recorded since the last {@link #clear}. */
    public List<String> lines() {
        synchronized (lines) {
            return new ArrayList<>(lines.list);
        }
    }

    public void clear() {
        synchronized (lines) {
            lines.list.clear();
        }
    }

    /** The first recorded line (since the last clear) in which regex is found, waiting up to millis for it; null if none came. */
    public String await(String regex, long millis) {
        Pattern pattern = Pattern.compile(regex);
        long end = System.currentTimeMillis() + millis;
        synchronized (lines) {
            while (true) {
                for (String line : lines.list) {
                    if (pattern.matcher(line).find()) {
                        return line;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                try {
                    lines.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
    }

    private static final class Lines extends OutputStream {
        private final PrintStream real;
        private final List<String> list = new ArrayList<>();
        private final ByteArrayOutputStream current = new ByteArrayOutputStream();

        Lines(PrintStream real) {
            this.real = real;
        }

        @Override
        public synchronized void write(int b) {
            // Only bytes ended by '\n' reach the real stream; a partial last line is never
            // recorded or printed, even on flush, unlike a plain PrintStream.
            if (b == '\n') {
                String line = current.toString(StandardCharsets.UTF_8).replace("\r", "");
                list.add(line);
                current.reset();
                notifyAll();
                real.println(line);
            } else {
                current.write(b);
            }
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            for (int i = off; i < off + len; i++) {
                write(b[i]);
            }
        }

        @Override
        public void flush() {
            real.flush();
        }
    }
}
