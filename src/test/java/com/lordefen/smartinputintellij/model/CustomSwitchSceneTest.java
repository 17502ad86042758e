/*
 * Builds rule scenes from text or from added rules, then checks which call or variable contexts
 * match. A call context holds a method and argument name, and a variable context holds only a
 * variable name.
 */
package com.lordefen.smartinputintellij.model;

import com.lordefen.smartinputintellij.constant.LanguageType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CustomSwitchSceneTest {

    private static StringContext call(String method, String argument) {
        StringContext info = new StringContext();
        info.setMethodName(method);
        info.setParameterName(argument);
        return info;
    }

    private static StringContext variable(String name) {
        StringContext info = new StringContext();
        info.setVariableName(name);
        return info;
    }

    @Test
    void rulesParsedFromFullWidthAndMultiLineText() {
        CustomSwitchScene scene = new CustomSwitchScene(LanguageType.CHINESE, "", "自定义中文切换", false, "");
        // Full-width parentheses and semicolon separate rules as ASCII ones would, a newline also
        // separates, "*" stands for any method, and "(tip, label)" lists two arguments. A bare
        // name such as title matches only a variable, so message matches only as an argument of
        // log.info.
        scene.setCodeAndEnable("log.info（message）；title\n*(tip, label)");
        assertTrue(scene.isEnable());
        assertTrue(scene.beInRule(call("log.info", "message")));
        assertTrue(scene.beInRule(variable("title")));
        assertTrue(scene.beInRule(call("anyMethod", "label")));
        assertFalse(scene.beInRule(call("log.info", "other")));
        assertFalse(scene.beInRule(variable("message")));
    }

    @Test
    void addedRuleSurvivesReparseAndRemovedRuleNoLongerMatches() {
        CustomSwitchScene scene = new CustomSwitchScene(LanguageType.CHINESE, "", "自定义中文切换", false, "");
        // Adding a rule also enables the scene.
        scene.addRule(call("log.info", "message"));
        scene.addRule(call("log.info", "text"));
        assertTrue(scene.isEnable());

        CustomSwitchScene reloaded = new CustomSwitchScene();
        // The text from getCode parses back into the same rules in a fresh scene.
        reloaded.setCodeAndEnable(scene.getCode());
        assertTrue(reloaded.beInRule(call("log.info", "text")));

        scene.removeRule(call("log.info", "message"));
        scene.removeRule(call("log.info", "text"));
        // With both rules removed, the earlier match on text is gone.
        assertFalse(scene.beInRule(call("log.info", "text")));
    }
}
