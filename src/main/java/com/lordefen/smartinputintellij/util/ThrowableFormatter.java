/*
 * Renders a throwable's full stack trace, including its causes, into a string by printing it into
 * an in-memory buffer, decoded with the platform default charset.
 */
package com.lordefen.smartinputintellij.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class ThrowableFormatter {
    public static String stackTraceToString(Throwable e) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(os);
        e.printStackTrace(ps);

        try {
            ps.close();
            os.close();
        } catch (IOException closeException) {
            closeException.printStackTrace();
        }
        return os.toString();
    }
}
