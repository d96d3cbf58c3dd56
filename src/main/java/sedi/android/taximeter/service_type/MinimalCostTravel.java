/*
 * Models a minimum-fare tariff entry. One raw tariff record is parsed into a cost, included
 * minutes and distance, and three filter groups: time range, calendar and geo.
 * UpdateCacheCountMatches stores a match score for the current time, driver position and transfer
 * point. compareTo then orders instances by that cached score alone, so the update must come
 * before any sort. FindConflict compares this entry with other MinimalCostTravel entries whose
 * filter groups are switched on in the same pattern and reports whether their filters overlap. The
 * condition and measure strings list enabled parameters in one shared order, and GetDetails builds
 * a display line.
 */
package sedi.android.taximeter.service_type;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.DayOfWeekParameter;
import sedi.android.taximeter.parameters.GeoPointGroupParameter;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.GeozoneParameter;
import sedi.android.taximeter.parameters.HolidayParameter;
import sedi.android.taximeter.parameters.MinutesParameter;
import sedi.android.taximeter.parameters.MutexCalendarParameter;
import sedi.android.taximeter.parameters.MutexGeoParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;
import sedi.android.taximeter.parameters.TravelDistanceParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;

public class MinimalCostTravel implements ICostService, IServiceConditions,
		Comparable<MinimalCostTravel> {
	private double m_cost;
	private MinutesParameter m_includedMinutes;
	private TimeRangeParameter m_timeRange;
	private MutexCalendarParameter m_mutexCalendarParameter;
	private MutexGeoParameter m_mutexGeoParameter;
	private TravelDistanceParameter m_includedDistance;
	private IServiceCollection m_parentCollection;
	private RawTariffParameter m_rarrifParameter;
	/**
	 * Score from the last UpdateCacheCountMatches call: -1 when no filter group is enabled, 0 when
	 * a check failed, otherwise the number of passed checks. It stays 0 until the first update.
	 */
	private int m_cacheCountMatches;

	/**
	 * Every parameter is parsed from the same raw record, and the record itself is kept for
	 * GetTarrifParameter. The cost is copied once, so a later SetCost changes m_cost but not the
	 * record.
	 */
	public MinimalCostTravel(RawTariffParameter rarrifParameter) {
		m_cost = rarrifParameter.GetCost();
		m_includedMinutes = MinutesParameter.Parse(rarrifParameter);
		m_timeRange = TimeRangeParameter.Parse(rarrifParameter);
		m_includedDistance = TravelDistanceParameter.Parse(rarrifParameter);
		m_mutexCalendarParameter = new MutexCalendarParameter(
				HolidayParameter.Parse(rarrifParameter),
				DayOfWeekParameter.Parse(rarrifParameter));
		m_mutexGeoParameter = new MutexGeoParameter(
				GeoPointParameter.Parse(rarrifParameter),
				GeoPointGroupParameter.Parse(rarrifParameter),
				GeozoneParameter.Parse(rarrifParameter));
		m_rarrifParameter = rarrifParameter;
	}

	public int GetCacheCountMatches() {
		return m_cacheCountMatches;
	}

	@Override
	public GroupServiceType GetGroupServiceType() {
		return GroupServiceType.MinimalCostTravel;
	}

	public TravelDistanceParameter GetIncludedDistance() {
		return m_includedDistance;
	}

	/**
	 * Stores the parameter and calls SetCondition(false) on it only when it is not null; a null
	 * argument is stored as is.
	 */
	private void SetIncludedDistance(TravelDistanceParameter includedDistance) {
		this.m_includedDistance = includedDistance;
		if (null != this.m_includedDistance) {
			m_includedDistance.SetCondition(false);
		}
	}

	public MinutesParameter GetIncludedMinutes() {
		return m_includedMinutes;
	}

	private void SetIncludedMinutes(MinutesParameter includedMinutes) {
		this.m_includedMinutes = includedMinutes;
		if (null != m_includedMinutes) {
			m_includedMinutes.SetCondition(false);
		}
	}

	@Override
	public MutexCalendarParameter GetMutexCalendarParameter() {
		return m_mutexCalendarParameter;
	}

	@Override
	public MutexGeoParameter GetMutexGeoParameter() {
		return m_mutexGeoParameter;
	}

	@Override
	public TimeRangeParameter GetTimeRange() {
		return m_timeRange;
	}

	@Override
	public double GetCost() {
		return m_cost;
	}

	@Override
	public void SetCost(double cost) {
		this.m_cost = cost;

	}

	@Override
	public ParameterMeasure GetParameterMeasure() {

		return ParameterMeasure.MoneyUnit;
	}

	/**
	 * Counts the filter groups that are switched on, from 0 to 3. Included minutes and distance
	 * are not filters and are not counted. FindConflict uses this count both to detect two
	 * unfiltered entries and as the number of overlaps a conflict needs.
	 */
	private int GetCountEnabledParameters() {
		int count = 0;

		if (m_timeRange.IsEnabled())
			count++;

		if (m_mutexGeoParameter.IsEnabled())
			count++;

		if (m_mutexCalendarParameter.IsEnabled())
			count++;

		return count;
	}

	@Override
	public String GetParameterConditions() {
		// Each enabled parameter adds its text plus a trailing ';', in the order minutes,
		// distance, time range, calendar, geo. With nothing enabled the result is an empty string.
		// For example, enabled minutes and time range give "<minutes>;<time range>;".
		final List<String> paramers = new ArrayList<String>();

		if (m_includedMinutes.IsEnabled())
			paramers.add(m_includedMinutes.toString());

		if (m_includedDistance.IsEnabled())
			paramers.add(m_includedDistance.toString());

		if (m_timeRange.IsEnabled())
			paramers.add(m_timeRange.toString());

		if (m_mutexCalendarParameter.IsEnabled())
			paramers.add(m_mutexCalendarParameter.toString());

		if (m_mutexGeoParameter.IsEnabled())
			paramers.add(m_mutexGeoParameter.toString());

		StringBuilder sb = new StringBuilder();

		for (String str : paramers)
			sb.append(str).append(";");

		return sb.toString();
	}

	@Override
	public String GetConditionsMeasure() {
		// Names come in the same order as in GetParameterConditions, so the n-th name labels the
		// n-th condition there.
		final List<String> m_measureArray = new ArrayList<String>();

		if (m_includedMinutes.IsEnabled())
			m_measureArray.add(MinutesParameter.PARAMETER_NAME);

		if (m_includedDistance.IsEnabled())
			m_measureArray.add("TravelDistance");

		if (m_timeRange.IsEnabled())
			m_measureArray.add("TimeRange");

		if (m_mutexCalendarParameter.IsEnabled())
			m_measureArray.add(m_mutexCalendarParameter.GetParameterName());

		if (m_mutexGeoParameter.IsEnabled())
			m_measureArray.add(m_mutexGeoParameter.GetParameterName());

		StringBuilder sb = new StringBuilder();

		for (String str : m_measureArray)
			sb.append(str).append(";");

		return sb.toString();
	}

	public IServiceCollection GetParentCollection() {
		return m_parentCollection;
	}

	public void SetParentCollection(IServiceCollection parentCollection) {
		this.m_parentCollection = parentCollection;
	}

	public RawTariffParameter GetTarrifParameter() {
		return m_rarrifParameter;
	}

	/**
	 * compareTo reads only the cached score, so this must run before sorting.
	 */
	public void UpdateCacheCountMatches(DateTime currentTime,
			LatLong driverPosition, GeoPointParameter transferGeoPoint) {
		m_cacheCountMatches = CheckMatches(currentTime, driverPosition,
				transferGeoPoint);

	}

	private int CheckMatches(DateTime currentTime, LatLong driverPosition,
			GeoPointParameter transferGeoPoint) {
		// Only the three filter groups decide whether any check applies. Without one the result is
		// -1, which sorts below 0 and every positive score.
		boolean isExistConditionsFilter = GetTimeRange().IsEnabled()
				|| GetMutexCalendarParameter().IsEnabled()
				|| GetMutexGeoParameter().IsEnabled();

		if (!isExistConditionsFilter)
			return -1;

		int countMatched = 0;

		// Checks run in a fixed order, and the first failure returns 0 at once, skipping the rest;
		// each pass adds one. Example: the time is in range and the day of week matches, with
		// nothing else enabled, which gives 2.
		if (GetTimeRange().IsEnabled()) {
			boolean isMatched = GetTimeRange().IsInRange(currentTime);

			if (isMatched)
				countMatched++;
			else
				return 0;
		}

		if (GetMutexCalendarParameter().GetHolidayParameter().IsEnabled()) {
			boolean isMatched = GetMutexCalendarParameter()
					.GetHolidayParameter().IsMatch(currentTime);

			if (isMatched)
				countMatched++;
			else
				return 0;
		}

		if (GetMutexCalendarParameter().GetDayOfWeekParameter().IsEnabled()) {
			boolean isMatched = GetMutexCalendarParameter()
					.GetDayOfWeekParameter().IsMatch(currentTime);

			if (isMatched)
				countMatched++;
			else
				return 0;

		}

		// A new LatLong is built from the driver's latitude and longitude for the geozone test, so
		// driverPosition must not be null while a geozone filter is on.
		if (GetMutexGeoParameter().GetGeozoneParameter().IsEnabled()) {
			boolean isMatched = GetMutexGeoParameter().GetGeozoneParameter()
					.IsMatch(
							new LatLong(driverPosition.Latitude,
									driverPosition.Longitude));

			if (isMatched)
				countMatched++;
			else
				return 0;
		}

		// With a null transfer point this check is skipped, so it neither adds to the score nor
		// fails it. If it is the only check enabled, the result is 0, the same value a failed
		// check gives.
		if (GetMutexGeoParameter().GetGeoPointParameter().IsEnabled()
				&& transferGeoPoint != null) {

			boolean isMatched = false;

			isMatched = GetMutexGeoParameter().GetGeoPointParameter().IsMatch(
					transferGeoPoint);

			if (isMatched)
				countMatched++;
			else
				return 0;

		}

		// The same holds for a geo point group.
		if (GetMutexGeoParameter().GetGeoPointGroupParameter().IsEnabled()
				&& transferGeoPoint != null) {
			if (GetMutexGeoParameter().GetGeoPointGroupParameter().IsMatch(transferGeoPoint))
				countMatched++;
			else
				return 0;
		}

		return countMatched;
	}

	/**
	 * The first pass keeps only other instances of exactly this class. Because it compares
	 * getClass, subclasses are left out. An instance is kept only if its time, calendar and geo
	 * groups are switched on in the same pattern as this one's, so entries with a different
	 * pattern are never reported as conflicting.
	 */
	public boolean FindConflict(List<ICostService> costServices) {
		List<ICostService> filtered = new ArrayList<ICostService>();

		for (ICostService service : costServices) {
			if (service.getClass() != MinimalCostTravel.class) {
				continue;
			}
			if (service == this)
				continue;

			if (((MinimalCostTravel) service).GetTimeRange().IsEnabled() != m_timeRange
					.IsEnabled()) {
				continue;
			}

			if (((MinimalCostTravel) service).GetMutexCalendarParameter()
					.IsEnabled() != m_mutexCalendarParameter.IsEnabled()) {
				continue;
			}

			if (((MinimalCostTravel) service).GetMutexGeoParameter()
					.IsEnabled() != m_mutexGeoParameter.IsEnabled()) {
				continue;
			}
			filtered.add(service);
		}

		// Because of that filtering, both entries compared here have the same number of enabled
		// groups.
		for (ICostService service : filtered) {
			// Two entries with no filters at all apply under the same circumstances, which counts
			// as a conflict.
			if (((MinimalCostTravel) service).GetCountEnabledParameters() == 0
					&& GetCountEnabledParameters() == 0) {
				return true;
			}

			int countIntersection = 0;

			boolean isTimeRangeIntersection = m_timeRange
					.FindConflict(((MinimalCostTravel) service)
							.GetTimeRange());

			if (isTimeRangeIntersection) {
				countIntersection++;
			}

			boolean isCalendarIntersection = m_mutexCalendarParameter
					.FindConflict(((MinimalCostTravel) service)
							.GetMutexCalendarParameter());

			if (isCalendarIntersection) {
				countIntersection++;
			}

			boolean isGeoIntersection = m_mutexGeoParameter
					.FindConflict(((MinimalCostTravel) service)
							.GetMutexGeoParameter());

			if (isGeoIntersection) {
				countIntersection++;
			}

			// A conflict needs the overlap count to equal this entry's enabled group count.
			// Example: time range and calendar on, geo off, gives a count of 2, so the three
			// FindConflict results must add up to exactly 2.
			if (countIntersection == GetCountEnabledParameters()) {
				return true;
			}
		}
		// Reached when no kept entry conflicts, including when the list holds no other
		// MinimalCostTravel.
		return false;
	}

	@Override
	public int compareTo(MinimalCostTravel compareObject) {
		// Orders by cached score ascending, so a sorted list ends with the entry that passed the
		// most checks. Equal scores compare as equal.
		if (m_cacheCountMatches < compareObject.m_cacheCountMatches) {
			return -1;
		} else if (m_cacheCountMatches == compareObject.m_cacheCountMatches) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public String GetDetails() {
		// Positional arguments are the cost cut to an int, the included distance and minutes
		// through their string form, then the geo group's details.
		return String.format("Минималка %1$sРуб Включено %2$sкм. %3$sмин. %4$s"
				,(int) GetCost(),
				GetIncludedDistance(),
				GetIncludedMinutes(),
				m_mutexGeoParameter.GetDetails());
	}
}
