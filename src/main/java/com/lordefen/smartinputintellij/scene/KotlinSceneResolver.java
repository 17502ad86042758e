/*
 * Adapts the Java resolver to Kotlin by pointing its scene getters at the project's Kotlin scene
 * configuration and by reading Kotlin PSI for string and property context. getStringContext climbs
 * from the caret's leaf token to the enclosing string template. Depending on the template's
 * parent, it records a property name, an annotation argument, or a call's method and parameter
 * name found by resolving references. getPropertyContext looks for a nearby property declaration
 * and reports its name, val/var keyword and modifier text when the caret offset passes a position
 * check against the name. Both methods return null when the PSI shape does not match.
 */
package com.lordefen.smartinputintellij.scene;

import com.intellij.extapi.psi.ASTDelegatePsiElement;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.lordefen.smartinputintellij.config.KotlinSceneConfigState;
import com.lordefen.smartinputintellij.model.CustomSwitchScene;
import com.lordefen.smartinputintellij.model.StringContext;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.model.PropertyContext;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.StringHelper;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.kotlin.name.Name;
import org.jetbrains.kotlin.psi.KtAnnotationEntry;
import org.jetbrains.kotlin.psi.KtCallExpression;
import org.jetbrains.kotlin.psi.KtLiteralStringTemplateEntry;
import org.jetbrains.kotlin.psi.KtNamedFunction;
import org.jetbrains.kotlin.psi.KtParameter;
import org.jetbrains.kotlin.psi.KtParameterList;
import org.jetbrains.kotlin.psi.KtPrimaryConstructor;
import org.jetbrains.kotlin.psi.KtProperty;
import org.jetbrains.kotlin.psi.KtStringTemplateExpression;
import org.jetbrains.kotlin.psi.KtValueArgument;
import org.jetbrains.kotlin.psi.KtValueArgumentList;

/**
 * Overrides the package-private scene getters of JavaSceneResolver so that each reads from
 * KotlinSceneConfigState for the given project.
 */
public class KotlinSceneResolver extends JavaSceneResolver {
    @Override
    SwitchScene getStringLiteralScene(Project project) {
        return KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene;
    }

    @Override
    SwitchScene getFinalVariableCapitalScene(Project project) {
        return KotlinSceneConfigState.kotlinSceneConfigState(project).finalVariableCapitalScene;
    }

    @Override
    SwitchScene getSingleAnnotateScene(Project project) {
        return KotlinSceneConfigState.kotlinSceneConfigState(project).singleAnnotateScene;
    }

    @Override
    SwitchScene getMultilineAnnotateScene(Project project) {
        return KotlinSceneConfigState.kotlinSceneConfigState(project).multilineAnnotateScene;
    }

    @Override
    SwitchScene getDocumentAnnotateScene(Project project) {
        return KotlinSceneConfigState.kotlinSceneConfigState(project).documentAnnotateScene;
    }

    @Override
    CustomSwitchScene getCustomScenes(Project project) {
        return KotlinSceneConfigState.kotlinSceneConfigState(project).customChineseScenes;
    }

    /**
     * Returns the same customChineseScenes field as getCustomScenes above; one is the
     * package-level hook and the other is the public interface method.
     */
    @Override
    public CustomSwitchScene getCustomScene(Project project) {
        return KotlinSceneConfigState.kotlinSceneConfigState(project).customChineseScenes;
    }

    /**
     * 查找光标所在的字符串模板表达式
     */
    private KtStringTemplateExpression findStringTemplate(PsiElement psiElement) {
        // Only leaf tokens are handled, so a composite element or null yields null.
        if (!(psiElement instanceof LeafPsiElement leafPsiElement)) {
            return null;
        }
        // Element types are compared by their string form. A caret inside literal text sits on a
        // REGULAR_STRING_PART leaf, whose parent must be a literal entry and whose grandparent
        // must be the template; any other chain gives null.
        if ("REGULAR_STRING_PART".equals(leafPsiElement.getElementType().toString())) {
            if (!(leafPsiElement.getParent() instanceof KtLiteralStringTemplateEntry entry)) {
                return null;
            }
            if (!(entry.getParent() instanceof KtStringTemplateExpression parent)) {
                return null;
            }
            return parent;
        } else if ("CLOSING_QUOTE".equals(leafPsiElement.getElementType().toString())) {
            if (leafPsiElement.getParent() instanceof KtStringTemplateExpression parent) {
                return parent;
            }
        }
        return null;
    }

    /**
     * 获取字符串上下文
     */
    @Override
    public StringContext getStringContext(PsiElement psiElement, int start) {
        try {
            // 查询引号所在元素
            KtStringTemplateExpression ktStringTemplateExpression = findStringTemplate(psiElement);
            if (ktStringTemplateExpression == null) {
                return null;
            }
            StringContext stringContext = new StringContext();
            // The text is set before any parent checks, so every early return below still carries
            // the stripped string.
            stringContext.setText(StringHelper.stripQuotes(ktStringTemplateExpression.getText()));
            // The result depends on the template's direct parent: a property gives its name as the
            // variable name; an argument gives annotation or call details. Any other parent keeps
            // only the stripped string as text.
            if (ktStringTemplateExpression.getParent() instanceof KtProperty) {
                // 变量上下文
                stringContext.setVariableName(((KtProperty) ktStringTemplateExpression.getParent()).getName());
            } else if (ktStringTemplateExpression.getParent() instanceof KtValueArgument) {
                // 注解/参数上下文
                KtValueArgument ktValueArgument = (KtValueArgument) ktStringTemplateExpression.getParent();
                if (!(ktValueArgument.getParent() instanceof KtValueArgumentList)) {
                    return stringContext;
                }
                KtValueArgumentList ktValueArgumentList = (KtValueArgumentList) ktValueArgument.getParent();
                // For an annotation, the variable name is the argument's name, which is null for a
                // positional argument, and the method name is the annotation's short name. For
                // example, @Foo(value = "x") gives variable value and method Foo.
                if (ktValueArgumentList.getParent() instanceof KtAnnotationEntry ktAnnotationEntry) {
                    // 注解@
                    stringContext.setVariableName(Optional.ofNullable(ktValueArgument.getArgumentName()).map(ASTDelegatePsiElement::getText).orElse(null));
                    stringContext.setMethodName(Optional.ofNullable(ktAnnotationEntry.getShortName()).map(Name::toString).orElse(null));
                } else {
                    // 参数
                    int parameterIdx = 0;
                    // The loop compares by identity to find the argument's position. For example,
                    // the third argument gives parameterIdx 2.
                    for (KtValueArgument argument : ktValueArgumentList.getArguments()) {
                        if (ktValueArgument == argument) {
                            break;
                        }
                        parameterIdx++;
                    }
                    if (!(ktValueArgumentList.getParent() instanceof KtCallExpression)) {
                        return stringContext;
                    }
                    // Resolves each reference of the callee and keeps the first non-null target.
                    // An unresolved callee leaves only the text. Resolution can need indexes, and
                    // IndexNotReadyException is swallowed below, which makes the method return
                    // null.
                    PsiElement refer = Optional.ofNullable(((KtCallExpression) ktValueArgumentList.getParent()).getCalleeExpression())
                            .map(PsiElement::getReferences)
                            .stream()
                            .flatMap(Arrays::stream)
                            .map(PsiReference::resolve)
                            .filter(Objects::nonNull)
                            .findFirst()
                            .orElse(null);
                    if (refer == null) {
                        return stringContext;
                    }
                    // Other resolved kinds leave the method name unset but still fall through to
                    // the parameter lookup.
                    if (refer instanceof KtPrimaryConstructor) {
                        // 构造参数
                        stringContext.setMethodName(((KtPrimaryConstructor) refer).getName());
                    } else if (refer instanceof KtNamedFunction) {
                        // 方法参数
                        stringContext.setMethodName(((KtNamedFunction) refer).getName());
                    }
                    // 查询方法签名
                    KtParameterList parameterList = null;
                    // If the resolved declaration has several KtParameterList children, the last
                    // one found is kept.
                    for (PsiElement element : refer.getChildren()) {
                        if (element instanceof KtParameterList) {
                            parameterList = (KtParameterList) element;
                        }
                    }
                    if (parameterList == null) {
                        return stringContext;
                    }
                    // Guards vararg or extra arguments beyond the declared parameters; the parameter
                    // name is then left unset.
                    if (parameterIdx >= parameterList.getChildren().length) {
                        return stringContext;
                    }
                    // The parameter is chosen by argument position only, so a named argument
                    // placed out of order takes the name of the parameter at its position.
                    stringContext.setParameterName(((KtParameter) parameterList.getChildren()[parameterIdx]).getName());
                }
            }
            return stringContext;
        } catch (IndexNotReadyException ignored) {
        } catch (Throwable e) {
            LogBuffer.addLog("parsePsiContextAtStringCaret exception:" + ThrowableFormatter.stackTraceToString(e));
        }
        return null;
    }

    /**
     * 获取变量上下文
     */
    @Override
    public PropertyContext getPropertyContext(PsiElement psiElement, int start) {
        // The property is found either as the caret element's parent, as when the caret is on a
        // token of the declaration, or by the backward walk below.
        KtProperty ktProperty = null;
        if (psiElement != null && psiElement.getParent() instanceof KtProperty) {
            ktProperty = (KtProperty) psiElement.getParent();
        } else {
            // The walk checks the element itself first and then up to three previous siblings,
            // stopping at null. Once a property is found psiElement stops moving, so later rounds
            // reassign the same property. For example, whitespace just after "val x = 1" finds the
            // property on the second round.
            for (int i = 0; i < 4; i++) {
                if (!(psiElement instanceof KtProperty)) {
                    if (psiElement == null) {
                        break;
                    }
                    psiElement = psiElement.getPrevSibling();
                } else {
                    ktProperty = (KtProperty) psiElement;
                }
            }
        }
        if (ktProperty == null) {
            return null;
        }
        if (ktProperty.getName() == null) {
            // An unnamed property gives null while the caret is at or before the end of its text.
            if (start <= ktProperty.getTextOffset() + ktProperty.getTextLength()) {
                return null;
            }
        } else {
            // 判断光标位置是否在变量名上
            if (start > ktProperty.getTextOffset() + ktProperty.getName().length() || start < ktProperty.getTextOffset()) {
                return null;
            }
        }
        PropertyContext propertyContext = new PropertyContext();
        propertyContext.setVariableName(ktProperty.getName());
        // The type carries the val/var keyword text, and the modifiers carry the whole modifier
        // list text as a single entry, present only when modifiers exist.
        propertyContext.setType(ktProperty.getValOrVarKeyword().getText());
        // The modifiers list is created only when a modifier list exists, and otherwise stays as
        // PropertyContext left it.
        if (ktProperty.getModifierList() != null) {
            propertyContext.setModifiers(new ArrayList<>());
            propertyContext.getModifiers().add(ktProperty.getModifierList().getText());
        }
        return propertyContext;
    }
}
