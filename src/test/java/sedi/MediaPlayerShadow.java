package sedi;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric's MediaPlayer plays only the sources it has media info for; the host gives each of the app's
 * sounds half a second, so that they play as on a device. Named in robolectric.properties, for the start and the tests.
 */
@Implements(MediaPlayer.class)
public class MediaPlayerShadow extends ShadowMediaPlayer {
    @Override
    public void doSetDataSource(DataSource dataSource) {
        if (getMediaInfo(dataSource) == null)
            addMediaInfo(dataSource, new MediaInfo(500, 0));
        super.doSetDataSource(dataSource);
    }
}
