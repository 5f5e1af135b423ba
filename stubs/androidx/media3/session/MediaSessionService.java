/*
 * Stand-in for the media library's media session service: a Service that hands out its session
 * and attaches a notification provider to the session's player.
 */
package androidx.media3.session;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import unnamed.ClientInfo;
import unnamed.MediaSession;
import unnamed.NotificationProvider;

public abstract class MediaSessionService extends Service {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract MediaSession onGetSession(ClientInfo controller);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Attaches the provider to the player of the session the service gives its notification controller. */
    public static final class ProviderUpdate implements Runnable {
        private final MediaSessionService service;
        private final NotificationProvider provider;

        public ProviderUpdate(MediaSessionService service, NotificationProvider provider) {
            this.service = service;
            this.provider = provider;
        }

        @Override
        public void run() {
            ClientInfo controller = new ClientInfo();
            MediaSession session = service.onGetSession(controller);
            if (session != null) {
                session.impl.notificationClient = controller;
                provider.attach(session.impl.playerWrapper.player);
            }
        }
    }
}
