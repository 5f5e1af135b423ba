/*
 * Makes the node for an element and refreshes an existing node when the element changes.
 */
package unnamed;

public abstract class ElementFactory {
    public abstract ElementNode createInstance();

    public abstract void updateInstance(ElementNode node);
}
