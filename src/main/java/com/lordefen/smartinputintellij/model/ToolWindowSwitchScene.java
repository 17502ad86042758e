/*
 * Keeps a list of tool window titles parsed from the scene's code and checks titles against it by
 * exact match.
 */
package com.lordefen.smartinputintellij.model;

import com.lordefen.smartinputintellij.constant.LanguageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

// 工具窗口切换场景：按标题列表匹配工具窗口
@NoArgsConstructor
public class ToolWindowSwitchScene extends SwitchScene {
    private List<String> toolWindowTitleList = new ArrayList<>();

    public ToolWindowSwitchScene(LanguageType languageType, String code, String name, boolean enable, String tip) {
        super(languageType, code, name, enable, tip);
        // The superclass constructor only stores the code, so the list has to be parsed here.
        refreshCode();
    }

    @Override
    public void refreshCode() {
        // A blank code returns early and leaves the list as it was.
        if (StringUtils.isBlank(getCode())) return;
        // Full-width commas count as separators and each title is trimmed, e.g. "Project，
        // Terminal" gives [Project, Terminal].
        this.toolWindowTitleList = Arrays.stream(getCode().replace("，", ",").split(",")).map(String::trim).collect(Collectors.toList());
    }

    public boolean contains(String item) {
        if (item == null) return false;
        return toolWindowTitleList.contains(item);
    }
}
