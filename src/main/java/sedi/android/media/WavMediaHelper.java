/*
 * Plays raw sound resources through a single MediaPlayer held by a lazily created singleton. The
 * volume is the stored VOLUME preference divided by ten. Each playResourcse call first tears down
 * the previous player and deletes its play temp file; stopPlay performs the same teardown without
 * starting anything. The recorder and record temp file are released in killMediaRecorder, which
 * runs together with killPlayer from finalize when the instance is collected.
 */
package sedi.android.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;

public class WavMediaHelper {
    private static WavMediaHelper instance;
    private MediaRecorder recorder;
    private File currentRecordTmpFile;
    private File currentPlayTmpFile;
    private MediaPlayer mediaPlayer;
    private float volumeLevel = 1f;

    private WavMediaHelper() {
        setVolume(Prefs.getInt("VOLUME"));
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            killPlayer();
            killMediaRecorder();
        } catch (Exception ex) {
            ToastHelper.showError(19, ex);
        } finally {
            super.finalize();
        }
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each construct an instance.
     */
    public static synchronized WavMediaHelper getInstance() {
        if (instance == null) {
            instance = new WavMediaHelper();
        }
        return instance;
    }

    public synchronized void stopPlay() {
        killPlayer();
    }

    /**
     * The temp file and the player are cleaned up in separate try blocks, so a failure in one
     * still lets the other run. mediaPlayer is set to null even when release throws.
     */
    private void killPlayer() {
        try {
            if (currentPlayTmpFile != null) {
                currentPlayTmpFile.delete();
                currentPlayTmpFile = null;
            }
        } catch (Exception ex) {
            ToastHelper.showError(23, ex);
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ex) {
                ToastHelper.showError(24, ex);
            }
            mediaPlayer = null;
        }
    }

    /**
     * recorder is set to null only if release succeeds. The record file is still attempted
     * afterwards, because it is in its own try block.
     */
    private void killMediaRecorder() {
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        } catch (Exception ex) {
            ToastHelper.showError(21, ex);
        }
        try {
            if (currentRecordTmpFile != null) {
                currentRecordTmpFile.delete();
                currentRecordTmpFile = null;
            }
        } catch (Exception ex) {
            ToastHelper.showError(22, ex);
        }
    }

    /**
     * Returns the player's duration in milliseconds, or 0 when no player exists or the query
     * throws.
     */
    public int getDuration() {
        int result = 0;
        try {
            if (mediaPlayer != null) {
                result = mediaPlayer.getDuration();
            }
        } catch (Exception ex) {
            ToastHelper.showError(20, ex);
        }
        return result;
    }

    public synchronized void playResourcse(Context ctx, int resourceID) {
        try {
            killPlayer();
            // MediaPlayer.create returns null when it cannot build a player. The following
            // setVolume then throws, and that lands in the catch below with the codec warning and
            // error 25.
            mediaPlayer = MediaPlayer.create(ctx, resourceID);
            mediaPlayer.setVolume(volumeLevel, volumeLevel);
            mediaPlayer.start();
        } catch (Exception e) {
            ToastHelper.showLong("Проблемы при работе с аудио-кодеками");
            ToastHelper.showError(25, e);
        }
    }

    /**
     * For example, 7 becomes 0.7. The new level only reaches players started afterwards, because
     * it is applied in playResourcse.
     */
    public void setVolume(int value){
        volumeLevel = value / 10f;
    }
}
