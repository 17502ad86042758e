/*
 * Shows short information popups next to the caret of an editor, one variant placed above the
 * caret and one below it, both closed when the text changes or the view scrolls. It is an
 * application-level service reached through getInstance. dispose does nothing, so there is nothing
 * to release.
 */
package com.lordefen.smartinputintellij.service;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.codeInsight.hint.HintManagerImpl;
import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.ui.LightweightHint;
import com.intellij.util.ui.accessibility.AccessibleContextUtil;

import java.awt.Point;

import javax.swing.JComponent;

import org.apache.commons.lang3.StringUtils;

public class HintService implements Disposable {
  private static final String hintTemplate =
      "<html><div>\n" +
      "<div>\n  <span style=\"color: #777777; font-size: 1em;\">AutoFix:</span>" +
      "&nbsp;&nbsp;CONTENT\n" +
      "</div>\n" +
      "<label  style=\"color: #2470b3; font-size: 0.9em; \">TIPS</label>\n" +
      "</div></html>";

  /**
   * Looks up the instance from the platform's application service container rather than
   * constructing one, so callers share it.
   */
  public static HintService getInstance() {
    return ApplicationManager.getApplication().getService(HintService.class);
  }

  public void showHint(final Editor editor, final String message) {
    // Does nothing for a null or disposed editor, or for a message that is null, empty or only
    // whitespace, so callers need not check first.
    if (null == editor || StringUtils.isBlank(message) || editor.isDisposed()) {
      return;
    }

    // The cast to the implementation class is needed because getHintPosition and the
    // showEditorHint overload that takes a point and flags are declared there.
    HintManagerImpl instance = (HintManagerImpl) HintManager.getInstance();
    JComponent popupComponent = HintUtil.createInformationLabel(message, null, null, null);
    AccessibleContextUtil.setName(popupComponent, "Hint");
    LightweightHint hint = new LightweightHint(popupComponent);

    VisualPosition pos = editor.getCaretModel().getVisualPosition();
    // Places the hint above the caret's visual position, which takes folding and soft wraps into
    // account rather than the raw document offset.
    Point p = HintManagerImpl.getHintPosition(hint, editor, pos, HintManager.ABOVE);

    // A timeout of 0 leaves the hint up until the text changes or the editor scrolls, and the
    // scrolling flag also moves it along with the editor.
    instance.showEditorHint(hint, editor, p,
        HintManager.HIDE_BY_TEXT_CHANGE | HintManager.HIDE_BY_SCROLLING | HintManager.UPDATE_BY_SCROLLING, 0, false,
        HintManager.ABOVE);
  }

  public void showBottomHint(final Editor editor, final String message) {
    if (null == editor || StringUtils.isBlank(message) || editor.isDisposed()) {
      return;
    }

    HintManagerImpl instance = (HintManagerImpl) HintManager.getInstance();
    JComponent popupComponent = HintUtil.createInformationLabel(message, null, null, null);
    AccessibleContextUtil.setName(popupComponent, "Hint");
    LightweightHint hint = new LightweightHint(popupComponent);

    VisualPosition pos = editor.getCaretModel().getVisualPosition();

    // Same as showHint except that the point is computed under the caret and the boolean passed to
    // showEditorHint is true. The final position argument stays ABOVE.
    Point p = HintManagerImpl.getHintPosition(hint, editor, pos, HintManager.UNDER);

    instance.showEditorHint(hint, editor, p,
        HintManager.HIDE_BY_TEXT_CHANGE | HintManager.HIDE_BY_SCROLLING | HintManager.UPDATE_BY_SCROLLING, 0, true,
        HintManager.ABOVE);
  }

  @Override
  public void dispose() {
  }
}
