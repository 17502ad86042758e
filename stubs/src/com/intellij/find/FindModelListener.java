/* Stand-in for the IDE's com.intellij.find.FindModelListener: only the members the plug-in calls. */
package com.intellij.find;

import com.intellij.util.messages.Topic;

/** Hears the search text or options of find-next changing; published on the application message bus. */
public interface FindModelListener {
    Topic<FindModelListener> TOPIC = new Topic<>(FindModelListener.class);

    default void findNextModelChanged() {
    }
}
