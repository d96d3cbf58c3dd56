package sedi.android.utils;

import sedi.android.net.transfer_object.LatLong;

/**
 * Named circular zone around a position with a radius.
 */
public class TransferPoint {
	private int mId;
	private String mName;
	private double mRadius;
    private LatLong mPosition;
		
	public TransferPoint(int aId, String aName, double aRadius, LatLong aPosition) {
		mId = aId;
		mName = aName;
		mRadius = aRadius;
        mPosition = aPosition;
	}
	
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
	
	public double getRadius() {
		return mRadius;
	}
	
	public void setRadius(double aRadius) {
		mRadius = aRadius;
	}
	
	public LatLong getPosition() {
		return mPosition;
	}
	
	public void setPosition(LatLong aPosition) {
		mPosition = aPosition;
	}
	
	/**
	 * The distance is in kilometres, so mRadius must be in kilometres too. A driver exactly on the
	 * boundary counts as inside.
	 */
	public boolean isDriverInPoint(LatLong aDriverPosition) {
		double distance = GeoTools.calculateDistance(mPosition, aDriverPosition, Units.Kilometers);
		return (mRadius >= distance) ? true : false;  
	}
}
