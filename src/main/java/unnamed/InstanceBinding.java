/*
 * An element factory that creates, or refreshes in place, a BindingNode pointing at one
 * BindingSource and always enabled. Equality is by identity of source, so two factories holding
 * the same source instance are interchangeable and an existing node can be updated instead of
 * replaced.
 */
package unnamed;

public final class InstanceBinding extends ElementFactory {
    public final Object source;

    public InstanceBinding(Object source) {
        this.source = source;
    }

    @Override
    public final ElementNode createInstance() {
        BindingNode node = new BindingNode();
        node.source = this.source;
        node.enabled = true;
        return node;
    }

    @Override
    public final void updateInstance(ElementNode element) {
        // The cast assumes the element was produced by createInstance of this class; any other
        // node type throws ClassCastException.
        BindingNode node = (BindingNode) element;
        node.source = this.source;
        node.enabled = true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof InstanceBinding)) {
            return false;
        }
        InstanceBinding that = (InstanceBinding) obj;
        return this.source == that.source;
    }

    @Override
    public final int hashCode() {
        // Hashes the source and mixes in a constant for the always-true enabled flag; objects that
        // are equal by == share hashCode, so this stays consistent with equals. A null source
        // throws here.
        int sourceHash = this.source.hashCode();
        return Boolean.hashCode(true) + Helpers.combineHash(sourceHash * 31, 31, false);
    }
}
