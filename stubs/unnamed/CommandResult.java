/*
 * Stand-in for part of the media library: the result of a session command; 0 is success, -100
 * means the controller is not connected.
 */
package unnamed;

public final class CommandResult {
    public final int resultCode;

    public CommandResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
