/*
 * Stand-in for the media library's notification provider: once attached to the session's player,
 * posts a notification with the small icon and the current item's title on a channel named by the
 * channel-name string, again whenever the item changes, and removes it when no item is left.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationProvider implements PlayerEventListener {
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    public int smallIconResourceId;
    private final Context context;
    private final int channelNameResourceId;

    public NotificationProvider(Builder builder) {
        this.context = builder.context;
        this.channelNameResourceId = builder.channelNameResourceId;
    }

    public void attach(AudioPlayer player) {
        player.listeners.add(this);
        onMediaItemChanged(player.getCurrentMediaItem(), 3);
    }

    @Override
    public void onMediaItemChanged(TrackItem item, int reason) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (item == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(channelNameResourceId),
                NotificationManager.IMPORTANCE_LOW));
        manager.notify(NOTIFICATION_ID, new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIconResourceId)
                .setContentTitle(item.metadata.title)
                .build());
    }

    public static final class Builder {
        public int channelNameResourceId;
        public boolean built;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
