/* Stand-in for the IDE's com.intellij.codeInsight.hint.HintManager: only the members the plug-in calls. */
package com.intellij.codeInsight.hint;

import com.intellij.openapi.application.ApplicationManager;

/**
 * Shows hints next to the caret. The host registers {@link HintManagerImpl} (or a subclass) as the
 * application service for this class.
 */
public abstract class HintManager {
    /** Where a hint goes relative to the position it is shown for. */
    public static final short ABOVE = 1;
    public static final short UNDER = 2;

    /** Flags telling what hides (or moves) a shown hint. */
    public static final int HIDE_BY_TEXT_CHANGE = 0x02;
    public static final int HIDE_BY_SCROLLING = 0x08;
    public static final int UPDATE_BY_SCROLLING = 0x20;

    public static HintManager getInstance() {
        return ApplicationManager.getApplication().getService(HintManager.class);
    }

    public abstract void hideAllHints();
}
