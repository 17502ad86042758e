/* Stand-in for the IDE's com.intellij.openapi.application.PermanentInstallationID: only the members the plug-in calls. */
package com.intellij.openapi.application;

import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A random id of this installation that stays the same across restarts. It is kept in the file
 * permanent-installation-id in the IDE's config folder (PathManager.getConfigPath()); if that file
 * cannot be read or written, the id lasts for this run only.
 */
public final class PermanentInstallationID {
    private static final Logger LOG = Logger.getInstance(PermanentInstallationID.class);
    private static String id;

    private PermanentInstallationID() {
    }

    public static synchronized @NotNull String get() {
        if (id == null) {
            id = loadOrCreate();
        }
        return id;
    }

    private static String loadOrCreate() {
        String fresh = UUID.randomUUID().toString();
        try {
            Path file = Path.of(PathManager.getConfigPath(), "permanent-installation-id");
            if (Files.isRegularFile(file)) {
                String stored = Files.readString(file, StandardCharsets.UTF_8).trim();
                if (!stored.isEmpty()) {
                    return stored;
                }
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, fresh, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            LOG.warn("cannot keep the installation id", e);
        }
        return fresh;
    }
}
