/*
 * On project startup, this uses the stored usage counters and a persisted plugin version to decide
 * whether to show a getting-started guide, a What's New page or nothing. checkVersionOnStartup
 * compares the running version with the one kept in PropertiesComponent. showWhatsNew builds a
 * page address from the remote config's base URL, probes it, and falls back to the start guide
 * only on request. openPage shows pages in an IDE HTML editor when JCEF is available, and in the
 * system browser otherwise.
 */
package com.lordefen.smartinputintellij.startup

import com.intellij.ide.BrowserUtil
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileEditor.impl.HTMLEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.ui.jcef.JBCefApp
import com.lordefen.smartinputintellij.config.RemoteConfigState
import com.lordefen.smartinputintellij.config.UserState
import java.net.HttpURLConnection
import java.net.URL

/**
 * Activity that shows version guide when the plugin is updated
 */
class VersionGuideActivity : BaseStartupActivity(requiresBackgroundThread = true) {

    companion object GuideLauncher {
        private const val VERSION_KEY = "com.lordefen.coding.SmartInputSourceIntelliJ.version"

        /**
         * The page path uses only major and minor, so version 2.3.1 with base B gives
         * B/2-3-whats-new. The `always` flag matters only when that page answers 404: then the
         * start guide opens, and without it nothing is shown.
         */
        fun showWhatsNew(version: SemanticVersion, project: Project?, always: Boolean = false) {
            if (project == null) return
            // The network check runs on a pooled thread, off the UI thread, bounded by the 2000 ms
            // connect and read timeouts.
            ApplicationManager.getApplication().executeOnPooledThread {
                val url = (
                        RemoteConfigState.remoteConfigState().config.guideBaseUrl +
                                "/" +
                                version.major +
                                "-" +
                                version.minor +
                                "-whats-new"
                        )
                // Any status other than 404 still opens the page, including 0 from a failed or
                // timed-out request.
                if (fetchStatusCode(url) == 404) {
                    if (always) {
                        showStartGuide(project)
                    }
                } else {
                    openPage(url, project, "What's New in SmartInput")
                }
            }
        }

        /**
         * Only macOS and Windows have a guide page, so on other systems nothing opens.
         */
        private fun showStartGuide(project: Project) {
            val title = "SmartInput Started Guide"
            if (SystemInfoRt.isMac) {
                val url = RemoteConfigState.remoteConfigState().config.guideBaseUrl + "/mac-started-guide"
                openPage(url, project, title)
            }

            if (SystemInfoRt.isWindows) {
                val url = RemoteConfigState.remoteConfigState().config.guideBaseUrl + "/windows-started-guide"
                openPage(url, project, title)
            }
        }

        // 判断jcef是否可用
        private fun isJcefSupported(): Boolean {
            return JBCefApp.isSupported()
        }

        private fun openPage(url: String, project: Project?, title: String) {

            // Without JCEF, or without a project, the system browser is used directly.
            if (project == null || !isJcefSupported()) {
                BrowserUtil.browse(url)
                return
            }

            // The editor is opened on the UI thread in a non-modal state, and the task is dropped
            // if the project is disposed before it runs.
            ApplicationManager.getApplication().invokeLater({
                try {
                    // The inline HTML carries a load-failure message with a browser link and
                    // serves as the editor's fallback content.
                    val html = """
                    <div style="text-align: center;padding-top: 3rem">
                    <div style="padding-top: 1rem; margin-bottom: 0.8rem;">Failed to load!</div>
                    <div><a href="$url" target="_blank"
                            style="font-size: 2rem">Open in browser</a></div>
                    </div>""".trimIndent()
                    HTMLEditorProvider.openEditor(project, title, url, html)
                } catch (_: Throwable) {
                    BrowserUtil.browse(url)
                }
            }, ModalityState.NON_MODAL, project.disposed)
        }

        /**
         * Returns the HTTP status, or 0 on any thrown error, such as a malformed URL, refused
         * connection or timeout. The finally block disconnects on every path.
         */
        private fun fetchStatusCode(url: String): Int {
            var conn: HttpURLConnection? = null
            try {
                conn = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 2000
                conn.readTimeout = 2000
                conn.connect()
                return conn.responseCode
            } catch (e: Throwable) {
                return 0
            } finally {
                conn?.disconnect()
            }
        }
    }

    override fun checkVersionOnStartup(project: Project) {
        val version: String = PluginHolder.instance.get().version
        val properties = PropertiesComponent.getInstance()

        // Both usage counters at zero are treated as a first run: the start guide opens and the
        // version is stored, so What's New is not also shown.
        if (UserState.userState().languageChangeCumulativeTimes == 0L
            && UserState.userState().todayLanguageChangeTimes == 0L
        ) {
            showStartGuide(project)
            properties.setValue(VERSION_KEY, version)
            return
        }

        // 存储的版本
        val oldVersion: String = properties.getValue(VERSION_KEY, "0.0.0-idea")
        // When nothing is stored, the placeholder default is compared instead and never equals a
        // real version.
        if (version == oldVersion) {
            return
        }

        val currentVersion = SemanticVersion(version)
        val lastVersion = SemanticVersion.parseOrDefault(oldVersion)
        // A same-major update returns without storing the version, so the stored value stays
        // behind. For stored 1.2.0, running 1.3.0 does nothing, while running 2.0.0 shows What's
        // New and stores it.
        if (currentVersion.isSameMajor(lastVersion)) {
            return
        }

        if (currentVersion.isNewerThan(lastVersion)) {
            showWhatsNew(SemanticVersion.current(), project)
            properties.setValue(VERSION_KEY, version)
        }
    }
}
