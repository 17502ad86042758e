/*
 * Drives a helper executable on macOS that is copied from the plugin's resources into the user's
 * Library folder and then run as a separate process for every query and action. createMismCommand
 * has to run before any other call, because every command string starts with that file's path.
 * loadInputSources fills the shared static map of input sources and the shortcut modifier list,
 * and changeLanguage later looks up the configured Chinese or English name in that map to build
 * the select command. Queries go through execCommand, which waits for the process and returns its
 * trimmed output, while the select and caps-lock setter only launch the process and return.
 */
package com.lordefen.smartinputintellij.os;

import com.alibaba.fastjson.JSON;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.lordefen.smartinputintellij.service.NotifyService;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.constant.InputMethod;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.KeyValuePair;
import com.lordefen.smartinputintellij.util.ConfigMapCodec;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class MacInputSourceCommand {
    
    private static final Logger LOG = Logger.getInstance(MacInputSourceCommand.class);
    
    /**
     * Single shared instance; the private constructor keeps other code from creating more.
     */
    public static final MacInputSourceCommand INSTANCE = new MacInputSourceCommand();
    
    /**
     * 获取的系统输入法
     */
    public static final Map<String, KeyValuePair> SYSTEM_INPUT_SOURCE_MAP = new HashMap<>();
    
    /**
     * 输入法切换快捷键
     */
    public static final List<Integer> SYSTEM_INPUT_FLAGS = new ArrayList<>();
    
    /**
     * Where the helper is written and run from; each command constant below is this path plus an
     * option, and most end with a space so a license or other argument can be appended directly.
     */
    public static final String MISM_PATH = System.getProperty("user.home") + "/Library/mism";
    
    public static final String LIST_COMMAND = MISM_PATH + " --list ";
    
    public static final String UUID_COMMAND = MISM_PATH + " --uuid";
    
    public static final String CURRENT_COMMAND = MISM_PATH + " --current ";
    
    public static final String CAPS_LOCK_STATE_COMMAND = MISM_PATH + " --getCapsLockState ";
    
    public static final String HID_LED_STATE_COMMAND = MISM_PATH + " --getHidLedState ";
    
    public static final String SET_CAPS_LOCK_STATE_COMMAND = MISM_PATH + " --setCapsLockState ";
    
    public static final String SHORTCUT_COMMAND = MISM_PATH + " --shortcut ";
    
    public static final String INPUT_COMMAND = MISM_PATH + " --input ";
    
    public static final String LICENSE_COMMAND = MISM_PATH + " --license ";
    
    private static final String MISM_RESOURCE_NAME = "mac/mism";
    
    private static final String MISM_OLD_RESOURCE_NAME = "mac/mism-old";
    
    private MacInputSourceCommand() {
    }
    
    /**
     * Passes the license as the only argument and returns the helper's trimmed output, or "Time
     * out" if it runs longer than two seconds.
     */
    public String runLicenseCommand(String license) {
        return execCommand(LICENSE_COMMAND + license);
    }
    
    public void changeLanguage(LanguageType currentLanguageType, String license) {
        try {
            KeyValuePair keyValuePair;
            // CHINESE selects the configured Chinese name and any other language type selects the
            // English name; the name is resolved through the map that loadInputSources filled, so
            // a missing entry is logged together with the whole map and the switch is skipped.
            if (LanguageType.CHINESE.equals(currentLanguageType)) {
                keyValuePair =
                        SYSTEM_INPUT_SOURCE_MAP.get(BaseConfigState.baseConfigState().getChineseInputSourceName());
            } else {
                keyValuePair = SYSTEM_INPUT_SOURCE_MAP.get(BaseConfigState.baseConfigState().getEnglishInputSourceName());
            }
            if (keyValuePair == null) {
                LogBuffer.addLog("[MacInputSourceCommand] changeLanguageInputSourceNull"
                        + ", currentLanguageType:" + currentLanguageType.getName()
                        + ", SYSTEM_INPUT_SOURCE_MAP:" + JSON.toJSONString(SYSTEM_INPUT_SOURCE_MAP)
                        + ", chineseInputSourceName:" + BaseConfigState.baseConfigState().getChineseInputSourceName()
                        + ", englishInputSourceName:" + BaseConfigState.baseConfigState().getEnglishInputSourceName());
                return;
            }
            String selectCommand = buildSelectCommand(keyValuePair, license);
            long start = System.currentTimeMillis();
            // The process is started but not waited on, so timeCost covers only the launch, and
            // the helper's output and exit status are never read here.
            Runtime.getRuntime().exec(MISM_PATH + selectCommand);
            long timeCost = System.currentTimeMillis() - start;
            if (timeCost > 10) {
                LogBuffer.addLog("changeLanguageTimeCost:" + timeCost);
            }
        } catch (IOException e) {
            // Only a failure to start the process lands here; it is rethrown unchecked, and
            // OsLanguageManagerProxy.changeLanguage catches it.
            throw new RuntimeException(e);
        }
    }
    
    public String buildSelectCommand(KeyValuePair keyValuePair, String license) {
        // Produces " --select <license> <key> <delay>" with a leading space so it can follow
        // MISM_PATH directly; a null license is replaced by the fixed fallback string, and the
        // delay comes from the remote config.
        return " --select " + Optional.ofNullable(license).orElse("GJDKEMJEGE") + " " + keyValuePair.getKey() + " "
                + RemoteConfigState.remoteConfigState().config.getInputSourceManagerKeyDelay();
    }
    
    private String execCommand(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            // The result is "Time out" only when the process is still running at the two-second
            // deadline; that process is then stopped.
            // Callers compare the returned text against expected values, so a timeout reads as a
            // normal non-matching answer.
            boolean execStatus = process.waitFor(2000L, TimeUnit.MILLISECONDS);
            if (!execStatus) {
                process.destroy();
                return "Time out";
            }
            // Output is read only after the process has finished; stdout is collected in 1024-byte
            // chunks decoded as UTF-8.
            InputStream inputStream = process.getInputStream();
            byte[] bytes = new byte[1024];
            StringBuilder stringBuilder = new StringBuilder();
            int len;
            // 读取命令执行的结果
            while ((len = inputStream.read(bytes)) != -1) {
                stringBuilder.append(new String(bytes, 0, len, StandardCharsets.UTF_8));
            }
            // 取error流
            if ("".equals(stringBuilder.toString())) {
                InputStream errorStream = process.getErrorStream();
                // 读取命令执行的结果
                while ((len = errorStream.read(bytes)) != -1) {
                    stringBuilder.append(new String(bytes, 0, len, StandardCharsets.UTF_8));
                }
            }
            return stringBuilder.toString().trim();
        } catch (Throwable e) {
            // Any failure, including an interruption while waiting, is rethrown as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }
    
    private static volatile boolean createPending = true;
    
    /**
     * 初始化创建mism
     */
    public synchronized void createMismCommand(Class<?> clazz) {
        if (!createPending) { return; }
        // The flag is cleared before the copy is attempted, so the copy runs at most once per
        // loaded class even when it fails; synchronized plus the volatile flag keep two callers
        // from both passing the check.
        createPending = false;
        try {
            // The resource is chosen by macOS major version and looked up through the given
            // class's loader; a missing resource is thrown here and caught below, so it is only
            // logged.
            URL path = clazz.getClassLoader().getResource(getMismResourceName());
            if (path == null) {
                throw new RuntimeException("mism NotFound");
            }
            // Overwrites any existing file at MISM_PATH; waiting for chmod means the file is
            // executable before OsLanguageManagerProxy goes on to run the list and uuid commands.
            FileUtils.copyInputStreamToFile(path.openStream(), new File(MISM_PATH));
            // 赋予可执行权限
            Runtime.getRuntime().exec("chmod +x " + MISM_PATH).waitFor();
        } catch (Throwable e) {
            LogBuffer.addLog("createMismCommand exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }
    
    private static String getMismResourceName() {
        // Reads the major number before the first dot: "11.6" gives 11 and the old build, "13.4"
        // gives 13 and the current build; a null version or a non-numeric first part falls back to
        // the current build.
        String version = SystemInfo.OS_VERSION;
        if (version == null) { return MISM_RESOURCE_NAME; }
        String[] versions = version.split("\\.");
        if (versions.length == 0) { return MISM_RESOURCE_NAME; }
        if (!StringUtils.isNumeric(versions[0])) {return MISM_RESOURCE_NAME;}
        if (Integer.parseInt(versions[0]) <= 11) {return MISM_OLD_RESOURCE_NAME;}
        // 12, 13, ...
        return MISM_RESOURCE_NAME;
    }
    
    /**
     * 获取当前mac的uuid
     */
    public String getUuid() {
        return execCommand(UUID_COMMAND);
    }
    
    /**
     * 获取输入法信息，以及输入法切换快捷键
     */
    public void loadInputSources() {
        // A blank answer stops loading, leaving the shared map unchanged and no shortcut read.
        String msg = execCommand(LIST_COMMAND);
        if (StringUtils.isBlank(msg)) {
            LogBuffer.addLog("input source list empty");
            return;
        }
        // Nothing here clears the shared map or flag list, so calling this again overwrites pairs
        // with the same value and appends the shortcut keys a second time.
        Map<String, String> map = ConfigMapCodec.parse(msg);
        // The map is keyed by each entry's value, which is what changeLanguage matches against the
        // configured names; two entries with the same value leave only the later one.
        map.forEach((k, v) -> {
            KeyValuePair keyValuePair = new KeyValuePair();
            keyValuePair.setKey(k);
            keyValuePair.setValue(v);
            SYSTEM_INPUT_SOURCE_MAP.put(keyValuePair.getValue(), keyValuePair);
        });
        // 加载输入法切换快键键
        SYSTEM_INPUT_FLAGS.addAll(parseShortcutFlags());
        // 判断是否存在ABC输入法
        boolean abcMissing = SYSTEM_INPUT_SOURCE_MAP.values().stream().noneMatch(
                f -> Objects.equals(f.getKey(), InputMethod.ABC.getBundleId()));
        // The check compares each pair's key with ABC's bundle id, and the balloon appears on
        // every call that finds none.
        if (abcMissing) {
            NotifyService.showBalloon("没有检测到您系统自带的ABC输入法，如果卸载了请安装，如有问题请通过微信公众号”示例账号“联系我们！");
        }
    }
    
    public LanguageType detectLanguageType(String license) {
        // Any answer other than ABC's bundle id, including "Time out" or stderr text, is reported
        // as CHINESE.
        String result = execCommand(CURRENT_COMMAND + license);
        if (Objects.equals(InputMethod.ABC.getBundleId(), result)) {
            return LanguageType.ENGLISH;
        } else {
            return LanguageType.CHINESE;
        }
    }
    
    /**
     * The current time in milliseconds is appended as the last argument after the license; the
     * helper's answer is returned as text.
     */
    public String getCapsLockState(String license) {
        return execCommand(CAPS_LOCK_STATE_COMMAND + license + " " + System.currentTimeMillis());
    }
    
    /**
     * Used by OsLanguageManagerProxy.isCapsLockOn, which treats only "1" as on.
     */
    public String getHidLedState(String license) {
        return execCommand(HID_LED_STATE_COMMAND + license + " " + System.currentTimeMillis());
    }
    
    public void setCapsLockState(String capsLockState, String license) {
        try {
            // Launched without waiting, like the select command, so neither the result nor a
            // helper error is seen here.
            Runtime.getRuntime().exec(SET_CAPS_LOCK_STATE_COMMAND + license + " " + capsLockState);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * 通过mism输入字符
     */
    public void systemInput(String s, String license) {
        // The output is discarded, but the call still blocks for up to two seconds while the
        // helper runs.
        execCommand(INPUT_COMMAND + license + " " + s);
    }
    
    private List<Integer> parseShortcutFlags() {
        // Maps the single number the helper prints to AWT key codes; a combination's value is the
        // sum of its single-key values, e.g. Shift + Control is 131072 + 262144 = 393216, giving
        // [VK_SHIFT, VK_CONTROL]. Any value not listed, such as a blank answer or "Time out",
        // gives an empty list.
        String s = execCommand(SHORTCUT_COMMAND);
        List<Integer> result = new ArrayList<>();
        switch (s) {
            case "131072": // Shift
                result.add(KeyEvent.VK_SHIFT);
                break;
            case "262144": // Control
                result.add(KeyEvent.VK_CONTROL);
                break;
            case "524288": // Option
                result.add(KeyEvent.VK_ALT);
                break;
            case "1048576": // Command
                result.add(KeyEvent.VK_META);
                break;
            case "393216": // Shift + Control
                result.add(KeyEvent.VK_SHIFT);
                result.add(KeyEvent.VK_CONTROL);
                break;
            case "655360": // Shift + Option
                result.add(KeyEvent.VK_SHIFT);
                result.add(KeyEvent.VK_ALT);
                break;
            case "1179648": // Shift + Command
                result.add(KeyEvent.VK_SHIFT);
                result.add(KeyEvent.VK_META);
                break;
            case "786432": // Control + Option
                result.add(KeyEvent.VK_CONTROL);
                result.add(KeyEvent.VK_ALT);
                break;
            case "1310720": // Control + Command
                result.add(KeyEvent.VK_CONTROL);
                result.add(KeyEvent.VK_META);
                break;
            case "1572864": // Option + Command
                result.add(KeyEvent.VK_ALT);
                result.add(KeyEvent.VK_META);
                break;
            case "1835008": // Control + Option + Command
                result.add(KeyEvent.VK_CONTROL);
                result.add(KeyEvent.VK_ALT);
                result.add(KeyEvent.VK_META);
                break;
            case "1703936": // Shift + Option + Command
                result.add(KeyEvent.VK_SHIFT);
                result.add(KeyEvent.VK_ALT);
                result.add(KeyEvent.VK_META);
                break;
            case "1441792": // Shift + Control + Command
                result.add(KeyEvent.VK_SHIFT);
                result.add(KeyEvent.VK_CONTROL);
                result.add(KeyEvent.VK_META);
                break;
            case "917504": // Shift + Control + Option
                result.add(KeyEvent.VK_SHIFT);
                result.add(KeyEvent.VK_CONTROL);
                result.add(KeyEvent.VK_ALT);
                break;
            default:
                break;
        }
        return result;
    }
    
}
