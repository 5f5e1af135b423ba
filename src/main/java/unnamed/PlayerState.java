/*
 * The app-wide state holders shared by the service, the phone link, the command handlers and the
 * screen. Each value is a MutableStateFlow, so the service's coroutines and the screen follow its
 * changes; showView switches the screen between the player view and the lyrics view.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class PlayerState {
    public static final MutableStateFlow<PlayerSettings> settings = StateFlowKt.MutableStateFlow(new PlayerSettings("CORAL", "VINILO", 5, true, 0, "", true));
    public static final MutableStateFlow<String> view = StateFlowKt.MutableStateFlow("reproductor");
    public static final MutableStateFlow<ServerLink> server = StateFlowKt.MutableStateFlow(null);
    /** The display name of the linked phone, or null. */
    public static final MutableStateFlow<String> controller = StateFlowKt.MutableStateFlow(null);
    public static final MutableStateFlow<CurrentTrack> currentTrack = StateFlowKt.MutableStateFlow(null);
    public static final MutableStateFlow<TasteProfile> taste = StateFlowKt.MutableStateFlow(null);
    public static final MutableStateFlow<PlaylistState> playlist = StateFlowKt.MutableStateFlow(null);
    public static final MutableStateFlow<Long> lastPing = StateFlowKt.MutableStateFlow(null);
    public static final MutableStateFlow<String> origin = StateFlowKt.MutableStateFlow(null);
    /** A phone waiting for the person at the TV to accept or reject it. */
    public static final MutableStateFlow<PhoneLinkServer.PairingRequest> pairingRequest = StateFlowKt.MutableStateFlow(null);
    /** The TV's name, advertised on the network and sent to phones. */
    public static volatile String displayName;
    /** The main player's current position, for the screen's synced lyrics. */
    public static volatile Function0<Long> position;

    public static void showView(String name) {
        view.setValue(name);
    }
}
