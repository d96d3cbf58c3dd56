/*
 * Plays sound resources through two MediaPlayer instances owned by one shared object. One player
 * is for order-appointed sounds, and each new request stops and replaces the sound that is
 * playing. The other player is for all other sounds, and a request is ignored while that player is
 * still playing. Both players are released and recreated from BaseActivity.Instance on each play.
 * Both take their volume from getVolumeLevel. Failures are reported through ToastHelper with a
 * distinct code per method instead of being thrown.
 */
package sedi.android.media;

import android.media.MediaPlayer;

import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class MediaHelper {

    private static MediaHelper ourInstance = new MediaHelper();

    public static MediaHelper GetInstance() {
        return ourInstance;
    }

    MediaPlayer mAppointedPlayer=new MediaPlayer();
    MediaPlayer mOtherPlayer = new MediaPlayer();

    private MediaHelper() {
    }

    public void playOrderAppointed(int resID, boolean loop){
        try {
            this.stopOrderAppointed();
            // The old instance is released before it is replaced, so its native player resources
            // are not held after the reference is overwritten.
            if (mAppointedPlayer != null) mAppointedPlayer.release();
            mAppointedPlayer = MediaPlayer.create(BaseActivity.Instance, resID);
            float volume=this.getVolumeLevel();
            mAppointedPlayer.setVolume(volume, volume);
            mAppointedPlayer.setLooping(loop);
            mAppointedPlayer.start();
        }
        catch (Exception ex)
        {
            ToastHelper.showError(16,ex);
        }
    }

    public void stopOrderAppointed(){
        try {
            if (mAppointedPlayer != null) mAppointedPlayer.stop();
        }
        catch (IllegalStateException ex){
            ToastHelper.showError(18,ex);
        }
    }


    public void playMedia(int resID, boolean loop){
        try {
            // A sound that is still playing is not interrupted: the call does nothing until that
            // sound ends or stopMedia is called.
            if(mOtherPlayer == null || !mOtherPlayer.isPlaying()) {
                if (mOtherPlayer != null) mOtherPlayer.release();
                mOtherPlayer = MediaPlayer.create(BaseActivity.Instance, resID);
                float volume=this.getVolumeLevel();
                mOtherPlayer.setVolume(volume, volume);
                mOtherPlayer.setLooping(loop);
                mOtherPlayer.start();
            }
        }
        catch (Exception ex)
        {
            ToastHelper.showError(15,ex);
        }
    }

    public void stopMedia(){
        try {
            if (mOtherPlayer != null) mOtherPlayer.stop();
        }
        catch (IllegalStateException ex){
            ToastHelper.showError(17,ex);
        }
    }

    /**
     * Maps the stored VOLUME setting onto a logarithmic gain of 1 - log10(10 - VOLUME). For
     * example, 0 gives 1 - 1 = 0, 5 gives about 1 - 0.699 = 0.301, and 9 gives 1 - 0 = 1.
     */
    public float getVolumeLevel(){
        double head = Prefs.getInt("VOLUME");
        double tail = 10 - head;
        double result = 1 - (Math.log(tail) / Math.log(10));
        return (float)result;
    }

}
