/* Stand-in IDE host: the hook through which the other stand-ins (OS helper, remote service, IdeaVim) join the host and the driver. */
package standin;

/**
 * A part of the stand-in world outside the IDE. Implementations are found with
 * java.util.ServiceLoader (a line in META-INF/services/standin.Extension) and called by
 * {@link Host} at each stage.
 */
public interface Extension {
    /** Before the platform and the plug-in load: set system properties, seed state files, start servers. */
    default void beforeStart(Host host) {
    }

    /** After the project is open and its startup activities ran. */
    default void started(Host host) {
    }

    /** After {@link Host#settle}: print what happened outside the IDE meanwhile, so it shows before the next command. */
    default void settled(Host host) {
    }

    /** After {@link Host#reset} gave the components their default state. */
    default void reset(Host host) {
    }

    /** At quit, before the state is saved. */
    default void stopping(Host host) {
    }

    /** Handles a driver command the host does not know; returns false if it is not one of this extension's. */
    default boolean command(Host host, String name, String args) throws Exception {
        return false;
    }

    /** Lines for the driver's help, one per command. */
    default String help() {
        return "";
    }
}
