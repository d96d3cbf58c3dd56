/*
 * Tariff types a cost row can target, with conversions between a type and its spinner position
 * from 0 to 4.
 */
package sedi.driverclient.activities.driver_filter_activity;

public enum TariffType {
	All,
	City,
	Intercity,
	Transfer,
	Rent;	
	
	/**
	 * All takes the default branch and maps to 0.
	 */
	public static int getPosition(TariffType tariffType) {
		
		int position = 0;
		
		switch (tariffType) {
		case City:
			position = 1;
			break;
		case Intercity:
			position = 2;
			break;
		case Transfer:
			position = 3;
			break;
		case Rent:
			position = 4;
			break;
			
		default:
			break;
		}
		
		return position;
	}
	
	public static TariffType getTariff(int position) {
		
		TariffType tariffType;
		
		switch (position) {
		case 0:
			tariffType = All;
			break;			
		case 1:
			tariffType = City;
			break;
		case 2:
			tariffType = Intercity;
			break;
		case 3:
			tariffType = Transfer;
			break;
		case 4:
			tariffType = Rent;
			break;
			
		// Out-of-range positions, such as -1 from a spinner with nothing selected, become All.
		default:
			tariffType = All;
			break;
		}
		
		return tariffType;
	}
}
