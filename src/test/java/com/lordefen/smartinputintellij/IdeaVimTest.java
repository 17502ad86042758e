package com.lordefen.smartinputintellij;

import com.intellij.openapi.editor.CaretVisualAttributes;
import com.maddyhome.idea.vim.VimPlugin;

import org.junit.jupiter.api.Test;
import standin.EditorImpl;
import standin.OutsideWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 14 and the caret's shape: the commit message and IdeaVim's modes. */
@IdeTest.Machine(ideaVim = true)
class IdeaVimTest extends IdeTest {

    @Test
    void commitMessageIsChineseUnlessIdeaVimIsInNormalModeAndInsertExitSwitchesToItsScene() {
        // With IdeaVim off, the commit message switches to Chinese whatever the mode.
        VimPlugin.setEnabled(false);
        host.open("A.java");
        caret(12, "String s");
        // Kept so its own mode can be set further down.
        EditorImpl commit = host.openCommitMessage("fix");
        expectSource(PINYIN);
        host.focusEditor();
        caret(12, "Str");
        VimPlugin.setEnabled(true);
        host.openCommitMessage("fix"); // in normal mode
        expectSource(ABC);
        // With the editor in insert mode, the next commit message switches to Chinese again.
        OutsideWorld.get().vimMode(host.editor(), "INSERT");
        host.focusEditor();
        host.openCommitMessage("fix");
        expectSource(PINYIN);
        sleep(300); // past the focus's own recheck of the mode, 250 ms on
        // Leaving insert mode switches to the scene of the focused editor's caret, here code, so
        // English.
        OutsideWorld.get().vimCommand("InsertExitModeAction");
        expectSource(ABC);
        OutsideWorld.get().vimMode(commit, "INSERT");
        host.click(1, 2);
        expectSource(PINYIN);
        sleep(300); // caret moves within 300 ms of leaving insert mode are ignored: not into the next test
    }

    @Test
    void caretIsABlockInNormalModeAndABarInInsertMode() {
        host.open("A.java");
        caret(10, "line no");
        // In normal mode the caret is a block, and the comment does not switch to Chinese.
        assertEquals(CaretVisualAttributes.Shape.BLOCK, caretLook().getShape());
        expectSource(ABC);
        OutsideWorld.get().vimMode(host.editor(), "INSERT");
        caret(10, "line n");
        assertEquals(CaretVisualAttributes.Shape.BAR, caretLook().getShape());
        expectSource(PINYIN);
    }
}
