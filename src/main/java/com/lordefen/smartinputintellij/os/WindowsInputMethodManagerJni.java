/*
 * Loads a native Windows library and exposes its input-method, caps-lock and input functions
 * through JNI, with thin Java wrappers for switching and querying the language. loadAllDllLibrary
 * must run before any native method: it loads a support library, then removes old copies of the
 * main DLL, extracts a fresh one from the plugin resources into a directory on java.library.path
 * and loads it. The wrappers turn the configured Chinese input source name into a number through
 * the static map the constructor fills, and turn the native language flag back into a
 * LanguageType.
 */
package com.lordefen.smartinputintellij.os;

import com.intellij.openapi.diagnostic.Logger;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.KeyValuePair;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * windows 输入法管理类
 */
public class WindowsInputMethodManagerJni {
    
    private static final Logger LOG = Logger.getInstance(WindowsInputMethodManagerJni.class);
    
    
    /**
     * Used as both the map key and the display value of the first seeded entry.
     */
    public static final String DEFAULT_INPUT_SOURCE = "微软拼音";
    
    private static final String LIB_NAME = "windows_input_method_manager";
    
    private static final String LIB_NAME_SUFFIX = ".dll";
    
    /**
     * 获取系统输入法
     */
    public static final Map<String, KeyValuePair> SYSTEM_INPUT_SOURCE_MAP = new HashMap<>();
    
    public static final WindowsInputMethodManagerJni INSTANCE = new WindowsInputMethodManagerJni();
    
    /**
     * Seeds the shared map with fixed entries keyed by name: the default source gets "2" and the
     * three others all get "6", so those three produce the same native arguments. INSTANCE is
     * created once during class initialization, so these four entries are present before any
     * method runs.
     */
    private WindowsInputMethodManagerJni() {
        SYSTEM_INPUT_SOURCE_MAP.put(DEFAULT_INPUT_SOURCE, new KeyValuePair("2", DEFAULT_INPUT_SOURCE));
        SYSTEM_INPUT_SOURCE_MAP.put("QQ拼音", new KeyValuePair("6", "QQ拼音"));
        SYSTEM_INPUT_SOURCE_MAP.put("搜狗拼音", new KeyValuePair("6", "搜狗拼音"));
        SYSTEM_INPUT_SOURCE_MAP.put("其他输入法", new KeyValuePair("6", "其他输入法"));
    }
    
    /**
     * Loads the libcrypto library first and the input-method library second; synchronized so two
     * concurrent calls do not extract and load at the same time.
     */
    public synchronized void loadAllDllLibrary(Class<?> clazz) {
        loadDllLibrary(clazz, "libcrypto-1_1-x64");
        loadImmDllLibrary(clazz);
    }
    
    private void loadDllLibrary(Class<?> clazz, String name) {
        try {
            // Tries the name on java.library.path as it is; the bundled copy is written out only
            // when this throws.
            System.loadLibrary(name);
            return;
        } catch (Throwable e) {
            String libraryPath = System.getProperty("java.library.path");
            // An empty or missing path throws from inside this catch, so the exception leaves
            // loadAllDllLibrary and the second library is not loaded.
            if (libraryPath == null || libraryPath.length() == 0) {
                throw new RuntimeException("java.library.path is null");
            }
            StringTokenizer parser = new StringTokenizer(libraryPath, System.getProperty("path.separator"));
            ArrayList<String> msg = new ArrayList<>();
            String token;
            int loopCount = 0;
            // Tries each path directory in turn, copying windows/<name>.dll from the resources
            // into it and loading again, and returns on the first success; the counter ends the
            // loop after the eleventh failed directory, and running out of directories is only
            // logged.
            while (parser.hasMoreElements()) {
                token = parser.nextToken();
                try {
                    URL resource = clazz.getClassLoader().getResource("windows/" + name + ".dll");
                    assert resource != null;
                    InputStream in = resource.openStream();
                    File ioFile = new File(new File(token), name + ".dll");
                    FileOutputStream out = new FileOutputStream(ioFile);
                    byte[] buffer = new byte[8192];
                    int len;
                    len = in.read(buffer);
                    while (len != -1) {
                        out.write(buffer, 0, len);
                        len = in.read(buffer);
                    }
                    out.close();
                    System.loadLibrary(name);
                    return;
                } catch (Throwable e1) {
                    LOG.warn("oo0o0oo0o0o, ", e1);
                    if (++loopCount > 10) { break; }
                }
            }
            LogBuffer.addLog(String.format("loadDllLibraryFinalFailed:%s, Msg:%s", name, String.join("\n", msg)));
        }
    }
    
    
    private void loadImmDllLibrary(Class<?> clazz) {
        String immFilePath = System.getProperty("java.library.path");
        if (immFilePath == null || immFilePath.length() == 0) {
            throw new RuntimeException("java.library.path is null");
        }
        // Old copies are deleted from every path directory, and missing directories created,
        // before the fresh copy is written.
        deleteExistLibrary(immFilePath);
        StringTokenizer parser = new StringTokenizer(immFilePath, System.getProperty("path.separator"));
        ArrayList<String> msg2 = new ArrayList<>();
        int loopCount = 0;
        String token;
        // Same per-directory copy-and-load loop as loadDllLibrary, but with no initial load
        // attempt, so the DLL is always extracted fresh; it stops at the first directory where
        // writing and loading succeed.
        while (parser.hasMoreElements()) {
            token = parser.nextToken();
            try {
                URL resource = clazz.getClassLoader().getResource("windows/" + LIB_NAME + LIB_NAME_SUFFIX);
                assert resource != null;
                InputStream in = resource.openStream();
                File ioFile = new File(new File(token), LIB_NAME + LIB_NAME_SUFFIX);
                FileOutputStream out = new FileOutputStream(ioFile);
                byte[] buffer = new byte[8192];
                int len;
                len = in.read(buffer);
                while (len != -1) {
                    out.write(buffer, 0, len);
                    len = in.read(buffer);
                }
                out.close();
                System.loadLibrary(LIB_NAME);
                // 加载完成之后就获取Uuid
                this.getUuid();
                return;
            } catch (Throwable e2) {
                LOG.warn("oo0o00o0oo0o0o, ", e2);
                if (++loopCount > 10) { break; }
            }
        }
        LogBuffer.addLog("loadImmDllLibraryFailed, " + String.join("\n", msg2));
    }
    
    private void deleteExistLibrary(String libraryPath) {
        StringTokenizer parser = new StringTokenizer(libraryPath, System.getProperty("path.separator"));
        while (parser.hasMoreElements()) {
            String path = parser.nextToken();
            try {
                File ioFile = new File(path);
                if (!ioFile.exists()) {
                    // Creating a missing directory lets the later FileOutputStream write the DLL
                    // into it.
                    ioFile.mkdirs();
                } else {
                    // The extracted library's file name, as loadImmDllLibrary writes it.
                    File ioFile2 = new File(new File(path), LIB_NAME + LIB_NAME_SUFFIX);
                    if (!ioFile2.exists()) {
                        continue;
                    }
                    ioFile2.delete();
                }
            } catch (Throwable e) {
                LogBuffer.addLog("deleteExistLibrary exception, path:" + path + ThrowableFormatter.stackTraceToString(e));
            }
        }
    }
    
    public native String swapShortSecretCode(String secretCode);
    
    /**
     * 1. 获取机器的uuid
     */
    public native String getUuid();
    
    /**
     * 2. GetCapsLockState
     */
    public native String getCapsLockState(String data);
    
    /**
     * SetCapsLockState(1|0)
     */
    public native void setCapsLockState(String capsLock, String jsonData);
    
    /**
     * 调用本地库进行输入
     */
    public native void systemInput(String s, String jsonData);
    
    /**
     * 调用本地库切换系统输入法
     *
     * @param inputSource 输入法编号
     * @param flag        目标语言的windows标识
     */
    private native void changeLanguage(int inputSource, int flag, String jsonData);
    
    /**
     * 调用本地库获取当前使用输入法
     *
     * @param inputSource 输入法编号
     */
    private native int getCurrentLanguage(int inputSource, String jsonData);
    
    public void changeLanguage(LanguageType languageType, String jsonData) {
        // Looks up the configured Chinese source's entry whatever the target language, while the
        // target itself travels as languageType.getWindowsFlag(); with the default source, 2 is
        // passed as the input source. The native call is synchronous, so timeCost covers the whole
        // switch, unlike the macOS launch.
        KeyValuePair keyValuePair = SYSTEM_INPUT_SOURCE_MAP.get(BaseConfigState.baseConfigState().getChineseInputSourceName());
        long start = System.currentTimeMillis();
        changeLanguage(Integer.parseInt(keyValuePair.getKey()), languageType.getWindowsFlag(), jsonData);
        long timeCost = System.currentTimeMillis() - start;
        if (timeCost > 10) {
            LogBuffer.addLog("changeLanguageTimeCost:" + timeCost);
        }
    }
    
    public LanguageType getCurrentLanguageFromOs(String jsonData) {
        int inputSource = Integer.parseInt(SYSTEM_INPUT_SOURCE_MAP.get(BaseConfigState.baseConfigState().getChineseInputSourceName()).getKey());
        // Passes the source number minus one, so "2" becomes 1 and "6" becomes 5. Only a returned
        // value equal to ENGLISH's Windows flag gives ENGLISH; any other value gives CHINESE.
        int currentLanguage = getCurrentLanguage((inputSource - 1), jsonData);
        if (currentLanguage == LanguageType.ENGLISH.getWindowsFlag()) {
            return LanguageType.ENGLISH;
        } else {
            return LanguageType.CHINESE;
        }
    }
    
}
