/*
 * Represents one main-cost tariff entry: the constructor parses a raw tariff parameter into a cost
 * and a set of condition parameters, and the rest of the class reads those parameters.
 * UpdateCacheCountMatches runs CheckMatches against the current trip state and stores the count,
 * and compareTo uses that stored count to order entries, so it must run on each entry before they
 * are compared. CheckMatches also advances the distance and travel-time parameters with the
 * offsets it is given, so it changes shared condition state as it checks. FindConflict, GetDetails
 * and the two condition-string methods read the same parameters, and subclasses supply only the
 * measure unit through GetParameterMeasure.
 */
package sedi.android.taximeter.service_type;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.HistoryValues;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.AmountParameter;
import sedi.android.taximeter.parameters.ClientInCarParameter;
import sedi.android.taximeter.parameters.DayOfWeekParameter;
import sedi.android.taximeter.parameters.DistanceRangeParameter;
import sedi.android.taximeter.parameters.GeoPointGroupParameter;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.GeozoneParameter;
import sedi.android.taximeter.parameters.HolidayParameter;
import sedi.android.taximeter.parameters.MutexCalendarParameter;
import sedi.android.taximeter.parameters.MutexGeoParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.SpeedRangeParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;
import sedi.android.taximeter.parameters.TravelTimeRangeParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;
import sedi.android.taximeter.v2.Taximeter2;

public abstract class MainCostBase implements IAccumulativeService, IServiceConditions, Comparable<MainCostBase>
{
	/**
	 * Last value returned by CheckMatches, stored by UpdateCacheCountMatches and compared by
	 * compareTo; it stays 0 until the first update.
	 */
	private int m_cacheCountMatches;

	private IServiceCollection m_parentCollection;
	private double m_cost;
	private ClientInCarParameter m_clientInCar;
	private SpeedRangeParameter m_speedRange;
	private TimeRangeParameter m_timeRange;
	/**
	 * Holds the geo point, geo point group and geozone parameters together, and CheckMatches tests
	 * each part separately.
	 */
	private MutexGeoParameter m_mutexGeo;
	/**
	 * Holds the holiday and day-of-week parameters together; CheckMatches tests each part
	 * separately and counts each match.
	 */
	private MutexCalendarParameter m_mutexCalendar;
	private DistanceRangeParameter m_distanceRange;
	private AmountParameter m_amountParameter;
	private TravelTimeRangeParameter m_travelTimeRange;
	/**
	 * Assigned only in the constructor that takes a raw parameter; the no-argument constructor
	 * leaves it null.
	 */
	private HistoryValues m_historyValues;

	/**
	 * Leaves the cost at 0 and all parameter fields and the history values null.
	 */
	public MainCostBase()
	{

	}

	/**
	 * Конструктор. Создает стоимость для текущей услуги, и добавляет условия.
	 *
	 * @param rawTariffParameter Сырая услуга.
	 */
	public MainCostBase(RawTariffParameter rawTariffParameter)
	{
		// With a null raw parameter the cost stays 0 and the parameter fields stay null; only the
		// history values are still created below.
		if (rawTariffParameter != null)
		{
			m_cost = rawTariffParameter.GetCost();
			m_clientInCar = ClientInCarParameter.Parse(rawTariffParameter);
			m_speedRange = SpeedRangeParameter.Parse(rawTariffParameter);
			m_timeRange = TimeRangeParameter.Parse(rawTariffParameter);
			// The geo point, group and zone parsed from the same raw parameter are combined into
			// one mutex object, and the holiday and day-of-week parameters are likewise combined
			// into one calendar object below.
			m_mutexGeo = new MutexGeoParameter(GeoPointParameter.Parse(rawTariffParameter),
					GeoPointGroupParameter.Parse(rawTariffParameter),
					GeozoneParameter.Parse(rawTariffParameter));
			m_mutexCalendar = new MutexCalendarParameter(HolidayParameter.Parse(rawTariffParameter),
					DayOfWeekParameter.Parse(rawTariffParameter));
			m_distanceRange = DistanceRangeParameter.Parse(rawTariffParameter);
			m_amountParameter = AmountParameter.Parse(rawTariffParameter);
			m_travelTimeRange = TravelTimeRangeParameter.Parse(rawTariffParameter);
		}

		m_historyValues = new HistoryValues();
	}

	@Override
	public HistoryValues GetHistoryValues()
	{
		return m_historyValues;
	}

	@Override
	public GroupServiceType GetGroupServiceType()
	{
		return GroupServiceType.MainCost;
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
	public void SetCost(double value)
	{
		m_cost = value;
	}

	/**
	 * Возвращает параметр дистанции.
	 *
	 * @return Параметр дистанции.
	 */
	public DistanceRangeParameter GetDistanceRange()
	{
		return m_distanceRange;
	}

	/**
	 * Возвращает параметр времени в пути.
	 */
	public TravelTimeRangeParameter GetTravelTimeRange()
	{
		return m_travelTimeRange;
	}

	/**
	 * Возвращает параметр скорости.
	 *
	 * @return Параметр скорости.
	 */
	public SpeedRangeParameter GetSpeedRange()
	{
		return m_speedRange;
	}

	/**
	 * Возвращает параметр метраж.
	 *
	 * @return Параметр метраж.
	 */
	public AmountParameter GetAmountParameter()
	{
		return m_amountParameter;
	}

	/**
	 * Возвращает параметр клиент в автомобиле.
	 *
	 * @return Параметр клиент в автомобиле.
	 */
	public ClientInCarParameter GetClientInCar()
	{
		return m_clientInCar;
	}

	public int GetCacheCountMatches()
	{
		return m_cacheCountMatches;
	}

	@Override
	public MutexCalendarParameter GetMutexCalendarParameter()
	{
		return m_mutexCalendar;
	}

	@Override
	public MutexGeoParameter GetMutexGeoParameter()
	{
		return m_mutexGeo;
	}

	@Override
	public TimeRangeParameter GetTimeRange()
	{
		return m_timeRange;
	}

	@Override
	public String GetParameterConditions()
	{
		// Collects the text of each enabled parameter in a fixed order and appends ";" after each
		// one, so two enabled parameters give "a;b;" and none gives an empty string.
		ArrayList<String> parametersText = new ArrayList<String>();

		if (m_clientInCar.IsEnabled())parametersText.add(m_clientInCar.toString());
		if (m_speedRange.IsEnabled())parametersText.add(m_speedRange.toString());
		if (m_timeRange.IsEnabled())parametersText.add(m_timeRange.toString());
		if (m_mutexGeo.IsEnabled())parametersText.add(m_mutexGeo.toString());
		if (m_mutexCalendar.IsEnabled())parametersText.add(m_mutexCalendar.toString());
		if (m_distanceRange.IsEnabled())parametersText.add(m_distanceRange.toString());
		if (m_amountParameter.IsEnabled())parametersText.add(m_amountParameter.toString());
		if (m_travelTimeRange.IsEnabled())parametersText.add(m_travelTimeRange.toString());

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
		// Uses the same order and separator as GetParameterConditions but lists parameter names
		// instead of their text; the speed and time ranges use literal names, and the mutex
		// parameters supply their own.
		ArrayList<String> parametersText = new ArrayList<>();

		if (m_clientInCar.IsEnabled())
			parametersText.add(ClientInCarParameter.PARAMETER_NAME);
		if (m_speedRange.IsEnabled())
			parametersText.add("SpeedRange");
		if (m_timeRange.IsEnabled())
			parametersText.add("TimeRange");
		if (m_mutexGeo.IsEnabled())
			parametersText.add(m_mutexGeo.GetParameterName());
		if (m_mutexCalendar.IsEnabled())
			parametersText.add(m_mutexCalendar.GetParameterName());
		if (m_distanceRange.IsEnabled())
			parametersText.add(DistanceRangeParameter.PARAMETER_NAME);
		if (m_amountParameter.IsEnabled())
			parametersText.add(AmountParameter.PARAMETER_NAME);
		if (m_travelTimeRange.IsEnabled())
			parametersText.add(TravelTimeRangeParameter.ParameterName);

		StringBuilder parameterConditionStringBuilder = new StringBuilder();
		for (String conditionName : parametersText)
		{
			parameterConditionStringBuilder
					.append(conditionName)
					.append(";");
		}

		return parameterConditionStringBuilder.toString();
	}

	/**
	 * Возвращает количество включенных параметров.
	 *
	 * @return Количество включенных параметров.
	 */
	public int GetCountEnabledParameters()
	{
		// Counts the same eight parameters and treats each mutex object as one, so enabling both a
		// geozone and a geo point still adds only one.
		int result = 0;
		if (m_clientInCar.IsEnabled())result++;
		if (m_speedRange.IsEnabled())result++;
		if (m_timeRange.IsEnabled())result++;
		if (m_mutexGeo.IsEnabled())result++;
		if (m_mutexCalendar.IsEnabled())result++;
		if (m_distanceRange.IsEnabled())result++;
		if (m_amountParameter.IsEnabled())result++;
		if (m_travelTimeRange.IsEnabled())result++;

		return result;
	}

	/**
	 * Возвращает коллекцию содержащую текущую услугу.
	 *
	 * @return Коллекция.
	 */
	public IServiceCollection GetParentCollection()
	{
		return m_parentCollection;
	}

	/**
	 * Задает коллекцию текущей услуги.
	 *
	 * @param parentCollection Коллекция.
	 */
	public void SetParentCollection(IServiceCollection parentCollection)
	{
		m_parentCollection = parentCollection;
	}

	/**
	 * Обновляет количество совпадений.
	 *
	 * @param currentTime         - Текущее время.
	 * @param currentSpeed        - Текущая скорость.
	 * @param driverPosition      - Позиция, с которой синхронизировался таксометр.
	 * @param clientInCar         - Клиент в автомобиле.
	 * @param transferGeoPoint    - Входящий параметр гео-точка.
	 * @param offsetDistance      - дистанция, которая набежала с предыдущей синхронизации местоположения.
	 * @param offsetTravelTime    - время в пути, которое набежало с проедыдущей синхронизации местоположения.
	 */
	public void UpdateCacheCountMatches(DateTime currentTime,
										double currentSpeed,
										LatLong driverPosition,
										boolean clientInCar,
										GeoPointParameter transferGeoPoint,
										double offsetDistance,
										double offsetTravelTime)
	{
		// Caches the result so that compareTo can order entries without rerunning CheckMatches;
		// because CheckMatches advances the distance and travel-time parameters, calling this
		// twice for the same interval adds the offsets twice when those checks are reached.
		m_cacheCountMatches = CheckMatches(currentTime,
				currentSpeed,
				driverPosition,
				clientInCar,
				transferGeoPoint,
				offsetDistance,
				offsetTravelTime);
	}

	/**
	 * Возвращает количество совпавших условий главной стоимости.
	 *
	 * @param currentTime         - Текущее время.
	 * @param currentSpeed        - Текущая скорость.
	 * @param driverPosition      - Позиция, с которой синхронизировался таксометр.
	 * @param clientInCar         - Клиент в автомобиле.
	 * @param transferGeoPoint    - Входящий параметр гео-точка.
	 * @param offsetDistance      - дистанция, которая набежала с предыдущей синхронизации местоположения.
	 * @param offsetTravelTime    - время в пути, которое набежало с проедыдущей синхронизации местоположения.
	 * @return Количество совпавших условий главной стоимости, 0 если хотя бы одно из условий
	 * не совпало, или -1 если не совпало ни одного условия.
	 */
	private int CheckMatches(DateTime currentTime,
							 double currentSpeed,
							 LatLong driverPosition,
							 boolean clientInCar,
							 GeoPointParameter transferGeoPoint,
							 double offsetDistance,
							 double offsetTravelTime)
	{
		// Checks run in a fixed order and the first failure returns 0 at once, so later checks,
		// including the offset updates, are skipped on that call.
		int result = 0;

		if (m_timeRange.IsEnabled())
		{
			if (!m_timeRange.IsInRange(currentTime))
				return 0;
			result++;
		}

		if (m_speedRange.IsEnabled())
		{
			if (!m_speedRange.IsInRange(currentSpeed))
				return 0;
			result++;
		}

		// This first geo point test only rejects a mismatch and does not count; the same test
		// further down counts a match, but only when transferGeoPoint is not null.
		if (m_mutexGeo.GetGeoPointParameter().IsEnabled())
		{
			if (!m_mutexGeo.GetGeoPointParameter().IsMatch(transferGeoPoint)) return 0;
		}

		if (m_mutexCalendar.GetHolidayParameter().IsEnabled())
		{
			if (!m_mutexCalendar.GetHolidayParameter().IsMatch(currentTime)) return 0;
			result++;
		}

		if (m_mutexCalendar.GetDayOfWeekParameter().IsEnabled())
		{
			if (!m_mutexCalendar.GetDayOfWeekParameter().IsMatch(currentTime)) return 0;
			result++;
		}

		// The client-in-car flag is compared whether or not that parameter is enabled, and a match
		// is never counted, so an entry with no enabled parameters still returns 0 on a mismatch.
		if (m_clientInCar.IsClientInCar() != clientInCar) return 0;

		if (m_distanceRange.IsEnabled())
		{
			// IsMatch is read before the offset is added, so the decision uses the distance
			// accumulated before this interval; the offset is added even when that check fails,
			// and only then does the method return 0.
			boolean isIncludeFirstEdgeValue = m_distanceRange.IsMatch();
			m_distanceRange.AddOffsetDistance(offsetDistance);
			if (!isIncludeFirstEdgeValue) return 0;
			result++;
		}

		if (m_travelTimeRange.IsEnabled())
		{
			// Follows the same pattern as distance: the travel time from before this interval
			// decides the match, and the offset is added before a failure returns; this block is
			// reached only when the distance check passed.
			boolean isIncludeFirstEdgeValue = m_travelTimeRange.IsMatch();
			m_travelTimeRange.AddOffsetTravelTime(offsetTravelTime);
			if (!isIncludeFirstEdgeValue) return 0;
			result++;
		}

		if (m_amountParameter.IsEnabled())
		{
		}

		// The geozone is tested against a new LatLong copied from the driver position, so
		// driverPosition must not be null when a geozone is enabled.
		if (m_mutexGeo.GetGeozoneParameter().IsEnabled())
		{
			if (!m_mutexGeo.GetGeozoneParameter().IsMatch(new LatLong(driverPosition.Latitude, driverPosition.Longitude)))
				return 0;
			result++;
		}

		if (m_mutexGeo.GetGeoPointParameter().IsEnabled() && transferGeoPoint != null)
		{
			if (!m_mutexGeo.GetGeoPointParameter().IsMatch(transferGeoPoint))
				return 0;
			result++;
		}

		if (m_mutexGeo.GetGeoPointGroupParameter().IsEnabled() && transferGeoPoint != null)
		{
			if (!m_mutexGeo.GetGeoPointGroupParameter().IsMatch(transferGeoPoint))
				return 0;
			result++;
		}

		// -1 marks an entry that passed every check but counted none, for example one with no
		// enabled parameters whose client-in-car flag matches; a time range and a day of week that
		// both match give 2.
		if (result == 0)
		{
			result = -1;
		}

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
		// Works on a copy, so removing this entry leaves the caller's list untouched; every
		// remaining item is cast to MainCostBase, so the list must hold only such entries.
		List<ICostService> groupServices = new ArrayList<ICostService>(group);
		groupServices.remove(this);
		for (ICostService item : groupServices)
		{
			MainCostBase mainCostItem = (MainCostBase) item;
			// Two entries with no enabled parameters are reported as conflicting at once.
			if (mainCostItem.GetCountEnabledParameters() == 0 && GetCountEnabledParameters() == 0)
			{
				return true;
			}

			int countConflict = 0;
			if (m_timeRange.FindConflict(mainCostItem.GetTimeRange())) countConflict++;
			if (m_clientInCar.FindConflict(mainCostItem.GetClientInCar())) countConflict++;
			if (m_speedRange.FindConflict(mainCostItem.GetSpeedRange())) countConflict++;
			if (m_mutexGeo.FindConflict(mainCostItem.GetMutexGeoParameter())) countConflict++;
			if (m_mutexCalendar.FindConflict(mainCostItem.GetMutexCalendarParameter())) countConflict++;
			if (m_distanceRange.FindConflict(mainCostItem.GetDistanceRange())) countConflict++;
			if (m_amountParameter.FindConflict(mainCostItem.GetAmountParameter())) countConflict++;
			if (m_travelTimeRange.FindConflict(mainCostItem.GetTravelTimeRange())) countConflict++;

			// With time and speed ranges enabled here (count 2) and both FindConflict calls true
			// for the other entry, 2 equals 2 and the method returns true at the first such item.
			if (countConflict == GetCountEnabledParameters())
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public int compareTo(MainCostBase compareObject)
	{
		// Orders by cached match count in ascending order, so on the -1, 0, positive scale from
		// CheckMatches an entry with more matched conditions sorts after one with fewer, and equal
		// counts compare as 0.
		if (this.m_cacheCountMatches < compareObject.m_cacheCountMatches)
		{
			return -1;
		}
		else if (this.m_cacheCountMatches == compareObject.m_cacheCountMatches)
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	@Override
	public String GetDetails()
	{
		// The measure text directly follows the formatted cost, then the bracketed mark when the
		// client is not in the car, then a space, then the speed, time, calendar, geo and distance
		// details joined without separators; travel time is not shown.
		String parameterMeasureText = GetParameterMeasureText();

		String T = m_timeRange.GetDetails();

		String C = m_mutexCalendar.GetDetails();

		String S = m_speedRange.GetDetails();

		String D = m_distanceRange.GetDetails();

		String G = m_mutexGeo.GetDetails();

		String clientInCar = "";
		if (!m_clientInCar.IsClientInCar()) clientInCar = "(Подача)";


		return String.format("%1$s%2$s%3$s %4$s" +
						"%5$s" +
						"%6$s" +
						"%7$s" +
						"%8$s",
				Taximeter2.getEuropeanNumberString(GetCost()),
				parameterMeasureText,
				clientInCar,
				S,
				T,
				C,
				G,
				D
		);
	}

	/**
	 * With currency "Руб", unit "Км" and an empty amount this gives "Руб/Км"; an amount text of
	 * "5" gives "Руб/(5 Км)".
	 */
	private String GetMeasureText(String currencyText, String unitMeasureText, String amountText)
	{
		if (amountText == null || amountText.isEmpty())
		{
			return String.format("%s/%s", currencyText, unitMeasureText);
		}
		else
		{
			return String.format("%s/(%s %s)", currencyText, amountText, unitMeasureText);
		}
	}

	private String GetParameterMeasureText()
	{
		String amountText = "";
		// The amount is shown only when it is enabled and not equal to 1, so an amount of 1 leaves
		// the plain per-unit form.
		if(m_amountParameter.IsEnabled() && m_amountParameter.GetValue() != 1)
		{
			amountText = m_amountParameter.toString();
		}

		String result = "";
		// Each measure is compared in turn; a one-time cost shows the currency alone, and a
		// measure not listed here leaves an empty string.
		if(GetParameterMeasure() == ParameterMeasure.Km)
		{
			result = GetMeasureText("Руб", "Км", amountText);
		}
		if(GetParameterMeasure() == ParameterMeasure.Min)
		{
			result = GetMeasureText("Руб", "Мин", amountText);
		}
		if(GetParameterMeasure() == ParameterMeasure.OneTimeCost)
		{
			result = "Руб";
		}
		if(GetParameterMeasure() == ParameterMeasure.Hour)
		{
			result = GetMeasureText("Руб", "Час", amountText);
		}
		if(GetParameterMeasure() == ParameterMeasure.Day)
		{
			result = GetMeasureText("Руб", "Сут", amountText);
		}

		return result;
	}

	@Override
	public abstract ParameterMeasure GetParameterMeasure();
}
