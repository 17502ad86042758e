/*
 * Picks the input-method switch scene for a caret position in Java or Kotlin source. detectScene
 * builds an editor context, and resolveScene chooses a base scene in priority order: custom rule,
 * string literal, line comment, doc comment, block comment, then code area. detectScene then lets
 * the between-non-ASCII, final-variable and between-capital scenes override that result.
 * detectSceneFromHistory chooses the offset to re-detect at from recent caret snapshots.
 * detectCommentType, getStringContext and getPropertyContext read the PSI tree to describe the
 * caret. Scene objects come from the global GeneralSceneConfigState and the per-project
 * JavaSceneConfigState.
 */
package com.lordefen.smartinputintellij.scene;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationParameterList;
import com.intellij.psi.PsiAssignmentExpression;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiExpressionList;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiJavaToken;
import com.intellij.psi.PsiKeyword;
import com.intellij.psi.PsiLiteralExpression;
import com.intellij.psi.PsiLocalVariable;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiNameValuePair;
import com.intellij.psi.PsiNewExpression;
import com.intellij.psi.PsiTypeElement;
import com.intellij.psi.impl.java.stubs.PsiAnnotationStub;
import com.intellij.psi.impl.source.tree.java.PsiAnnotationImpl;
import com.intellij.psi.javadoc.PsiDocComment;
import com.intellij.psi.javadoc.PsiDocToken;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.config.JavaSceneConfigState;
import com.lordefen.smartinputintellij.constant.CommentType;
import com.lordefen.smartinputintellij.constant.EditorMode;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.CaretSnapshot;
import com.lordefen.smartinputintellij.model.CustomSwitchScene;
import com.lordefen.smartinputintellij.model.EditorContext;
import com.lordefen.smartinputintellij.model.StringContext;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.model.PropertyContext;
import com.lordefen.smartinputintellij.startup.EditorManager;
import com.lordefen.smartinputintellij.util.CharUtil;
import com.lordefen.smartinputintellij.util.DocumentTextReader;
import com.lordefen.smartinputintellij.util.IdeaVimBridge;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.StringHelper;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.kotlin.kdoc.psi.api.KDoc;

//将 场景切换的逻辑单独屑出来
public class JavaSceneResolver implements LanguageSceneResolver {
    /**
     * Overrides run in a fixed order after the base scene is resolved, and the first one that
     * matches is returned, so their order sets their priority. The between-capital check comes
     * last and can replace any base scene, including string and comment scenes.
     */
    @Override
    public SwitchScene detectScene(Project project, Document document, int currentOffset) {
        EditorContext context = createEditContext(project,document,currentOffset);

        String textBefore = context.getTextBefore();
        String textAfter = context.getTextAfter();

        // Blank text, including whitespace-only text, gives char 0 rather than its last or first
        // character. For example, textBefore of "  " gives 0, not a space.
        char inputTextLastChar = StringUtils.isBlank(textBefore) ? 0 : textBefore.charAt(textBefore.length() - 1);
        char followingTextFirstChar = StringUtils.isBlank(textAfter) ? 0 : textAfter.charAt(0);
        //默认的返回值
        SwitchScene resultSwitchScene = resolveScene(context, textBefore, textAfter, inputTextLastChar, followingTextFirstChar);

        // The base scene must be English for this override to apply. A non-ASCII neighbour on
        // either side, such as a Chinese character just before the caret, then switches to the
        // between-Chinese scene when it is enabled.
        if(//只有英文场景才切换到中文之间的场景
                Objects.equals(resultSwitchScene.getLanguageType(), LanguageType.ENGLISH) &&
                GeneralSceneConfigState.generalSceneConfigState().betweenChineseWordsScene.isEnable()&&
                (CharUtil.isNotAscii(inputTextLastChar) || CharUtil.isNotAscii(followingTextFirstChar))){
            return GeneralSceneConfigState.generalSceneConfigState().betweenChineseWordsScene;
        }
        // This applies only when the base scene equals the configured code-area scene and the
        // project's final-variable scene is enabled.
        if(GeneralSceneConfigState.generalSceneConfigState().codeAreaScene.equals(resultSwitchScene)
                //final 变量处理
                &&getFinalVariableCapitalScene(project).isEnable()
        ){
            //java 的final 变量处理
            if(context.getPropertyContext()!=null&&!StringHelper.isBlank(context.getPropertyContext().getType())&&context.getPropertyContext().getModifiers()!=null
                    &&context.getPropertyContext().getModifiers().contains("final")){
                return getFinalVariableCapitalScene(project);
            }
            //kotlin val的处理
            if(context.getPropertyContext()!=null&&"val".equals(context.getPropertyContext().getType())&&context.getPropertyContext().getModifiers()!=null&&context.getPropertyContext().getModifiers().stream().anyMatch(s-> s.contains("const"))){
                return getFinalVariableCapitalScene(project);
            }
        }
        // This check uses the caret's whole line before and after the caret, not textBefore and
        // textAfter.
        if(GeneralSceneConfigState.generalSceneConfigState().betweenCapitalScene.isEnable()){

            //大写字母之间的处理
            if(StringHelper.matchesUpperCaseKey(context.getLineBefore().toCharArray(), context.getLineAfter().toCharArray())){
                return GeneralSceneConfigState.generalSceneConfigState().betweenCapitalScene;
            }
        }
        return resultSwitchScene;
    }

    //不是字符串夹英文
    private boolean isOpenStringBoundary(EditorContext context){
        return //双引号的处理
                !context.getTextBefore().endsWith("\"") //光标位置不是以双引号结尾
                ||!context.getTextAfter().startsWith("\"") //后面的内容不是以双引号开始
                ;
    }
    /**
     * The first matching case wins, so a string literal that contains a comment start token is
     * still treated as a string. lineText joins the caller's before and after text and is used
     * only by the doc and block comment checks.
     */
    public SwitchScene resolveScene(EditorContext context,String textBefore,String textAfter,char inputTextLastChar,char followingTextFirstChar){
        Project project = context.getProject();
        String lineText = textBefore + textAfter;
        //1 自定义场景
        SwitchScene customizeScene = findCustomScene(context);
        if (customizeScene != null) {
            //若是双引号和英文夹写，或者注释和英文夹写，就夹英
            if(isOpenStringBoundary(context)
                    &&
                    isBetweenEnglishLetters(inputTextLastChar, followingTextFirstChar)
            ){
                return GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene;
            }
            return customizeScene;
        }
        //2.判断是否是字符串
        if (context.getStringContext() != null && context.getStringContext().getText() != null) {
            //若是双引号和英文夹写，或者注释和英文夹写，就夹英
            if(isOpenStringBoundary(context)
                    &&
                    isBetweenEnglishLetters(inputTextLastChar, followingTextFirstChar)
            ){
                return GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene;
            }
            //双引号的处理
            return getStringLiteralScene(project);
        }
        //3. 单行注释
        else if (Objects.equals(context.getCommentType(), CommentType.SINGLE)
                //不能在双引号里面
                && isOutsideStringLiteral(textBefore)
        ) {
            //不能是进入注释的那个符号
            if(!textBefore.endsWith(CommentType.SINGLE.getStartToken()) && isBetweenEnglishLetters(inputTextLastChar, followingTextFirstChar)){

                return GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene;
            }
            return getSingleAnnotateScene(project);
        }
        //4. 文档注释
        else if (Objects.equals(CommentType.DOCUMENT, context.getCommentType())&& matchesCommentDelimiters(context, lineText)) {
            // A line that is only "*" (a continuation star) or is blank keeps the comment scene
            // even when both neighbours are ASCII.
            if(!"*".equals(lineText) &&!StringUtils.isBlank(lineText) && isBetweenEnglishLetters(inputTextLastChar, followingTextFirstChar)){

                return GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene;
            }
            return getDocumentAnnotateScene(project);
        }
        //5. 多行注释
        else if (Objects.equals(CommentType.MULTILINE, context.getCommentType())&& matchesCommentDelimiters(context, lineText)) {
            if(!"*".equals(lineText) &&!StringUtils.isBlank(lineText) && isBetweenEnglishLetters(inputTextLastChar, followingTextFirstChar)){

                return GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene;
            }
            return getMultilineAnnotateScene(project);
        }
        //6.默认代码区
        else {
            //属于代码区
            return GeneralSceneConfigState.generalSceneConfigState().codeAreaScene;
        }

    }
    //不是双引号之间的双斜杠
    private static boolean isOutsideStringLiteral(String string){
        // Returns false when the text contains no single-line start token. Otherwise it counts the
        // quotes before the first such token, and an even count means the token lies outside a
        // literal. For example, a = "x"; followed by the token has 2 quotes and gives true, while
        // s = " followed by the token has 1 and gives false.
        if(!string.contains(CommentType.SINGLE.getStartToken())){
            return false;
        }
        //统计注释符号前面的双引号数量
        int count=0;
        char[] chars = string.substring(0, string.indexOf(CommentType.SINGLE.getStartToken())).toCharArray();
        for (char aChar : chars) {
            if(aChar=='\"'){
                count++;
            }
        }
        return  count%2==0;
    }
    /**
     * Returns the project's custom scene only when its rule accepts the caret's string context,
     * and null otherwise or when no string is under the caret.
     */
    private SwitchScene findCustomScene(EditorContext context) {
        if(context.getStringContext()==null){
            return null;
        }
        Project project = context.getProject();
        if(getCustomScenes(project).beInRule(context.getStringContext())){
            return getCustomScenes(project);
        }
        return null;
    }
    /**
     * These getters read the current project's JavaSceneConfigState on each call, so a change to
     * the settings takes effect at the next detection.
     */
    SwitchScene getStringLiteralScene(Project project){
        return JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene;
    }
    SwitchScene getFinalVariableCapitalScene(Project project){
        return JavaSceneConfigState.javaSceneConfigState(project).finalVariableCapitalScene;
    }
    SwitchScene getSingleAnnotateScene(Project project){
        return JavaSceneConfigState.javaSceneConfigState(project).singleAnnotateScene;
    }
    SwitchScene getMultilineAnnotateScene(Project project){
        return JavaSceneConfigState.javaSceneConfigState(project).multilineAnnotateScene;
    }
    SwitchScene getDocumentAnnotateScene(Project project){
        return JavaSceneConfigState.javaSceneConfigState(project).documentAnnotateScene;
    }
    CustomSwitchScene getCustomScenes(Project project){
        return JavaSceneConfigState.javaSceneConfigState(project).customChineseScenes;

    }
    /**
     * This needs the between-English scene enabled and both neighbouring characters to pass
     * CharUtil.isAsciiPrintableOrEmpty.
     */
    private boolean isBetweenEnglishLetters(char inputTextLastChar,char followingTextFirstChar){
        //判断是否在夹英范围内
        return GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene.isEnable()&&CharUtil.isAsciiPrintableOrEmpty(inputTextLastChar) && CharUtil.isAsciiPrintableOrEmpty(followingTextFirstChar);
    }

    //代码区是否已经匹配注释的开头与结尾，只要发现只匹配开头或者结尾就断定为进入注释
    private boolean matchesCommentDelimiters(EditorContext context, String lineText){
        // Returns false when the caret is just before the comment's start token. A line holding
        // only the start token counts only when the caret is after it, and a line holding only the
        // end token counts only when the caret is before it. Any other line counts as inside the
        // comment.
        if(context.getTextAfter().startsWith(context.getCommentType().getStartToken())){
            return false;
        }
        //是起始符号
        if(Objects.equals(context.getCommentType().getStartToken(),lineText.trim())){
            //起始符号必须以注释结尾
            return context.getTextBefore().endsWith(context.getCommentType().getStartToken());
        }
        //是结束符号
        if(Objects.equals(context.getCommentType().getEndToken(),lineText.trim())){
            //结束符号必须以注释开头
            return context.getTextAfter().startsWith(context.getCommentType().getEndToken());
        }

        //不是起始符号、也不是结束符号
        return true;
    }

    //检测是否触发场景识别
    @Override
    public boolean isSceneTrigger(CaretSnapshot snapshot){
        // A deletion, blank token, or a token holding a block-comment end, slash, quote or
        // newline triggers scene detection.
        return snapshot.hasRemovedText()
                //忽略空
                || StringUtils.isBlank(snapshot.getToken())
                //忽略段落注释的结尾
                || snapshot.getToken().contains(CommentType.MULTILINE.getEndToken())
                || snapshot.getToken().contains("/")
                || snapshot.getToken().contains("\"")
                || snapshot.getToken().contains("\n");
    }
    //根据光标快照的历史判断场景
    @Override
    public SwitchScene detectSceneFromHistory(List<CaretSnapshot> snapshots) {
        // Null means no scene is chosen from this history.
        if (snapshots == null || snapshots.isEmpty()) {
            return null;
        }

        // The snapshot list is ordered oldest first, so the last entry is the most recent edit.
        CaretSnapshot latestSnapshot = snapshots.get(snapshots.size() - 1); // Use the latest snapshot

        // 段落注释场景中的快照是不能用的
        if (snapshots.stream().anyMatch(snapshot -> snapshot.getToken().contains(CommentType.MULTILINE.getEndToken()))) {
            // If any snapshot's token holds the block-comment end token, the history is ignored
            // and the scene is detected afresh at the latest caret.
            return detectScene(latestSnapshot.getProject(), latestSnapshot.getDocument(), latestSnapshot.getCaretOffset());
        }

        //处理单斜杠的问题
        if (!Objects.equals(latestSnapshot.getToken().trim(), "/") &&
                //单行注释的时候需要处理
                !Objects.equals(latestSnapshot.getToken().trim(), "//") &&
                !StringUtils.isBlank(latestSnapshot.getToken()) &&
                !snapshots.stream().filter(Objects::nonNull).anyMatch(snapshot -> snapshot.getToken().startsWith("//"))
        ) {

            //处理vim跳转
            if (latestSnapshot.hasRemovedText() && IdeaVimBridge.isVimEnabled()) {
                //多光标的情况，找到最右边的列
                CaretSnapshot caretSnapshot = snapshots.stream().max(Comparator.comparingLong(CaretSnapshot::getCaretOffset)).orElse(latestSnapshot);
                // With several carets, the snapshot with the largest offset is used. Its document
                // supplies the characters on both sides of that caret.
                char previousChar = DocumentTextReader.getCharBefore(caretSnapshot.getDocument(), caretSnapshot.getCaretOffset());
                char followingChar = DocumentTextReader.getCharAfter(caretSnapshot.getDocument(), caretSnapshot.getCaretOffset());

                // A caret left between two quotes after a vim deletion yields null, so the scene
                // stays unchanged.
                if ('"' == previousChar && '"' == followingChar) {
                    return null;
                }
                return detectScene(caretSnapshot.getProject(),
                        caretSnapshot.getDocument(),
                        caretSnapshot.getCaretOffset()
                );
            }


            //处理双引号跳转
            if (snapshots.stream().allMatch(snapshot -> Objects.equals(snapshot.getToken(), "\""))) {
                // When every token is a single quote, detection runs at the first snapshot's
                // offset rather than the latest one.
                CaretSnapshot snapshot = snapshots.get(0);
                return detectScene(snapshot.getProject(),
                        snapshot.getDocument(),
                        snapshot.getCaretOffset()
                );
            }

            // Only a token of exactly "a" triggers detection here. Any other non-slash, non-blank
            // token in this branch falls through to null.
            if (Objects.equals(latestSnapshot.getToken(), "a")) {
                return detectScene(latestSnapshot.getProject(),
                        latestSnapshot.getDocument(),
                        latestSnapshot.getCaretOffset()
                );
            }

            return null;
        } else {
            //处理以斜杠结尾的情况
            Editor editor = EditorManager.getEditor(latestSnapshot.getDocument());

            //vim 具有正常模式
            if (null != editor) {
                // This branch is reached for a trimmed token of "/" or "//", a blank token, or any
                // snapshot token starting with "//". When the editor is in vim normal mode and
                // that scene is enabled, the normal-mode scene wins before any detection.
                EditorMode editorMode = IdeaVimBridge.getVimMode(editor);
                //针对正常模式
                if (GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene.isEnable() && EditorMode.NORMAL.equals(editorMode)) {
                    return  GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene;
                }
            }
            // The live caret offset is preferred over the snapshot's, which is used only when
            // no editor is found.
            int offset = Optional.ofNullable(editor).map(Editor::getCaretModel).map(CaretModel::getPrimaryCaret).map(Caret::getOffset).orElse(latestSnapshot.getCaretOffset());

            return detectScene(latestSnapshot.getProject(),
                    latestSnapshot.getDocument(),
                    offset
            );
        }
    }

    @Override
    public CustomSwitchScene getCustomScene(Project project) {
        // Returns the same per-project object as getCustomScenes.
        return JavaSceneConfigState.javaSceneConfigState(project).customChineseScenes;
    }
    /**
     * Null is returned for no element and for caret positions treated as outside a comment.
     * Comment token types are matched by name, with two accepted names for each kind.
     */
    @Override
    public CommentType detectCommentType(PsiElement matchedElement,
            Document document, int currentOffset, String textBefore, String textAfter) {
        //当标识符为null的时候
        if (matchedElement == null) {
            return null;
        }

        if (matchedElement instanceof PsiComment) {
            PsiComment comment = (PsiComment)matchedElement;
            String tokenType = comment.getTokenType().toString();

            //区分段落注释的开头和结尾
            if ("C_STYLE_COMMENT".equals(tokenType) || "BLOCK_COMMENT".equals(tokenType)) {
                //忽略掉点击到段落注释开头的情况
                if(StringUtils.isBlank(textBefore+textAfter) && Objects.equals(CommentType.MULTILINE.getStartToken(), DocumentTextReader.getNextLine(document, currentOffset))){
                    return null;
                }

                return CommentType.MULTILINE;
            }

            if ("END_OF_LINE_COMMENT".equals(tokenType) || "EOL_COMMENT".equals(tokenType)) {
                //单行注释的情况
                return CommentType.SINGLE;
            }
        }
        //区分前一个路径如果是单行注释的情况
        if (matchedElement.getPrevSibling() instanceof PsiComment) {
            // An element right after a line comment, such as whitespace following the comment
            // text, still counts as being in that comment.
            String tokenType = ((PsiComment)matchedElement.getPrevSibling()).getTokenType().toString();
            if (Objects.equals("END_OF_LINE_COMMENT", tokenType) || Objects.equals("EOL_COMMENT", tokenType)) {
                return CommentType.SINGLE;
            }
        }
        //区分前面路径内部的最后是单行注释的情况
        if (matchedElement.getPrevSibling() != null && matchedElement.getPrevSibling().getLastChild() instanceof PsiComment) {
            // 获取前一个兄弟元素的最后一个子元素
            String tokenType = ((PsiComment)matchedElement.getPrevSibling().getLastChild()).getTokenType().toString();
            // This also covers a line comment that ends the previous sibling's subtree, for
            // example a comment that closes a preceding statement.
            if (Objects.equals("END_OF_LINE_COMMENT", tokenType) || Objects.equals("EOL_COMMENT", tokenType)) {
                return CommentType.SINGLE;
            }
        }

        // The next line is read once and used to spot a blank caret line directly above a doc
        // comment's start token.
        String nextLine = DocumentTextReader.getNextLine(document, currentOffset);
        PsiElement findResult=matchedElement;


        // The parent walk is skipped only when the element is a doc-comment start token and the
        // caret line is blank.
        if( !(findResult instanceof PsiDocToken)
                //不是文档注释的开始
                ||!"DOC_COMMENT_START".equals(((PsiDocToken) findResult).getTokenType().toString())
                || StringUtils.isNotBlank(textBefore+textAfter)
        ){
            //向上查找文档注释
            while ((findResult = findResult.getParent()) != null) {
                // Any PsiDocComment or KDoc ancestor marks the caret as inside a doc comment,
                // unless the caret line is blank and the next line is exactly the doc start token.
                if (findResult instanceof PsiDocComment || findResult instanceof KDoc) {
                    if(StringUtils.isBlank(textBefore+textAfter)&& Objects.equals(CommentType.DOCUMENT.getStartToken(), nextLine)){
                        return null;
                    }
                    return CommentType.DOCUMENT;
                }
            }
        }


        return null;
    }

    @Override
    public StringContext getStringContext(PsiElement psiElement, int cursorOffset) {
        // Fills a StringContext only for a token whose parent is a String-typed literal, with the
        // caret strictly inside it. Variable, annotation or call details are added when the
        // literal's parent shows them.
        try {
            if (!(psiElement instanceof PsiJavaToken)) {
                return null;
            }
            if (!(psiElement.getParent() instanceof PsiLiteralExpression)) {
                return null;
            }
            PsiLiteralExpression psiLiteralExpression = ((PsiLiteralExpression) psiElement.getParent());

            //忽略字符串字面量的边界
            if (cursorOffset <= psiLiteralExpression.getTextOffset()
                    ||
                    cursorOffset >= psiLiteralExpression.getTextOffset() + psiLiteralExpression.getTextLength()) {
                return null;
            }
            //匹配字符串
            if (psiLiteralExpression.getType() == null || !String.class.getName().equals(psiLiteralExpression.getType().getCanonicalText())) {
                return null;
            }
            StringContext stringContext = new StringContext();
            stringContext.setText(StringHelper.stripQuotes(psiLiteralExpression.getText()));

            // The name of the variable or field the literal initialises is recorded, and the
            // method stops there.
            if (psiLiteralExpression.getParent() instanceof PsiField) {
                stringContext.setVariableName(((PsiField) psiLiteralExpression.getParent()).getName());
                return stringContext;
            }
            if (psiLiteralExpression.getParent() instanceof PsiLocalVariable) {
                stringContext.setVariableName(((PsiLocalVariable) psiLiteralExpression.getParent()).getName());
                return stringContext;
            }
            //赋值语句
            if (psiLiteralExpression.getParent() instanceof PsiAssignmentExpression) {
                stringContext.setVariableName(((PsiAssignmentExpression)psiLiteralExpression.getParent()).getLExpression().getText());
                return stringContext;
            }
            // An unnamed annotation value such as @Foo("x") has a null pair name, which becomes
            // "". The method name is set to the annotation's short name, and the code then falls
            // through to the final return.
            if (psiLiteralExpression.getParent() instanceof PsiNameValuePair) {
                PsiNameValuePair psiNameValuePair = ((PsiNameValuePair)psiLiteralExpression.getParent());
                //获取注解的属性名称
                stringContext.setParameterName(Optional.ofNullable(psiNameValuePair.getName()).orElse(""));
                if (psiNameValuePair.getParent() instanceof PsiAnnotationParameterList) {
                    PsiAnnotationParameterList psiAnnotationParameterList = (PsiAnnotationParameterList)psiNameValuePair.getParent();
                    if (psiAnnotationParameterList.getParent() instanceof PsiAnnotation) {
                        PsiAnnotation psiAnnotation = (PsiAnnotation)psiAnnotationParameterList.getParent();
                        //取出注解的名称
                        stringContext.setMethodName(Optional.ofNullable(getAnnotationName(psiAnnotation)).orElse(getSimpleName(psiAnnotation.getQualifiedName())));
                    }

                }

            }
            // 函数入参
            if (psiLiteralExpression.getParent() instanceof PsiExpressionList) {
                PsiExpressionList psiExpressionList = (PsiExpressionList)psiLiteralExpression.getParent();
                // The literal's position is found by identity, so for foo(a, "x") the index is 1.
                int index = 0;
                for (PsiExpression psiExpression : psiExpressionList.getExpressions()) {
                    if (psiLiteralExpression == psiExpression) {
                        break;
                    } else {
                        index++;
                    }
                }
                PsiMethod psiMethod = null;
                if (psiExpressionList.getParent() instanceof PsiMethodCallExpression) {
                    PsiMethodCallExpression psiMethodCallExpression = (PsiMethodCallExpression)psiExpressionList.getParent();
                    psiMethod = psiMethodCallExpression.resolveMethod();
                } else if (psiExpressionList.getParent() instanceof PsiNewExpression) {
                    PsiNewExpression psiNewExpression = (PsiNewExpression)psiExpressionList.getParent();
                    psiMethod = psiNewExpression.resolveMethod();
                } else if (psiExpressionList.getParent() instanceof PsiEnumConstant) {
                    // 构造枚举
                    PsiEnumConstant psiEnumConstant = (PsiEnumConstant)psiExpressionList.getParent();
                    psiMethod = psiEnumConstant.resolveMethod();
                } else {
                    // For any other parent, psiMethod stays null and the context is returned
                    // without parameter data.
                    LogBuffer.addLog("psiExpressionListParentIgnore:" + psiExpressionList.getParent().getClass().getName());
                }

                // An unresolved call leaves parameter and method names unset, but the literal text
                // is still returned.
                if (psiMethod == null) {
                    return stringContext;
                }

                //超过函数的参数，直接忽略
                if (index >= psiMethod.getParameterList().getParameters().length) {
                    return stringContext;
                }
                stringContext.setParameterName(psiMethod.getParameterList().getParameters()[index].getName());
                stringContext.setMethodName(psiMethod.getName());
                return stringContext;
            }

            //只知道是字符串
            return stringContext;
        }
        catch (IndexNotReadyException indexNotReadyException) {
            //ignore error
        }
        catch (Throwable throwable) {
            // Errors, like index-not-ready states, make the method return null, so the caller sees
            // no string context.
            LogBuffer.addLog("parsePsiContextAtStringCaret exception:" + ThrowableFormatter.stackTraceToString(throwable));
        }
        return null;

    }
    /**
     * Prefers the stub's text when a stub exists, and otherwise uses the reference name written in
     * the source. Null is returned when neither is available, and the caller then uses the simple
     * name.
     */
    private String getAnnotationName(PsiAnnotation psiAnnotation) {
        PsiAnnotationStub stub = ((PsiAnnotationImpl) psiAnnotation).getStub();
        if (stub != null) {
            return PsiAnnotationImpl.getAnnotationShortName(stub.getText());
        }
        PsiJavaCodeReferenceElement nameReferenceElement = psiAnnotation.getNameReferenceElement();
        return nameReferenceElement == null ? null : nameReferenceElement.getReferenceName();
    }
    /**
     * Keeps the part after the last dot, so "a.b.Foo" becomes "Foo", and a name without dots is
     * returned whole.
     */
    private String getSimpleName(String qualifiedName) {
        if (qualifiedName == null) {
            return null;
        }
        String[] split = qualifiedName.split("\\.");
        return split[split.length-1];
    }

    /**
     * Steps back through at most three previous siblings to find a field or type element. Landing
     * on null, or on anything else after three steps, leads to a null result.
     */
    @Override
    public PropertyContext getPropertyContext(PsiElement psiElement, int cursorOffset) {
        //最多找3级
        for (int i = 0; i < 3 && !(psiElement instanceof PsiTypeElement) && !(psiElement instanceof PsiField); i++) {
            if (psiElement == null) {
                return null;
            }
            psiElement = psiElement.getPrevSibling();
        }
        if (psiElement == null) {
            return null;
        }
        PsiTypeElement psiTypeElement = null;
        PsiModifierList psiModifierList = null;

        PropertyContext propertyContext = new PropertyContext();
        if (psiElement instanceof PsiField) {
            PsiField psiField = (PsiField) psiElement;
            // For a field, the caret must lie within the name's length past the field's text
            // offset. With offset 20 and name "MAX", offsets up to 23 qualify and 24 gives null.
            if (cursorOffset > psiField.getTextOffset() + psiField.getName().length()) {
                return null;
            }
            psiTypeElement = psiField.getTypeElement();
            psiModifierList = psiField.getModifierList();
            propertyContext.setVariableName(psiField.getName());
        } else if (psiElement instanceof PsiTypeElement) {
            psiTypeElement = (PsiTypeElement)psiElement;
            // For a type element, the caret must be past the end of the type text. With "int" at
            // offset 10, offset 13 gives null and 14 qualifies.
            if (cursorOffset <= psiTypeElement.getTextOffset() + psiTypeElement.getTextLength()) {
                return null;
            }
            // The modifier list must appear within three previous siblings of the type element, or
            // the method returns null.
            for (int i = 0; i < 3; i++) {
                if (psiElement.getPrevSibling() instanceof PsiModifierList) {
                    psiModifierList = (PsiModifierList)psiElement.getPrevSibling();
                    break;
                }
                psiElement = psiElement.getPrevSibling();
                if (psiElement == null) {
                    return null;
                }
            }

        }
        // Both parts are required, so a type with no modifier list sibling gives no property
        // context.
        if (psiTypeElement == null || psiModifierList == null) {
            return null;
        }

        // The type is stored as its presentable text, such as "String" or "List<String>".
        propertyContext.setType(psiTypeElement.getType().getPresentableText());

        propertyContext.setModifiers(new ArrayList<>());
        // Only keyword children such as final or static are kept, so annotations in the modifier
        // list never appear in the modifiers.
        for (PsiElement child : psiModifierList.getChildren()) {
            if (child instanceof PsiKeyword) {
                propertyContext.getModifiers().add(child.getText());
            }
        }

        return propertyContext;
    }

}
