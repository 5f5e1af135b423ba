/*
 * The composer a composable body runs in: it decides from the flags and whether the parameters
 * changed if the body must run, and otherwise skips the body's group.
 */
package unnamed;

public interface ComposeContext {
    boolean shouldExecute(int flags, boolean parametersChanged);

    void skipGroup();
}
