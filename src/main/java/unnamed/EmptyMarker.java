/*
 * The marker for "no value yet" that SourceNodeList.addSourceIfMatched compares against.
 */
package unnamed;

public final class EmptyMarker {
    public static final Object value = new Object();
}
