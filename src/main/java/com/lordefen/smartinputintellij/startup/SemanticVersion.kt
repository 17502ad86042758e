/*
 * Parses a dotted version into three integers. isNewerThan compares major, then minor, then patch,
 * and isSameMajor checks major only.
 */
package com.lordefen.smartinputintellij.startup

/**
 * major.minor.patch; anything after a '-' is ignored, so "0.0.0-idea" reads as 0.0.0.
 */
class SemanticVersion(version: String) {
    val major: Int
    val minor: Int
    private val patch: Int

    init {
        val parts = version.substringBefore('-').trim().split('.')
        major = parts[0].toInt()
        // A missing part counts as 0, so "2.1" reads as 2.1.0, and any parts after the third are
        // ignored. A non-numeric part makes toInt throw NumberFormatException, which
        // parseOrDefault turns into 0.0.0.
        minor = parts.getOrElse(1) { "0" }.toInt()
        patch = parts.getOrElse(2) { "0" }.toInt()
    }

    fun isSameMajor(other: SemanticVersion): Boolean = major == other.major

    fun isNewerThan(other: SemanticVersion): Boolean =
        compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch }) > 0

    companion object VersionCompanion {
        fun parseOrDefault(text: String): SemanticVersion =
            try {
                SemanticVersion(text)
            } catch (e: NumberFormatException) {
                SemanticVersion("0.0.0")
            }

        fun current(): SemanticVersion = SemanticVersion(PluginHolder.instance.get().version)
    }
}
