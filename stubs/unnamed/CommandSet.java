/*
 * Stand-in for part of the media library: the commands a session offers a controller.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class CommandSet {
    public static final CommandSet EMPTY = new CommandSet(Collections.emptySet());
    public final Set<CommandSpec> commands;

    public CommandSet(Set<CommandSpec> commands) {
        this.commands = commands;
    }
}
