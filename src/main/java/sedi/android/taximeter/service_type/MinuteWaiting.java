/*
 * Models a per-minute waiting charge. One raw tariff record is parsed into a cost per minute, a
 * free-minutes allowance and three filter groups: time range, calendar and geo.
 * UpdateCacheCountMatches stores a score from the current time, driver position and transfer
 * point. compareTo sorts instances by that cached score only, so the update must come first.
 * FindConflict looks for other MinuteWaiting entries whose enabled filter groups match this one's
 * pattern and overlap with it. Condition and measure strings list the enabled parameters in one
 * shared order, and GetDetails builds a display line.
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
import sedi.android.taximeter.service_collections.IServiceCollection;

public class MinuteWaiting implements ICostService, IServiceConditions,
		Comparable<MinuteWaiting> {
	private double m_cost;
	private MinutesParameter m_freeMinutes;
	private TimeRangeParameter m_timeRange;
	private MutexCalendarParameter m_mutexCalendarParameter;
	private MutexGeoParameter m_mutexGeoParameter;
	private IServiceCollection m_parentCollection;
	/**
	 * Cached CheckMatches result: -1, 0 or a count of passed checks. It is 0 until
	 * UpdateCacheCountMatches first runs, and it is the only value compareTo reads.
	 */
	private int m_cacheCountMatches;

	public int GetCacheCountMatches() {
		return m_cacheCountMatches;
	}

	/**
	 * Source record, kept so GetTarrifParameter can hand it back.
	 */
	private RawTariffParameter m_tarrifParameter;

	@Override
	public GroupServiceType GetGroupServiceType() {
		return GroupServiceType.Waiting;
	}

	/**
	 * Leaves every field null or zero. The condition, match, conflict and detail methods read the
	 * parameter fields without null checks, so they need an instance built from a raw record.
	 */
	public MinuteWaiting() {
	}

	/**
	 * The cost is copied from the record once; a later SetCost changes only m_cost.
	 */
	public MinuteWaiting(RawTariffParameter tarrifParameter) {
		m_cost = tarrifParameter.GetCost();
		m_freeMinutes = MinutesParameter.Parse(tarrifParameter);
		m_timeRange = TimeRangeParameter.Parse(tarrifParameter);
		m_mutexGeoParameter = new MutexGeoParameter(
				GeoPointParameter.Parse(tarrifParameter),
				GeoPointGroupParameter.Parse(tarrifParameter),
				GeozoneParameter.Parse(tarrifParameter));
		m_mutexCalendarParameter = new MutexCalendarParameter(
				HolidayParameter.Parse(tarrifParameter),
				DayOfWeekParameter.Parse(tarrifParameter));
		m_tarrifParameter = tarrifParameter;
	}

	public MinutesParameter GetFreeMinutes() {
		return m_freeMinutes;
	}

	/**
	 * Stores the parameter and calls SetCondition(false) on it only when it is not null.
	 */
	private void SetFreeMinutes(MinutesParameter freeMinutes) {
		this.m_freeMinutes = freeMinutes;

		if (null != m_freeMinutes) {
			m_freeMinutes.SetCondition(false);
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

		return ParameterMeasure.Min;
	}

	@Override
	public String GetParameterConditions() {
		// Enabled parameters are added in the order free minutes, time range, calendar, geo, each
		// followed by ';'. With none enabled the result is an empty string.
		final List<String> parameters = new ArrayList<String>();

		if (m_freeMinutes.IsEnabled())
			parameters.add(m_freeMinutes.toString());

		if (m_timeRange.IsEnabled())
			parameters.add(m_timeRange.toString());

		if (m_mutexCalendarParameter.IsEnabled())
			parameters.add(m_mutexCalendarParameter.toString());

		if (m_mutexGeoParameter.IsEnabled())
			parameters.add(m_mutexGeoParameter.toString());

		StringBuilder sb = new StringBuilder();

		for (String str : parameters)
			sb.append(str).append(";");

		return sb.toString();
	}

	@Override
	public String GetConditionsMeasure() {
		// Uses the same order as GetParameterConditions, so each name lines up with its condition
		// text.
		final List<String> m_measureArray = new ArrayList<String>();

		if (m_freeMinutes.IsEnabled())
			m_measureArray.add(MinutesParameter.PARAMETER_NAME);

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
		return m_tarrifParameter;
	}

	/**
	 * Counts enabled filter groups, from 0 to 3; free minutes are not a filter and are not
	 * counted.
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

	/**
	 * Must run before sorting, since compareTo compares only the cached value.
	 */
	public void UpdateCacheCountMatches(DateTime currentTime,
			LatLong driverPosition, GeoPointParameter transferGeoPoint) {
		m_cacheCountMatches = CheckMatches(currentTime, driverPosition,
				transferGeoPoint);

	}

	/**
	 * Returns -1 with no filters enabled, 0 on the first failing check, and otherwise the number
	 * of passed checks. The driver position is read only for a geozone check.
	 */
	private int CheckMatches(DateTime currentTime, LatLong driverPosition,
			GeoPointParameter transferGeoPoint) {
		boolean isExistConditionsFilter = m_timeRange.IsEnabled()
				|| m_mutexCalendarParameter.IsEnabled()
				|| m_mutexGeoParameter.IsEnabled();

		if (!isExistConditionsFilter)
			return -1;

		int countMatched = 0;

		// Each passed check adds one. The checks run time range, holiday, day of week, geozone,
		// geo point, then geo point group. Example: a matching time range followed by a
		// non-matching holiday returns 0 without reaching the geo checks.
		if (m_timeRange.IsEnabled()) {
			boolean isMatched = m_timeRange.IsInRange(currentTime);

			if (isMatched)
				countMatched++;
			else
				return 0;
		}

		if (m_mutexCalendarParameter.GetHolidayParameter().IsEnabled()) {
			boolean isMatched = m_mutexCalendarParameter.GetHolidayParameter()
					.IsMatch(currentTime);

			if (isMatched)
				countMatched++;
			else
				return 0;
		}

		if (m_mutexCalendarParameter.GetDayOfWeekParameter().IsEnabled()) {
			boolean isMatched = m_mutexCalendarParameter.GetDayOfWeekParameter()
					.IsMatch(currentTime);

			if (isMatched)
				countMatched++;
			else
				return 0;

		}

		// driverPosition is copied into a new LatLong here, so it must not be null while a geozone
		// filter is on.
		if (m_mutexGeoParameter.GetGeozoneParameter().IsEnabled()) {
			boolean isMatched = m_mutexGeoParameter.GetGeozoneParameter()
					.IsMatch(new LatLong(driverPosition.Latitude, driverPosition.Longitude));

			if (isMatched)
				countMatched++;
			else
				return 0;
		}

		// A null transfer point skips this check without failing it. If it is the only enabled
		// check, the result is 0, the same value a failed check gives.
		if (m_mutexGeoParameter.GetGeoPointParameter().IsEnabled()
				&& transferGeoPoint != null) {

			boolean isMatched = false;

			isMatched = m_mutexGeoParameter.GetGeoPointParameter().IsMatch(
					transferGeoPoint);

			if (isMatched)
				countMatched++;
			else
				return 0;

		}

		// The same holds for a geo point group.
		if (m_mutexGeoParameter.GetGeoPointGroupParameter().IsEnabled()
				&& transferGeoPoint != null) {
			if (m_mutexGeoParameter.GetGeoPointGroupParameter().IsMatch(transferGeoPoint))
				countMatched++;
			else
				return 0;
		}

		return countMatched;

	}

	@Override
	public int compareTo(MinuteWaiting compareObject) {
		// Ascending by cached score, so after a sort the best-matching entry is last.
		if (m_cacheCountMatches < compareObject.m_cacheCountMatches) {
			return -1;
		} else if (m_cacheCountMatches == compareObject.m_cacheCountMatches) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Keeps only other instances of exactly MinuteWaiting (getClass, so subclasses are excluded)
	 * whose time, geo and calendar groups are on in the same pattern as this one's.
	 */
	public boolean FindConflict(List<ICostService> costServices) {
		List<MinuteWaiting> filtered = new ArrayList<MinuteWaiting>();

		for (ICostService service : costServices) {
			if (service.getClass() != MinuteWaiting.class) {
				continue;
			}

			if (service == this)
				continue;

			if (((MinuteWaiting) service).GetTimeRange().IsEnabled() != m_timeRange
					.IsEnabled()) {
				continue;
			}

			if (((MinuteWaiting) service).GetMutexGeoParameter().IsEnabled() != m_mutexGeoParameter
					.IsEnabled()) {
				continue;
			}

			if (((MinuteWaiting) service).GetMutexCalendarParameter()
					.IsEnabled() != m_mutexCalendarParameter.IsEnabled()) {
				continue;
			}
			filtered.add((MinuteWaiting) service);
		}

		for (MinuteWaiting service : filtered) {
			// Both entries unfiltered means both always apply, which is treated as a conflict.
			if (service.GetCountEnabledParameters() == 0
					&& GetCountEnabledParameters() == 0) {
				return true;
			}

			int countIntersection = 0;

			boolean isTimeRangeIntersection = m_timeRange.FindConflict(service
					.GetTimeRange());

			if (isTimeRangeIntersection) {
				countIntersection++;
			}

			boolean isMutexGeoIntersection = m_mutexGeoParameter
					.FindConflict(service.GetMutexGeoParameter());

			if (isMutexGeoIntersection) {
				countIntersection++;
			}

			boolean isMutexCalendarIntersection = m_mutexCalendarParameter
					.FindConflict(service.GetMutexCalendarParameter());

			if (isMutexCalendarIntersection) {
				countIntersection++;
			}

			// Example: only the time range is enabled, so one overlap result must be counted and
			// the total must be exactly 1 to be a conflict.
			if (countIntersection == GetCountEnabledParameters()) {
				return true;
			}
		}
		// No kept entry conflicts, including when the list holds no other MinuteWaiting.
		return false;
	}

	@Override
	public String GetDetails() {
		String freeMinutesString = "";
		if (m_freeMinutes.GetDetails() != "") {
			freeMinutesString = "Бесплатно " + m_freeMinutes.GetDetails();
		}
		// Positional arguments are the cost cut to an int, the optional free-minutes text, then
		// the time range, calendar and geo details, placed side by side with no separator added
		// here.
		return String.format(
				"Стоимость ожидания %1$sРуб/Мин; %2$s%3$s%4$s%5$s",
				(int) GetCost(), freeMinutesString,
				m_timeRange.GetDetails(),
				m_mutexCalendarParameter.GetDetails(),
				m_mutexGeoParameter.GetDetails());
	}
}
