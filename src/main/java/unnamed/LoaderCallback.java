/*
 * Receives the outcome of an emoji font load: onFailed gets the error of a load that failed.
 */
package unnamed;

public abstract class LoaderCallback {
    public abstract void onFailed(Throwable error);
}
