/*
 * A group of source information; children holds SourceInfoNodes and nested groups, or is null.
 */
package unnamed;

import java.util.ArrayList;

public final class SourceInfoGroup {
    public ArrayList children;
}
