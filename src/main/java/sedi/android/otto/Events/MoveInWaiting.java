/*
 * Event holding a speed and a distance as integers, set once by the constructor and read through
 * getters.
 */
package sedi.android.otto.Events;

public class MoveInWaiting {

    private int mSpeed;
    private int mDistance;

    public MoveInWaiting(int speed, int distance) {
        mSpeed = speed;
        mDistance = distance;
    }

    public int getSpeed() {
        return mSpeed;
    }

    public int getDistance() {
        return mDistance;
    }
}
