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
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposeContext composer;
        ComposeContext composer2;
        switch (this.mode) {
            case 0:
                int changed = (Integer) changedArg;
                Object payload = this.payload;
                int index = this.index;
                Function4 body = this.action;
                composer = (ComposeContext) composerArg;
                // Bit 0 of changed and whether its low two bits equal 2 decide execution; for
                // changed = 2 the call gets 0 and false, for changed = 3 it gets 1 and true.
                if (composer.shouldExecute(changed & 1, (changed & 3) != 2)) {
                    body.invoke(index, payload, composer, 0);
                } else {
                    composer.skipGroup();
                }
                return Unit.INSTANCE;
            default:
                payload = this.payload;
                index = this.index;
                body = this.action;
                composer2 = (ComposeContext) composerArg;
                ((Integer) changedArg).intValue();
                // This mode ignores the incoming integer's value and always passes
                // changedFlags(1).
                body.invoke(index, payload, composer2, ComposeFlags.changedFlags(1));
                return Unit.INSTANCE;
        }
    }

    public ActionStep(int index, Function4 body, Object payload) {
        this.mode = 0;
        this.action = body;
        this.index = index;
        this.payload = payload;
    }

    /**
     * Mode 1 constructor; the trailing int is not stored.
     */
    public ActionStep(Function4 body, int index, Object payload, int unused) {
        this.mode = 1;
        this.action = body;
        this.index = index;
        this.payload = payload;
    }
}
