/*
 * Abstract base for map objects that holds an integer id, a name and a colour, each with a public
 * getter and setter, plus a control sum string that only subclasses and same-package code can set.
 */
package sedi.android.gps;

import java.util.List;

import sedi.android.net.transfer_object.LatLong;

/**
 *
 * Объект на местности - имеет имя, цвет и id
 *
 */
public abstract class GeoObject{

    public int getId() {
        return mId;
    }

    public void setId(int aId) {
        mId = aId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String aName) {
        mName = aName;
    }

    public int getColor() { return mColor; }

    public void setColor(int aColor) { mColor = aColor; }

    public String getControlSumm() {
        return mControlSumm;
    }

    protected void setControlSumm(String aControlSumm) {
        mControlSumm = aControlSumm;
    }

    private List<LatLong> mPointsList;

    private int mId;
    private String mName;
    private int mColor;
    private String mControlSumm;
}
