/*
 * Represents a minimal rent cost entry built from a raw tariff parameter: the constructor reads
 * the cost and included hours, parses the time range, calendar and geo conditions, and keeps the
 * raw parameter as well. UpdateCacheCountMatches runs CheckMatches against the current time,
 * driver position and transfer point and stores the count for GetCacheCountMatches, so it must run
 * before that value is read. FindConflict compares this entry's enabled conditions with other
 * entries of exactly this class, and GetDetails and the condition-string methods read the same
 * fields.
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
import sedi.android.taximeter.parameters.HoursParameter;
import sedi.android.taximeter.parameters.MutexCalendarParameter;
import sedi.android.taximeter.parameters.MutexGeoParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;

public class MinimalCostRent implements ICostService, IServiceConditions, Comparable<MinimalCostRent>
{
	/**
	 * Result of the last CheckMatches call, which stays 0 until UpdateCacheCountMatches runs.
	 */
	private int  mCacheCountMatches;

	private IServiceCollection m_parentCollection;

	private double m_cost;
	private TimeRangeParameter m_timeRangeParameter;
	private HoursParameter m_includedHours; //Количество включенных часов.
	private MutexCalendarParameter m_mutexCalendarParameter;
	private MutexGeoParameter m_mutexGeoParameter;
	/**
	 * Kept as parsed so that GetRawTariffParameter can return it.
	 */
	private RawTariffParameter m_rawTariffParameter;

	public MinimalCostRent()
	{}

	/**
	 * Конструктор. Создает стоимость для услуги и заполняет условия.
	 *
	 * @param rawTariffParameter Сырая услуга.
	 */
	public MinimalCostRent(RawTariffParameter rawTariffParameter)
	{
		// The raw parameter must not be null, since its cost is read first.
		m_cost = rawTariffParameter.GetCost();

		// Goes through SetIncludedHours so the parsed hours are marked with SetCondition(false)
		// before use.
		SetIncludedHours(HoursParameter.Parse(rawTariffParameter));
		m_timeRangeParameter = TimeRangeParameter.Parse(rawTariffParameter);
		m_mutexCalendarParameter = new MutexCalendarParameter(HolidayParameter.Parse(rawTariffParameter),
				DayOfWeekParameter.Parse(rawTariffParameter));
		m_mutexGeoParameter = new MutexGeoParameter(GeoPointParameter.Parse(rawTariffParameter),
				GeoPointGroupParameter.Parse(rawTariffParameter),
				GeozoneParameter.Parse(rawTariffParameter));

		m_rawTariffParameter = rawTariffParameter;
	}

	public int GetCacheCountMatches()
	{
		return mCacheCountMatches;
	}

	/**
	 * Возвращает число включенных часов.
	 *
	 * @return Число включенных часов.
	 */
	public HoursParameter GetIncludedHours()
	{
		return m_includedHours;
	}

	private void SetIncludedHours(HoursParameter includedHours)
	{
		m_includedHours = includedHours;
		if (m_includedHours != null)
		{
			// Included hours are marked false here and are also left out of
			// GetCountEnabledParameters and CheckMatches, though GetParameterConditions still
			// lists them when enabled.
			m_includedHours.SetCondition(false);
		}
	}

	@Override
	public MutexCalendarParameter GetMutexCalendarParameter()
	{
		return m_mutexCalendarParameter;
	}

	@Override
	public MutexGeoParameter GetMutexGeoParameter()
	{
		return m_mutexGeoParameter;
	}

	@Override
	public TimeRangeParameter GetTimeRange()
	{
		return m_timeRangeParameter;
	}

	@Override
	/**
	 * Возвращает стоимость услуги.
	 *
	 * @return Стоимость услуги.
	 */
	public double GetCost()
	{
		return m_cost;
	}

	@Override
	/**
	 * Задает стоимость услуги.
	 */
	public void SetCost(double aCost)
	{
		m_cost = aCost;
	}

	@Override
	public GroupServiceType GetGroupServiceType()
	{
		return GroupServiceType.MinimalCostRent;
	}

	@Override
	public ParameterMeasure GetParameterMeasure()
	{
		return ParameterMeasure.MoneyUnit;
	}

	@Override
	public String GetParameterConditions()
	{
		ArrayList<String> parametersText = new ArrayList<>();

		// Unlike GetCountEnabledParameters, this includes the included hours when enabled; each
		// text is followed by ";", so no enabled parameter gives an empty string.
		if (m_includedHours.IsEnabled())parametersText.add(m_includedHours.toString());
		if (m_timeRangeParameter.IsEnabled())parametersText.add(m_timeRangeParameter.toString());
		if (m_mutexCalendarParameter.IsEnabled())parametersText.add(m_mutexCalendarParameter.toString());
		if (m_mutexGeoParameter.IsEnabled())parametersText.add(m_mutexGeoParameter.toString());

		StringBuilder parameterConditionStringBuilder = new StringBuilder();
		for (String conditionName : parametersText)
		{
			parameterConditionStringBuilder
					.append(conditionName)
					.append(";");
		}
		return parameterConditionStringBuilder.toString();
	}

	@Override
	public String GetConditionsMeasure()
	{
		ArrayList<String> parametersText = new ArrayList<String>();

		// Uses the same order and separator, with names in place of text; the time range uses the
		// literal name "TimeRange".
		if (m_includedHours.IsEnabled())
			parametersText.add(HoursParameter.PARAMETER_NAME);
		if (m_timeRangeParameter.IsEnabled())
			parametersText.add("TimeRange");
		if (m_mutexCalendarParameter.IsEnabled())
			parametersText.add(m_mutexCalendarParameter.GetParameterName());
		if (m_mutexGeoParameter.IsEnabled())
			parametersText.add(m_mutexGeoParameter.GetParameterName());

		StringBuilder parameterConditionStringBuilder = new StringBuilder();
		for (String conditionName : parametersText)
		{
			parameterConditionStringBuilder
					.append(conditionName)
					.append(";");
		}

		return parameterConditionStringBuilder.toString();
	}

	@Override
	public String GetDetails()
	{
		// The cost is cast to int, which drops any fraction so that 149.9 shows as 149, and the
		// included hours are formatted through their string form; the time range and calendar are
		// not shown.
		return String.format("Минималка %1$sРуб " +
						"Включено %2$sчас." +
						" %3$s",
				(int) GetCost(),
				GetIncludedHours(),
				GetMutexGeoParameter().GetDetails());
	}


	public RawTariffParameter GetRawTariffParameter()
	{
		return m_rawTariffParameter;
	}

	public IServiceCollection GetParentCollection()
	{
		return m_parentCollection;
	}

	public void SetParentCollection(IServiceCollection parentCollection)
	{
		m_parentCollection = parentCollection;
	}

	@Override
	public int compareTo(MinimalCostRent compareObject)
	{
		// Treats any two instances as equal, so ordering by this comparison never separates
		// entries.
		return 0;
	}

	/**
	 * Возвращает количество включенных параметров.
	 *
	 * @return Возвращает количество включенных параметров.
	 */
	private int GetCountEnabledParameters()
	{
		// Counts the time range and the two mutex objects, at most 3, and leaves the included
		// hours out.
		int result = 0;
		if (m_timeRangeParameter.IsEnabled())result++;
		if (m_mutexCalendarParameter.IsEnabled())result++;
		if (m_mutexGeoParameter.IsEnabled())result++;
		return result;
	}

	/**
	 * Проверяет он имеет конфликты относительно других услуг с теми же условиями.
	 *
	 * @param group Список услуг.
	 * @return Признак наличия конфликтов.
	 */
	public boolean FindConflict(List<ICostService> group)
	{
		// Loops over the whole list and returns true at the first conflicting entry; an empty
		// list, or one holding only this entry, gives false.
		for (ICostService iTimeGroup : group)
		{
			// Only entries whose runtime class is exactly MinimalCostRent are compared, and this
			// entry is skipped by identity.
			if (iTimeGroup.getClass() == MinimalCostRent.class)
			{
				if (iTimeGroup != this)
				{
					MinimalCostRent group2 = (MinimalCostRent) iTimeGroup;

					// Entries that differ in whether any of the three conditions is enabled are
					// skipped, so only entries enabling the same kinds of condition can conflict.
					if (group2.GetTimeRange().IsEnabled() != m_timeRangeParameter.IsEnabled())
						continue;
					if (group2.GetMutexCalendarParameter().IsEnabled() != m_mutexCalendarParameter.IsEnabled())
						continue;
					if (group2.GetMutexGeoParameter().IsEnabled() != m_mutexGeoParameter.IsEnabled())
						continue;

					// Two entries with no enabled conditions are reported as conflicting at once.
					if (group2.GetCountEnabledParameters() == 0 && GetCountEnabledParameters() == 0)
					{
						return true;
					}

					int countConflict = 0;
					if (m_timeRangeParameter.FindConflict(group2.GetTimeRange()))
						countConflict++;
					if (m_mutexCalendarParameter.FindConflict(group2.GetMutexCalendarParameter()))
						countConflict++;
					if (m_mutexGeoParameter.FindConflict(group2.GetMutexGeoParameter()))
						countConflict++;

					// With only a time range enabled on both and the time range FindConflict
					// reporting true, countConflict is 1, which equals the enabled count of 1, so
					// the first such entry returns true.
					if (countConflict == GetCountEnabledParameters())
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Обновляет количество совпадений для минициальной стоимости.
	 *
	 * @param currentTime    - текущее время.
	 * @param driverPosition - Позиция, с которой синхронизировался таксометр.
	 * @param transferGeoPoint    - Входящий параметр гео-точка.
	 */
	public void UpdateCacheCountMatches(DateTime currentTime,
										LatLong driverPosition,
										GeoPointParameter transferGeoPoint)
	{
		// Stores the -1, 0 or positive result of CheckMatches, which GetCacheCountMatches reads
		// back.
		mCacheCountMatches = CheckMatches(currentTime, driverPosition, transferGeoPoint);
	}

	/**
	 * Возвращает количество совпавших условий минимальной стоимости.
	 *
	 * @param currentTime    - Текущее время.
	 * @param driverPosition - Позиция, с которой синхронизировался таксометр.
	 * @param transferGeoPoint    - Входящий параметр гео-точка.
	 * @return Количество совпавших условий минимальной стоимости, 0 если хотя бы одно из условий
	 * не совпало, или -1 если ни одно условие не включено.
	 */
	private int CheckMatches(DateTime currentTime,
							 LatLong driverPosition,
							 GeoPointParameter transferGeoPoint)
	{
		// With no time range, calendar or geo condition enabled, the entry returns -1 at once,
		// before any check runs.
		if (!m_timeRangeParameter.IsEnabled() &&
				!m_mutexCalendarParameter.IsEnabled() &&
				!m_mutexGeoParameter.IsEnabled())
		{
			// Нет действительного условия для этой минимальной стоимости.
			return -1;
		}

		// Each check that fails returns 0 at once and each that passes adds 1, so a time range and
		// a holiday that both match give 2.
		int result = 0;
		if (m_timeRangeParameter.IsEnabled())
		{
			if (!m_timeRangeParameter.IsInRange(currentTime))
				return 0;
			result++;
		}
		if (m_mutexCalendarParameter.GetHolidayParameter().IsEnabled())
		{
			if (!m_mutexCalendarParameter.GetHolidayParameter().IsMatch(currentTime)) return 0;
			result++;
		}

		if (m_mutexCalendarParameter.GetDayOfWeekParameter().IsEnabled())
		{
			if (!m_mutexCalendarParameter.GetDayOfWeekParameter().IsMatch(currentTime)) return 0;
			result++;
		}

		// The zone is tested against the driver position.
		if (m_mutexGeoParameter.GetGeozoneParameter().IsEnabled())
		{
			if (m_mutexGeoParameter.GetGeozoneParameter().IsMatch(new LatLong(driverPosition.Latitude, driverPosition.Longitude)))
				result++;
			else
				return 0;
		}

		// A null transfer point skips the geo point and group checks without failing them.
		if (m_mutexGeoParameter.GetGeoPointParameter().IsEnabled() && transferGeoPoint != null)
		{
			if (m_mutexGeoParameter.GetGeoPointParameter().IsMatch(transferGeoPoint))
				result++;
			else
				return 0;
		}

		if (m_mutexGeoParameter.GetGeoPointGroupParameter().IsEnabled() && transferGeoPoint != null)
		{
			if (m_mutexGeoParameter.GetGeoPointGroupParameter().IsMatch(transferGeoPoint))
				result++;
			else
				return 0;
		}

		return result;
	}
}
