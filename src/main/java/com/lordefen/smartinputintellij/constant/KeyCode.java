/*
 * Gives each key a name and an integer key code; four constants carry the placeholder name "--" in
 * place of a real name.
 */
package com.lordefen.smartinputintellij.constant;

/**
 * 键盘码枚举（非标）
 */
public enum KeyCode {
    /**
     * shift
     */
    SHIFT("shift", 16),
    /**
     * ctrl
     */
    CONTROL("control", 17),
    /**
     * caps
     */
    CAPS_LOCK("caps", 20),
    /**
     * alt
     */
    ALT("--", 18),
    /**
     * cmd
     */
    META("--", 157),
    /**
     * backspace
     */
    BACK_SPACE("--", 8),
    /**
     * space
     */
    SPACE("--", 32);

    /**
     * 按键名
     */
    private String keyName;

    /**
     * 键盘码
     */
    private int keyCode;

    /**
     * Returns a new array on each call, so changing it does not affect the enum.
     */
    public static KeyCode[] copyValues() {
        return KeyCode.values();
    }

    public static KeyCode fromName(String name) {
        return KeyCode.valueOf(name);
    }

    KeyCode(String keyName, int keyCode) {
        this.keyName = keyName;
        this.keyCode = keyCode;
    }

    public String getKeyName() {
        return keyName;
    }

    /**
     * Both setters change a shared enum constant, so a change is seen by every user of that key
     * for the rest of the run.
     */
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /**
     * Any lookup that compares against getKeyCode sees the new value after this call.
     */
    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }
}
