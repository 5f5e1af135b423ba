/*
 * A node that an ElementFactory creates.
 */
package unnamed;

public abstract class ElementNode {
}
