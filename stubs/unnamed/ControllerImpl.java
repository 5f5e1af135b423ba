/*
 * Stand-in for part of the media library: a controller's connection to its session.
 */
package unnamed;

import android.os.Bundle;

import com.google.common.util.concurrent.ListenableFuture;

public interface ControllerImpl {
    boolean isConnected();

    CommandSet getAvailableCommands();

    ListenableFuture<CommandResult> sendCustomCommand(CommandSpec command, Bundle extras);
}
