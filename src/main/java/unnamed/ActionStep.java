/*
 * Adapts a stored body, index and payload to a two-argument call that takes a composer and an
 * integer. The two constructors choose one of two modes. Mode 0 lets the composer decide whether
 * to run the body or skip its group. Mode 1 always runs the body with flags built by
 * changedFlags(1). Both modes return the shared unit value.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

public final class ActionStep implements Function2 {
    public final Object payload;
    public final Function4 action;
    public final int index;
    public final int mode;

    @Override
    public final Object invoke(Object p1, Object p2) {
        Unit unit;
        ComposeContext composer;
        ComposeContext composer2;
        switch (this.mode) {
            case 0:
                int changed = (Integer) p2;
                Object localRange = this.payload;
                int group = this.index;
                Function4 callback = this.action;
                composer = (ComposeContext) p1;
                // Bit 0 of changed and whether its low two bits equal 2 decide execution; for
                // changed = 2 the call gets 0 and false, for changed = 3 it gets 1 and true.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    callback.invoke(group, localRange, composer, 0);
                } else {
                    composer.skipGroup();
                }
                unit = Unit.INSTANCE;
                return unit;
            default:
                localRange = this.payload;
                group = this.index;
                callback = this.action;
                composer2 = (ComposeContext) p1;
                ((Integer) p2).intValue();
                // This mode ignores the incoming integer's value and always passes
                // changedFlags(1).
                callback.invoke(group, localRange, composer2, ComposeFlags.changedFlags(1));
                unit = Unit.INSTANCE;
                return unit;
        }
    }

    public ActionStep(int i, Function4 body, Object obj) {
        this.mode = 0;
        this.action = body;
        this.index = i;
        this.payload = obj;
    }

    /**
     * Mode 1 constructor; the trailing int is not stored.
     */
    public ActionStep(Function4 callback, int group, Object localRange, int i) {
        this.mode = 1;
        this.action = callback;
        this.index = group;
        this.payload = localRange;
    }
}
