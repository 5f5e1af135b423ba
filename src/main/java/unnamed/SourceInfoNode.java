/*
 * A leaf of source information inside a SourceInfoGroup.
 */
package unnamed;

public class SourceInfoNode {
}
