/*
 * When the IDE main frame is created, this sets up the OS input-language proxy and then registers
 * the event dispatchers. Any failure is logged to LogBuffer instead of being thrown.
 */
package com.lordefen.smartinputintellij.listener;

import com.intellij.ide.AppLifecycleListener;
import com.lordefen.smartinputintellij.event.EventDispatcherRegister;
import com.lordefen.smartinputintellij.os.OsLanguageManagerProxy;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * APP监听
 */
public class AppFrameListener implements AppLifecycleListener {
    @Override
    public void appFrameCreated(final @NotNull List<@NotNull String> commandLineArgs) {
        try {
            // The proxy is initialized before the dispatchers are registered, and it receives this
            // listener's class. A throwable from either step is caught below rather than passed on
            // to the IDE.
            OsLanguageManagerProxy.initialize(this.getClass());
            EventDispatcherRegister.register();
        } catch (Throwable e) {
            LogBuffer.addLog("appFrameCreated exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }
}
