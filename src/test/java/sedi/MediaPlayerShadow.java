package sedi;

import android.media.MediaPlayer;
import android.os.SystemClock;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's MediaPlayer plays only the sources it has media info for; the host gives each of the app's
 * sounds half a second, so that they play as on a device. Named in robolectric.properties, for the start and the tests.
 */
@Implements(MediaPlayer.class)
public class MediaPlayerShadow extends ShadowMediaPlayer {
    private MediaEvent scheduled;
    private long scheduledAt;

    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null)
            addMediaInfo(dataSource, new MediaInfo(500, 0));
        super.doSetDataSource(dataSource);
    }

    /**
     * Robolectric schedules each new round of a looping sound twice (on its restart and again after the event
     * that ended the round), so the events double each round; here a round is scheduled once.
     */
    @Override
    public void postEventDelayed(MediaEvent event, long delay) {
        long at = SystemClock.uptimeMillis() + delay;
        if (event == scheduled && at == scheduledAt)
            return;
        scheduled = event;
        scheduledAt = at;
        super.postEventDelayed(event, delay);
    }

    @Override
    public void doStop() {
        scheduled = null;
        super.doStop();
    }
}
