/*
 * Value holder for one tariff type's cost limits in the driver filter; the three costs default to
 * zero.
 */
package sedi.driverclient.activities.driver_filter_activity;

public class FilterCostDetail {	
	
	int mMinCost = 0;
	int mIncluded = 0;
	int mKmCost = 0;
	TariffType mTariffType;
	
	public FilterCostDetail() {   
	}

	public FilterCostDetail(int minCost, int included, int kmCost, TariffType tariffType) {
		mMinCost = minCost;
		mIncluded = included;
		mKmCost = kmCost;
		mTariffType = tariffType;
	}

	public int getMinCost() {
		return mMinCost;
	}

	public int getIncluded() {
		return mIncluded;
	}

	public int getKmCost() {
		return mKmCost;
	}
	
	public TariffType getTariffType() {	
		return mTariffType;
	}
	
	/**
	 * The tariff type is ignored here; the filter screen skips details for which this is true.
	 */
	public boolean isEmpty() {
		return (mMinCost == 0 && mIncluded == 0 && mKmCost == 0);		
	}
}
