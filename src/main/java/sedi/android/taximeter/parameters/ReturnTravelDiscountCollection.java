/*
 * Collects return-travel discount services built from the raw tariff rows whose service type
 * resolves to ReturnTravelDiscount, and picks the one that best fits a moment, a driver position
 * and an optional transfer point. Selection first filters candidates by their geo point, then
 * refreshes each candidate's cached match count. It returns the candidate with the highest nonzero
 * count, or null if there is none.
 */
package sedi.android.taximeter.parameters;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.service_collections.ServiceCollectionBase;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class ReturnTravelDiscountCollection extends ServiceCollectionBase<ReturnTravelDiscount>
{
	public ReturnTravelDiscountCollection(QueryList<RawTariffParameter> parameters) throws Exception
	{
		if (parameters == null)
			throw new NullPointerException("parameters");

		// Only rows that ToServiceType mapped from RateAllowance with the ReturnTravelDiscount
		// measure are kept.
		for (RawTariffParameter parameter : parameters.Where(new IWhere<RawTariffParameter>() {
			@Override
			public boolean Condition(final RawTariffParameter params) {
				return params.GetServiceType() == ServiceType.ReturnTravelDiscount;
			}
		}))
		{
			this.add(new ReturnTravelDiscount(parameter));
		}
	}

	public Class GetServiceType()
	{
		return ReturnTravelDiscount.class;
	}

	public GroupServiceType GetGroupService()
	{
		return GroupServiceType.RateAllowance;
	}

	public ParameterMeasure GetParameterMeasure()
	{
		return ParameterMeasure.ReturnTravelDiscount;
	}

	public QueryList<ICostService> GetServices()
	{
		QueryList<ICostService> services = new QueryList<ICostService>();
		// Builds a new list of the same items typed as ICostService.
		for (ReturnTravelDiscount item : this)
		{
			services.add(item);
		}
		return services;
	}

	public ReturnTravelDiscount GetSuitableInstance(final DateTime currentTime,
													final LatLong driverPosition,
													final GeoPointParameter transferGeoPoint)
	{
		QueryList<ReturnTravelDiscount> collection;

		// Without a transfer point, only discounts whose geo point is disabled qualify; with one,
		// only discounts whose geo point matches it.
		if (transferGeoPoint == null) {
			collection = Where(new IWhere<ReturnTravelDiscount>() {
				public boolean Condition(final ReturnTravelDiscount item) {
					return !item.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled();
				}
			});
		}
		else {
			collection = Where(new IWhere<ReturnTravelDiscount>() {
				public boolean Condition(final ReturnTravelDiscount item) {
					return item.GetMutexGeoParameter().GetGeoPointParameter().IsMatch(transferGeoPoint);
				}
			});
		}

		for (ReturnTravelDiscount item : collection)
		{
			// The cached counts must be refreshed here, because the filter and ordering below read
			// them rather than recomputing them.
			item.UpdateCacheCountMatches(currentTime, driverPosition, transferGeoPoint);
		}

		// Candidates with a zero count are dropped, and FirstOrDefault yields null when none
		// remain; otherwise the highest count comes first.
		ReturnTravelDiscount travelDiscount = collection
				.Where(new IWhere<ReturnTravelDiscount>() {
					@Override
					public boolean Condition(final ReturnTravelDiscount item) {
						return item.GetCacheCountMatches() != 0;
					}
				}).OrderByDescending(new IOrderBy<ReturnTravelDiscount>() {
					@Override
					public Comparable OrderBy(ReturnTravelDiscount el) {
						return el.GetCacheCountMatches();
					}
				}).FirstOrDefault();

		return travelDiscount;
	}
}
