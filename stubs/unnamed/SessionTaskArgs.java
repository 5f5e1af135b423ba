/*
 * Stand-in for part of the media library: the arguments a session task is run with.
 */
package unnamed;

public final class SessionTaskArgs {
}
