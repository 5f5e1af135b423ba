/*
 * The node an InstanceBinding creates: the source it points at and whether it is enabled.
 */
package unnamed;

public final class BindingNode extends ElementNode {
    public Object source;
    public boolean enabled;
}
