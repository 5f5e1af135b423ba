/*
 * Stand-in for part of the media library: told when an audio track it handed over has been
 * released.
 */
package unnamed;

public interface AudioListener {
    void onReleased();
}
