/* Stand-in for the IDE's com.intellij.openapi.actionSystem.PlatformDataKeys: only the members the plug-in calls. */
package com.intellij.openapi.actionSystem;

/** More data keys of the platform; the common ones (PROJECT, EDITOR) are inherited from CommonDataKeys. */
public class PlatformDataKeys extends CommonDataKeys {
}
