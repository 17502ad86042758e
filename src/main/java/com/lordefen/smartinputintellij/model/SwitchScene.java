/*
 * Describes a switch scene: a language type, a Caps Lock state, a code, a name, an on/off switch
 * and a tip. Lombok generates the getters, setters, field-wise equality and no-argument
 * constructor. Setting the code through setCodeAndEnable also updates enable and calls
 * refreshCode, so subclasses can rebuild data parsed from the code.
 */
package com.lordefen.smartinputintellij.model;

import com.lordefen.smartinputintellij.constant.LanguageType;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;

@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
public class SwitchScene {

    /**
     * Leaves capsLockState at its field default of false.
     */
    public SwitchScene(LanguageType languageType, String code, String name, boolean enable, String tip) {
        this.languageType = languageType;
        this.code = code;
        this.name = name;
        this.enable = enable;
        this.tip = tip;
    }

    public SwitchScene(LanguageType languageType, boolean capsLockState, String code, String name, boolean enable, String tip) {
        this.languageType = languageType;
        this.capsLockState = capsLockState;
        this.code = code;
        this.name = name;
        this.enable = enable;
        this.tip = tip;
    }

    private LanguageType languageType;
    private Boolean capsLockState = false;
    private String code;
    private String name;
    private boolean enable;
    private String tip;

    public void setCodeAndEnable(String code) {
        this.code = code;
        // A null, empty or whitespace-only code disables the scene, e.g. " " sets enable to false.
        this.enable = StringUtils.isNotBlank(code);
        this.refreshCode();
    }

    /**
     * Does nothing here; ToolWindowSwitchScene overrides it to reparse its title list.
     */
    public void refreshCode() {
        return;
    }
}
