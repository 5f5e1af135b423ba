/*
 * Stand-in for part of the media library: whoever asks a controller to send a custom action.
 */
package unnamed;

public interface CommandSender {
}
