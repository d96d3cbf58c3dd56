/*
 * Holds a parking's display name and position string, set once in the constructor, which takes the
 * name first and the position second.
 */
package sedi.android.ui.adapters;

public class Parking
{
	private String m_parkingPosition;
	private String m_parkingName;
	
	public Parking(String parkingName, String parkingPosition)
	{
		m_parkingPosition = parkingPosition;
		m_parkingName = parkingName;
	}
	
	public String GetParkingName()
	{
		return m_parkingName;
	}
	
	public String GetParkingPosition()
	{
		return m_parkingPosition;
	}
}
