/*
 * Keeps a custom switch scene's rules in two forms: the code text inherited from SwitchScene, and
 * parsed lists of variable names and method rules. refreshCode parses the code into the lists.
 * addRule and removeRule edit the lists and then write them back as code through
 * serializeAndUpdateCode. beInRule tests a StringContext against the lists, and a method rule
 * named "*" matches any method name.
 */
package com.lordefen.smartinputintellij.model;

import com.lordefen.smartinputintellij.constant.LanguageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 自定义切换场景
 */
public class CustomSwitchScene extends SwitchScene {
    /**
     * Rows are separated by ";" and method arguments by ","; refreshCode splits arguments on a
     * literal "," that equals PARAMETER_DELIMITER.
     */
    private final String DELIMITER = ";";
    private final String PARAMETER_DELIMITER = ",";
    /**
     * Both lists are null when the code is blank, and the lookups treat null as matching nothing.
     */
    private List<String> variableList = null;
    private List<MethodRule> methodList = null;

    public CustomSwitchScene() {
    }

    /**
     * The super constructor stores the code first, so refreshCode can parse it right away.
     */
    public CustomSwitchScene(LanguageType languageType, String code, String name, boolean enable, String tip) {
        super(languageType, code, name, enable, tip);
        refreshCode();
    }

    /**
     * 刷新编码
     */
    @Override
    public void refreshCode() {
        if (StringUtils.isBlank(this.getCode())) {
            this.variableList = null;
            this.methodList = null;
        } else {
            this.variableList = new ArrayList<>();
            this.methodList = new ArrayList<>();
            // Before splitting, "”" becomes an ASCII double quote, the full-width semicolon and
            // parentheses become their ASCII forms, all spaces are removed and newlines become row
            // separators. For example "name；log（a, b）" becomes "name;log(a,b)", which gives the
            // variable "name" and the method rule log with arguments [a, b].
            for (String row : this.getCode().replace("”", "\"")
                    .replace("；", DELIMITER)
                    .replace("（", "(")
                    .replace("）", ")")
                    .replace(" ", "")
                    .replace("\n", DELIMITER).split(DELIMITER)) {
                if (!StringUtils.isBlank(row)) {
                    // Only the first "(" and the first ")" are used, so any text after ")" is
                    // dropped. Empty parentheses, as in "f()", give the single argument "".
                    if (row.contains("(") && row.contains(")")) {
                        MethodRule methodRule = new MethodRule();
                        methodRule.setMethodName(row.substring(0, row.indexOf("(")));
                        methodRule.setArguments(Arrays.stream(row.substring(row.indexOf("(") + 1, row.indexOf(")"))
                                .split(","))
                                .collect(Collectors.toList()));
                        this.methodList.add(methodRule);
                    } else {
                        this.variableList.add(row);
                    }
                }
            }
        }
    }

    /**
     * 判断是否包含在规则里面
     *
     * @param stringContext 场景项
     * @return boolean
     */
    public boolean beInRule(StringContext stringContext) {
        // Tests the method and parameter pair first, then the variable name; a match in either
        // list is enough.
        return this.beInMethodRule(stringContext.getMethodName(), stringContext.getParameterName()) || this.beInVariableRule(stringContext.getVariableName());
    }

    /**
     * 添加规则到场景中
     *
     * @param stringContext 场景项
     */
    public void addRule(StringContext stringContext) {
        // The variable is added even if it is already listed, so the list can hold duplicates.
        if (stringContext.getVariableName() != null) {
            if (variableList == null) {
                variableList = new ArrayList<>();
            }
            this.variableList.add(stringContext.getVariableName());
        }

        if (stringContext.getMethodName() != null && stringContext.getParameterName() != null) {
            if (methodList == null) {
                methodList = new ArrayList<>();
            }
            // When a rule with this method name exists, the parameter is added to every rule with
            // that name without checking for duplicates; otherwise a new rule is created with this
            // single argument.
            if (this.methodList.stream().anyMatch(methodRule -> Objects.equals(stringContext.getMethodName(), methodRule.getMethodName()))) {

                for (MethodRule methodRule : this.methodList) {
                    if (!Objects.equals(methodRule.getMethodName(), stringContext.getMethodName())) {
                        continue;
                    }
                    methodRule.getArguments().add(stringContext.getParameterName());
                }
            } else {
                MethodRule methodRule = new MethodRule();
                methodRule.setMethodName(stringContext.getMethodName());
                methodRule.setArguments(new ArrayList<>());
                methodRule.getArguments().add(stringContext.getParameterName());
                this.methodList.add(methodRule);
            }

        }

        this.serializeAndUpdateCode();
    }

    /**
     * 从场景中删除规则
     *
     * @param stringContext 场景项
     */
    public void removeRule(StringContext stringContext) {
        // Parameters are removed both from rules with the exact method name and from "*" rules, so
        // removing log(x) also takes x out of "*(x,y)". Rules left with no arguments are then
        // dropped.
        if (this.beInMethodRule(stringContext.getMethodName(), stringContext.getParameterName())) {
            for (MethodRule methodRule : this.methodList) {
                if (!Objects.equals(methodRule.getMethodName(), stringContext.getMethodName()) &&
                        !Objects.equals(methodRule.getMethodName(), "*")) {
                    continue;
                }
                methodRule.getArguments().removeIf(str -> Objects.equals(str, stringContext.getParameterName()));
            }
            methodList.removeIf(methodRule -> CollectionUtils.isEmpty(methodRule.getArguments()));
        }
        // Removes every copy of the variable name, which covers duplicates left by addRule.
        if (this.beInVariableRule(stringContext.getVariableName())) {
            this.variableList.removeIf(str -> Objects.equals(stringContext.getVariableName(), str));
        }

        this.serializeAndUpdateCode();
    }

    /**
     * 序列化并更新编码
     */
    private void serializeAndUpdateCode() {
        // Variables are joined first, then ";" and the method rules, so [a] with log(x,y) gives
        // "a;log(x,y)". With no variables the result starts with ";", and that blank row is
        // skipped when the code is parsed again.
        StringBuilder codeBuilder = new StringBuilder();
        if (this.variableList != null) {
            codeBuilder.append(String.join(DELIMITER, this.variableList));
        }
        if (this.methodList != null) {
            String methods = this.methodList.stream()
                    .map(methodRule -> methodRule.getMethodName() + "(" +
                            String.join(PARAMETER_DELIMITER, methodRule.getArguments()) + ")")
                    .collect(Collectors.joining(DELIMITER));
            codeBuilder.append(DELIMITER).append(methods);
        }
        this.setCodeAndEnable(codeBuilder.toString());
    }

    /**
     * 是否在变量规则里面
     *
     * @param str 编码
     * @return boolean
     */
    private boolean beInVariableRule(String str) {
        if (this.variableList == null) {
            return false;
        }
        return this.variableList.contains(str);
    }

    /**
     * 是否在方法规则里面
     *
     * @param methodName 方法名
     * @param argument   参数
     * @return boolean
     */
    private boolean beInMethodRule(String methodName, String argument) {
        // A "*" rule matches any method name, but the argument must still be in that rule's own
        // list.
        if (this.methodList == null) {
            return false;
        }
        return this.methodList.stream()
                .anyMatch(methodRule ->
                        (Objects.equals(methodRule.getMethodName(), methodName) ||
                                Objects.equals(methodRule.getMethodName(), "*")) &&
                                methodRule.getArguments().contains(argument));
    }

    /**
     * One method name with its allowed argument values; the list is edited in place by addRule and
     * removeRule.
     */
    static class MethodRule {

        /**
         * 方法名
         */
        private String methodName;

        /**
         * 参数值
         */
        private List<String> arguments;

        public MethodRule() {
        }

        public String getMethodName() {
            return methodName;
        }

        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        public List<String> getArguments() {
            return arguments;
        }

        public void setArguments(List<String> arguments) {
            this.arguments = arguments;
        }
    }
}
