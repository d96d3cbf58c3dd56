/*
 * Rounding rule for the total fare, applied only within a single cost range parsed from a raw
 * tariff parameter. CheckMatches tells whether a given total cost falls in that range, and
 * FindConflict looks for another RoundCost whose range overlaps. Unlike the rate classes it keeps
 * no cached score, and its ordering treats all instances as equal.
 */
package sedi.android.taximeter.service_type;

import java.util.ArrayList;
import java.util.List;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.CostRangeParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;

public class RoundCost implements ICostService, Comparable<RoundCost> {

    /**
     * The only condition, null when the object is built by the no-argument constructor.
     */
    private CostRangeParameter m_costRange;
    private double m_cost;
    private IServiceCollection m_parentCollection;

    public RoundCost() {
    }

    /**
     * Does not set the parent collection, so GetParentCollection returns null until
     * SetParentCollection is called.
     */
    public RoundCost(RawTariffParameter rawTariffParameter){
        m_cost = rawTariffParameter.GetCost();
        m_costRange = CostRangeParameter.Parse(rawTariffParameter);
    }

    public CostRangeParameter GetCostRange() {
        return m_costRange;
    }

    @Override
    public double GetCost() {
        return m_cost;
    }

    @Override
    public void SetCost(double cost) {
        m_cost = cost;
    }

    @Override
    public GroupServiceType GetGroupServiceType() {
        return GroupServiceType.RoundCost;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.MoneyUnit;
    }

    /**
     * Gives the range description followed by ';', or an empty string when the range is disabled.
     */
    @Override
    public String GetParameterConditions() {
        ArrayList<String> conditionsList = new ArrayList<String>();
        if (m_costRange.IsEnabled())
            conditionsList.add(m_costRange.toString());
        StringBuilder sb = new StringBuilder();
        for(String item : conditionsList)
            sb.append(item).append(";");
        return sb.toString();
    }

    @Override
    public String GetConditionsMeasure() {
        ArrayList<String> conditionsList = new ArrayList<String>();
        if (m_costRange.IsEnabled())
            conditionsList.add(m_costRange.PARAMETER_NAME);
        StringBuilder sb = new StringBuilder();
        for(String item : conditionsList)
            sb.append(item).append(";");
        return sb.toString();
    }

    @Override
    public String GetDetails() {
        // No details text: returns null.
        return null;
    }

    private int GetCountEnabledParameters() {
        int countParams = 0;
        if (m_costRange.IsEnabled())
            countParams+=1;
        return countParams;
    }

    public IServiceCollection GetParentCollection() {
        return m_parentCollection;
    }

    public void SetParentCollection(IServiceCollection parentCollection)
    {
        m_parentCollection = parentCollection;
    }

    /**
     * Candidates are other exact RoundCost instances with the same range-enabled flag. Two with
     * ranges disabled conflict at once; otherwise the enabled count is 1, so an overlapping range
     * pair is a conflict.
     */
    public boolean FindConflict(List<ICostService> costServices) {
        List<ICostService> targetList = new ArrayList<>();
        for (ICostService item : costServices)
            if ((item.getClass() == RoundCost.class) && (item != this) && (((RoundCost)item).GetCostRange().IsEnabled() == m_costRange.IsEnabled()))
                targetList.add(item);
        for(ICostService item : targetList){
            if ((((RoundCost)item).GetCountEnabledParameters()==0) && (GetCountEnabledParameters()==0))
                return true;

            int countConflict = 0;

            if (m_costRange.FindConflict(((RoundCost)item).GetCostRange()))
                countConflict++;
            if (countConflict == GetCountEnabledParameters())
                return true;

        }
        return false;
    }

    /**
     * Returns -1 when the range is disabled, 1 when totalCost lies in it, and 0 otherwise.
     */
    public int CheckMatches(int totalCost) {

        if (!m_costRange.IsEnabled())
            return -1;

        if (m_costRange.IsInRange(totalCost))
            return 1;
        else
            return 0;
    }

    @Override
    public int compareTo(RoundCost compareObject) {
        // Every pair compares equal, so a stable sort keeps RoundCost services in their existing
        // order.
        return 0;
    }
}
