/*
 * Stand-in for part of the media library: what a session knows of one connected controller.
 */
package unnamed;

public final class ClientInfo {
    public ClientCallback callback;
}
