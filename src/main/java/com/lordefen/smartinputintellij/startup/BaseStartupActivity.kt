package com.lordefen.smartinputintellij.startup

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity

/**
 * Runs once per opened project; the check moves off the UI thread when asked to.
 */
abstract class BaseStartupActivity(private val requiresBackgroundThread: Boolean = false) : StartupActivity {

    /**
     * With the flag set, runActivity returns before the check has run, and the check runs on a
     * pooled thread. Otherwise it runs on the calling thread.
     */
    override fun runActivity(project: Project) {
        if (requiresBackgroundThread) {
            ApplicationManager.getApplication().executeOnPooledThread { checkVersionOnStartup(project) }
        } else {
            checkVersionOnStartup(project)
        }
    }

    abstract fun checkVersionOnStartup(project: Project)
}
