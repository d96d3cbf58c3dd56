/*
 * Event pairing a message with the car photo types it lists; the constructor stores both
 * references as passed and the getters return them unchanged.
 */
package sedi.android.otto.Events;

import sedi.driverclient.activities.photo_control_activity.CarPhotoType;

public class PhotocontrolEvent {

    CarPhotoType[] needPhotos;
    String message;

    public PhotocontrolEvent(String message, CarPhotoType[] needPhotos)
    {
        this.message = message;
        this.needPhotos = needPhotos;
    }

    public String getMessage() {
        return message;
    }

    public CarPhotoType[] getNeedPhotos() {
        return needPhotos;
    }
}
