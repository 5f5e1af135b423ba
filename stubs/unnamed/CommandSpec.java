/*
 * Stand-in for part of the media library: one session command; code 0 marks a custom command named
 * by its action.
 */
package unnamed;

import android.os.Bundle;

public final class CommandSpec {
    public int code;
    public final String action;
    public final Bundle extras;

    public CommandSpec(String action, Bundle extras) {
        this.action = action;
        this.extras = extras;
    }
}
