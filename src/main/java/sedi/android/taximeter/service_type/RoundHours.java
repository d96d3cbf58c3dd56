/*
 * Tariff service that stores a cost and a cost range, both read from a raw tariff parameter, and
 * reports itself as an hour-measured round-cost service. The hour and minute groups in this
 * document read its cost as a minute threshold for rounding paid time up to the next whole hour.
 * FindConflict compares it against the other services in a collection, and CheckMatches tests a
 * travel duration against its range.
 */
package sedi.android.taximeter.service_type;

import java.util.ArrayList;
import java.util.List;

import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.parameters.CostRangeParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;

public class RoundHours implements ICostService, Comparable<MainCostBase> {

    private IServiceCollection m_parentCollection;
    private CostRangeParameter m_costRange;
    private double m_cost;

    private RoundHours() {
    }

    public RoundHours(RawTariffParameter a_rawTariffParameter) {
        // The cost and the range come from the same raw parameter, so a single tariff entry
        // defines both the rounding threshold and the hours it applies to.
        m_cost = a_rawTariffParameter.GetCost();
        m_costRange = CostRangeParameter.Parse(a_rawTariffParameter);
    }

    public CostRangeParameter GetCostRange() {
        return m_costRange;
    }

    @Override
    public double GetCost() {
        return m_cost;
    }

    @Override
    public void SetCost(double cost)
    {
        m_cost=cost;
    }

    @Override
    public GroupServiceType GetGroupServiceType() {
        return GroupServiceType.RoundCost;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Hour;
    }

    @Override
    public int compareTo(MainCostBase paramT) {
        return 0;
    }

    @Override
    public String GetParameterConditions() {

        // Returns the range text followed by ";" when the range is enabled, and an empty string
        // when it is disabled; the list leaves room for more parameters.
        ArrayList<String> list = new ArrayList<String>();
        if(m_costRange.IsEnabled())
            list.add(m_costRange.toString());

        StringBuilder stringBuilder = new StringBuilder();
        for (String item : list)
            stringBuilder.append(item).append(";");
        return stringBuilder.toString();
    }

    @Override
    public String GetConditionsMeasure() {

        // Mirrors GetParameterConditions but emits the parameter name instead of its value, so the
        // two strings line up entry for entry.
        ArrayList<String> list = new ArrayList<String>();
        if(m_costRange.IsEnabled())
            list.add(CostRangeParameter.PARAMETER_NAME);

        StringBuilder stringBuilder = new StringBuilder();
        for (String item : list)
            stringBuilder.append(item).append(";");
        return stringBuilder.toString();
    }

    @Override
    public String GetDetails() {
        return null;
    }

    public IServiceCollection GetParentCollection() {
        return m_parentCollection;
    }

    public void SetParentCollection(IServiceCollection parentCollection) {
        m_parentCollection = parentCollection;
    }

    /**
     * The result is 0 or 1 because the range is the only parameter counted.
     */
    private int GetCountEnabledParameters() {

        int resultEnabledParams = 0;
        if (m_costRange.IsEnabled())
            resultEnabledParams++;

        return resultEnabledParams;
    }

    /**
     * Only exact RoundHours instances other than this one are compared, and only those whose range
     * is enabled or disabled in the same way as this one. When both ranges are disabled they
     * always conflict. When both are enabled, the result depends on
     * CostRangeParameter.FindConflict. For example, two enabled ranges that conflict give
     * countConflict 1, which equals the enabled count of 1, so the method returns true.
     */
    public boolean FindConflict(List<ICostService> otherCollection) {
        List<ICostService> filteredCollection = new ArrayList<>();

        for (ICostService costService : otherCollection) {
            if (costService.getClass() == RoundHours.class && costService != this) {
                RoundHours roundHours = (RoundHours)costService;
                if(roundHours.GetCostRange().IsEnabled() == m_costRange.IsEnabled())
                    filteredCollection.add(costService);
            }
        }

        for (ICostService costService : filteredCollection) {
            RoundHours otherRoundHours = (RoundHours)costService;
            if (otherRoundHours.GetCountEnabledParameters() == 0 && GetCountEnabledParameters() == 0) {
                return true;
            } else {
                int countConflict = 0;

                if (m_costRange.FindConflict(otherRoundHours.GetCostRange()))
                    countConflict++;

                // A conflict is reported only when every enabled parameter of this service
                // conflicts.
                if (countConflict == GetCountEnabledParameters())
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns -1 when the range is disabled, 1 when the hours fall inside it, and 0 otherwise.
     */
    public int CheckMatches(int travelHours) {
        if (!m_costRange.IsEnabled())
            return -1;

        if (m_costRange.IsInRange(travelHours))
            return 1;

        return 0;
    }
}
