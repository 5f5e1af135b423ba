/*
 * Stand-in for part of the media library: applies a session update, a task run on the player
 * wrapper.
 */
package unnamed;

import java.util.function.Consumer;

public final class SessionUpdates {
    public static void apply(PlayerWrapper playerWrapper, Consumer<PlayerWrapper> update) {
        update.accept(playerWrapper);
    }
}
