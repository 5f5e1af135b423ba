/*
 * Stand-in for part of the media library: the way back from a session to one controller.
 */
package unnamed;

public interface ClientCallback {
}
