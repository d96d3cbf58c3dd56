/*
 * Holds one pricing row of a tariff: group type, measure, cost, and semicolon-separated condition
 * values with their matching names. The constructor pairs these into a dictionary that the
 * parameter classes' Parse methods read by key, and ToServiceType turns the group/measure pair
 * into a service type. GetTariffParameters reads a full record string whose rows are split by '/'
 * and columns by '|', and GetStringRecordTariff writes rows back in the same column order.
 */
package sedi.android.taximeter.parameters;

import java.util.HashMap;
import java.util.List;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;

public class RawTariffParameter
{
	private HashMap<String, String> m_dictionaryParameters;
	private GroupServiceType m_groupServiceType;
	private ServiceType m_serviceType;
	private ParameterMeasure m_parameterMeasure;
	private double m_cost;
	private String m_parameterConditions;
	private String m_conditionsMeasure;
	private String[] m_parametersValue;
	private String[] m_parametersName;

	private RawTariffParameter() {
	}

	public RawTariffParameter(GroupServiceType groupServiceType, ParameterMeasure parameterMeasure,
							  double cost, String parameterConditions, String conditionsMeasure) {

		m_groupServiceType = groupServiceType;
		m_serviceType = ToServiceType(groupServiceType, parameterMeasure);
		m_parameterMeasure = parameterMeasure;
		m_cost = cost;
		m_dictionaryParameters = new HashMap<String, String>();
		m_parameterConditions = parameterConditions;
		m_conditionsMeasure = conditionsMeasure;

		// Values and names are split on ';' and paired by index; conditions "8.3;15" with measure
		// "Holiday;Minutes" gives Holiday→"8.3" and Minutes→"15". A repeated name keeps its last
		// value. The loop runs over the names, so there must be at least as many values as names.
		// When both strings are empty the dictionary stays empty.
		if ((parameterConditions != null && parameterConditions.length() >= 1) ||
				(conditionsMeasure != null && conditionsMeasure.length() >= 1))
		{
			m_parametersValue = parameterConditions.split(";");
			m_parametersName = conditionsMeasure.split(";");

			for (int ind = 0; ind < m_parametersName.length; ind ++)
				m_dictionaryParameters.put(m_parametersName[ind], m_parametersValue[ind]);
		}
	}

	public GroupServiceType GetGroupServiceType() { return m_groupServiceType; }
	public ParameterMeasure GetParameterMeasure() { return this.m_parameterMeasure; }
	public String GetParameterConditions() { return this.m_parameterConditions; }
	public String GetConditionsMeasure() { return this.m_conditionsMeasure; }
	public double GetCost() { return m_cost; }
	public ServiceType GetServiceType() { return m_serviceType; }
	public HashMap<String, String> GetDictionaryParameters() { return m_dictionaryParameters; }

	private static ServiceType ToServiceType(GroupServiceType type, ParameterMeasure measure)
	{
		// Any pair not listed maps to Unknown; for example Waiting with Km gives Unknown.
		return type == GroupServiceType.MinimalCostTravel && measure == ParameterMeasure.MoneyUnit ? ServiceType.MinimalCostTravel : (

				type == GroupServiceType.MinimalCostRent && measure == ParameterMeasure.MoneyUnit ? ServiceType.MinimalCostRent : (

				type == GroupServiceType.MainCost && measure == ParameterMeasure.Min ? ServiceType.MinuteTravel : (

				type == GroupServiceType.MainCost && measure == ParameterMeasure.Km ? ServiceType.TravelDistance : (

				type == GroupServiceType.MainCost && measure == ParameterMeasure.OneTimeCost ? ServiceType.OneTimeCost : (

				type == GroupServiceType.MainCost && measure == ParameterMeasure.Hour ? ServiceType.HourTravel : (

				type == GroupServiceType.Waiting && measure == ParameterMeasure.Min ? ServiceType.MinuteWaiting : (

				type == GroupServiceType.RoundCost && measure == ParameterMeasure.MoneyUnit ? ServiceType.RoundCost : (

				type == GroupServiceType.RoundCost && measure == ParameterMeasure.Hour ? ServiceType.RoundHours : (

				type == GroupServiceType.RateAllowance && measure == ParameterMeasure.Rate ? ServiceType.RateAllowance : (

				type == GroupServiceType.RateAllowance && measure == ParameterMeasure.ReturnTravelDiscount ? ServiceType.ReturnTravelDiscount : ServiceType.Unknown


		))))))))));
	}

	public static RawTariffParameter Parse(String pricingType, Double cost, String parameterMeasure, String parameterConditions, String conditionsMeasure)
	{
		// valueOf requires the exact enum constant name and throws IllegalArgumentException
		// otherwise.
		GroupServiceType groupServiceType = GroupServiceType.valueOf(pricingType);
		ParameterMeasure measure = ParameterMeasure.valueOf(parameterMeasure);

		return new RawTariffParameter(groupServiceType, measure, cost, parameterConditions, conditionsMeasure);
	}

	private static double Parse(String doubleString)
	{
		// A decimal comma is accepted, so "12,5" becomes 12.5. Empty text returns 0.0, and text
		// that does not parse shows error toast 106 and also returns 0.0.
		String text = doubleString.replace(',','.');
		double ret = 0.0;
		if (doubleString!=null && doubleString.length()>0)
		{
			try
			{
				ret = Double.parseDouble(text);
			}
			catch (Exception ex)
			{
				ToastHelper.showError(106, ex);
			}
		}
		return ret;
	}

	public static QueryList<RawTariffParameter> GetTariffParameters(String stringRecordTariff)
	{
		QueryList<RawTariffParameter> rawTariffParameterList = new QueryList<RawTariffParameter>();

		if (stringRecordTariff.length() >= 1)
		{
			// Records are separated by '/', their columns by '|'
			String[] rows = stringRecordTariff.replace(" ", "").replace("\n", "").replace("\r", "").split("/");
			for (String row : rows)
			{
				String[] columns = row.split("[|]");
				String conditions = "", measure = "";

				// Rows with four or fewer columns get empty conditions and measure, which leaves
				// their dictionary empty; each row needs at least three columns for the indexes
				// below.
				if (columns.length > 4)
				{
					conditions = columns[3];
					measure = columns[4];
				}

				RawTariffParameter parameter = RawTariffParameter.Parse(columns[0],
						RawTariffParameter.Parse(columns[1]), columns[2], conditions, measure);
				rawTariffParameterList.add(parameter);
			}
		}

		return rawTariffParameterList;
	}

	public static String GetStringRecordTariff(List<RawTariffParameter> parameters)
	{
		StringBuilder results = new StringBuilder();

		for (RawTariffParameter item : parameters)
		{
			// Cost is written with Double.toString, for example 12.5 as "12.5", which the private
			// Parse reads back. Columns appear in the order group, cost, measure, conditions,
			// names, matching what GetTariffParameters expects.
			results.append(String.format("%s|%s|%s|%s|%s", item.GetGroupServiceType().toString(),
					Double.toString(item.GetCost()), item.GetParameterMeasure().toString(),
					item.GetParameterConditions().toString(), item.GetConditionsMeasure().toString()));

			results.append("/");
		}

		return results.toString();
	}
}
