/*
 * Stand-in for the media library's media session: wraps the player in a SessionImpl and registers
 * itself in the process-wide map under its session id. The other settings are not used here.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.ImmutableIntArray;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaSession {
    public static final Object STATIC_LOCK = new Object();
    public static final Map<String, MediaSession> SESSION_ID_TO_SESSION_MAP = new HashMap<>();

    public final SessionImpl impl = new SessionImpl();

    public MediaSession(Context context, AudioPlayer player, PendingIntent sessionActivity, ImmutableList customLayout,
                        ImmutableList mediaButtonPreferences, ImmutableList commandButtons, Object callback,
                        Bundle tokenExtras, Bundle sessionExtras, BitmapLoader bitmapLoader) {
        impl.appHandler = new Handler(Looper.myLooper());
        impl.playerWrapper = new PlayerWrapper(player);
        impl.sessionId = "";
        synchronized (STATIC_LOCK) {
            SESSION_ID_TO_SESSION_MAP.put(impl.sessionId, this);
        }
    }

    /** The settings a session is built from; the constructor takes the player first, then the context. */
    public static final class Builder {
        /** Display-derived bitmap sizes to avoid, measured once per process. */
        public static final AtomicReference<ImmutableIntArray> bitmapSizesToAvoid = new AtomicReference<>();

        public final Context context;
        public final AudioPlayer player;
        public Object callback;
        public PendingIntent sessionActivity;
        public Bundle tokenExtras;
        public Bundle sessionExtras;
        public BitmapLoader bitmapLoader;
        public ImmutableList customLayout;
        public ImmutableList mediaButtonPreferences;
        public ImmutableList commandButtons;
        public boolean buildCalled;

        public Builder(AudioPlayer player, Context context) {
            this.player = player;
            this.context = context;
        }
    }
}
