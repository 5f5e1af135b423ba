/*
 * The link to its parent job that a BaseJob keeps in its state field.
 */
package unnamed;

public final class ChildLink {
    private final BaseJob job;

    public ChildLink(BaseJob job) {
        this.job = job;
    }

    public BaseJob job() {
        return this.job;
    }
}
