/*
 * Reaches the IdeaVim plugin through reflection, with no IdeaVim class referenced directly, and
 * translates its per-editor mode into this plugin's EditorMode and caret styling. The static
 * initializer resolves the plugin, its enabled check, the CommandState accessors and three Mode
 * constants once; every later call reads those cached fields. When the plugin is absent or any
 * lookup throws, the remaining fields stay null, and the query methods then answer false or CLOSE
 * instead of throwing.
 */
package com.lordefen.smartinputintellij.util;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.CaretVisualAttributes.Shape;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.PluginId;
import com.lordefen.smartinputintellij.constant.EditorMode;
import com.lordefen.smartinputintellij.startup.AutoSwitchManager;

import java.lang.reflect.Method;
import java.util.Objects;

public class IdeaVimBridge {
    private static final Logger logger = Logger.getInstance(IdeaVimBridge.class);

    private static IdeaPluginDescriptor ideaVimPlugin = null;

    private static Method isEnabledMethod = null;
    private static Method getInstanceMethod = null;
    private static Method getModeMethod = null;

    private static Object insertMode = null;
    private static Object replaceMode = null;
    private static Object cmdLineMode = null;

    static {
        try {
            ideaVimPlugin = PluginManagerCore.getPlugin(PluginId.getId("IdeaVIM"));
            // Classes are loaded through IdeaVim's own plugin class loader, and the lookups run in
            // order, so a failure part-way leaves the later fields null.
            if (ideaVimPlugin != null && ideaVimPlugin.getPluginClassLoader() != null) {
                isEnabledMethod = ideaVimPlugin.getPluginClassLoader()
                                               .loadClass("com.maddyhome.idea.vim.VimPlugin")
                                               .getDeclaredMethod("isEnabled");
                Class<?> commandStateClass = ideaVimPlugin.getPluginClassLoader()
                                                          .loadClass("com.maddyhome.idea.vim.command.CommandState");
                getInstanceMethod = commandStateClass.getDeclaredMethod("getInstance", Editor.class);
                getModeMethod = commandStateClass.getDeclaredMethod("getMode");

                insertMode = ideaVimPlugin.getPluginClassLoader()
                                          .loadClass("com.maddyhome.idea.vim.command.CommandState$Mode")
                                          .getDeclaredField("INSERT").get(null);
                replaceMode = ideaVimPlugin.getPluginClassLoader()
                                           .loadClass("com.maddyhome.idea.vim.command.CommandState$Mode")
                                           .getDeclaredField("REPLACE").get(null);
                cmdLineMode = ideaVimPlugin.getPluginClassLoader()
                                           .loadClass("com.maddyhome.idea.vim.command.CommandState$Mode")
                                           .getDeclaredField("CMD_LINE").get(null);
            }
        } catch (Throwable e) {
            // Throwable is caught so that a missing or changed IdeaVim API, including linkage
            // errors, never fails loading this class; the failure is only buffered for upload.
            LogBuffer.addLog("IdeaVimPluginClassLoadFailed:" + ThrowableFormatter.stackTraceToString(e));
        }
    }

    public static boolean isVimEnabled() {
        // The mode constants are not checked here; only the plugin and the three methods must have
        // resolved.
        if (ideaVimPlugin == null ||
            isEnabledMethod == null ||
            getInstanceMethod == null ||
            getModeMethod == null) {
            return false;
        }
        try {
            return (Boolean) isEnabledMethod.invoke(null);
        } catch (Throwable e) {
            LogBuffer.addLog("vimPluginIsEnabledMethodInvokeFailed:" + ThrowableFormatter.stackTraceToString(e));
            return false;
        }
    }

    public static EditorMode getVimMode(Editor editor) {
        if (ideaVimPlugin == null ||
            editor == null ||
            isEnabledMethod == null ||
            getInstanceMethod == null ||
            getModeMethod == null) {
            return EditorMode.CLOSE;
        }
        try {
            // A plugin that is installed but switched off reports CLOSE, the same as no plugin.
            if (!(Boolean) isEnabledMethod.invoke(null)) {
                return EditorMode.CLOSE;
            }
            Object commandState = getInstanceMethod.invoke(null, editor);
            Object mode = getModeMethod.invoke(commandState);
            // INSERT and REPLACE both map to INSERT, CMD_LINE maps to CMD_LINE, and any other
            // IdeaVim mode falls to NORMAL.
            if (Objects.equals(mode, insertMode) || Objects.equals(mode, replaceMode)) {
                return EditorMode.INSERT;
            } else if (Objects.equals(mode, cmdLineMode)) {
                return EditorMode.CMD_LINE;
            } else {
                return EditorMode.NORMAL;
            }

        } catch (Throwable e) {
            LogBuffer.addLog("vimPluginIsEnabledMethodInvokeFailed:" + ThrowableFormatter.stackTraceToString(e));
            return EditorMode.CLOSE;
        }
    }

    public static Shape getCaretShape(EditorMode mode) {
        // NORMAL gets a block caret, INSERT gets a bar unless automatic switching is disabled, and
        // everything else, including CLOSE and null, gets the editor default.
        if (EditorMode.NORMAL.equals(mode)) {
            return Shape.BLOCK;
        } else if (EditorMode.INSERT.equals(mode)) {
            return AutoSwitchManager.isAutoSwitchDisabled() ? Shape.DEFAULT : Shape.BAR;
        } else {
            return Shape.DEFAULT;
        }
    }

    public static float getCaretHeightRatio(EditorMode mode) {
        // Uses the same mode split as getCaretShape: 0 for NORMAL, 0.25 for INSERT, and 1
        // otherwise, including null.
        if (EditorMode.NORMAL.equals(mode)) {
            return 0f;
        } else if (EditorMode.INSERT.equals(mode)) {
            return 0.25f;
        } else {
            return 1f;
        }
    }
}
