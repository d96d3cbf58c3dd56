/*
 * Shared base for rate-like tariff services, with the same cost, condition parsing, scoring,
 * cached match count and conflict search as RateAllowance. Subclasses supply their own details
 * text and measure, and they inherit the RateAllowance group unless they override it. FindConflict
 * compares a service only with services of the same concrete class, so each subclass forms its own
 * conflict pool. compareTo takes a RateAllowance, so it ranks an instance by cached match count
 * against RateAllowance objects only.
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
import sedi.android.taximeter.parameters.MutexCalendarParameter;
import sedi.android.taximeter.parameters.MutexGeoParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.TimeRangeParameter;
import sedi.android.taximeter.service_collections.IServiceCollection;

public abstract class RateBase  implements ICostService, IServiceConditions, Comparable<RateAllowance> {

    private double m_cost;
    private TimeRangeParameter m_timeRange;
    private MutexGeoParameter m_mutexGeoParameter;
    private MutexCalendarParameter m_mutexCalendarParameter;
    /**
     * Written only by UpdateCacheCountMatches, and 0 before the first call.
     */
    private int m_cacheCountMatches ;
    private IServiceCollection m_parentCollection;
    private RawTariffParameter m_tarrifParameter;

    /**
     * Used by subclasses' no-argument constructors; it leaves the conditions null, so
     * CheckMatches, FindConflict and the condition strings require the parsing constructor.
     */
    public RateBase() {
    }

    /**
     * Parses all five sub-conditions from one raw parameter and keeps that parameter for
     * GetTarrifParameter.
     */
    public RateBase(RawTariffParameter rawTariffParameter){
        m_cost = rawTariffParameter.GetCost();
        m_timeRange = TimeRangeParameter.Parse(rawTariffParameter);
        m_mutexGeoParameter = new MutexGeoParameter(GeoPointParameter.Parse(rawTariffParameter),
                GeoPointGroupParameter.Parse(rawTariffParameter), GeozoneParameter.Parse(rawTariffParameter));
        m_mutexCalendarParameter= new MutexCalendarParameter(HolidayParameter.Parse(rawTariffParameter),
                DayOfWeekParameter.Parse(rawTariffParameter));
        m_tarrifParameter = rawTariffParameter;
    }

    public int GetCacheCountMatches() {
        return m_cacheCountMatches;
    }

    public MutexCalendarParameter GetMutexCalendarParameter() {
        return m_mutexCalendarParameter;
    }

    public MutexGeoParameter GetMutexGeoParameter() {
        return m_mutexGeoParameter;
    }

    public TimeRangeParameter GetTimeRange() {
        return m_timeRange;
    }

    public double GetCost() {
        return m_cost;
    }

    public void SetCost(double cost)
    {
        m_cost = cost;
    }

    /**
     * Subclasses inherit the RateAllowance group; ReturnTravelDiscount keeps it and changes only
     * the measure and details.
     */
    @Override
    public GroupServiceType GetGroupServiceType() {
        return GroupServiceType.RateAllowance;
    }

    @Override
    public ParameterMeasure GetParameterMeasure() {
        return ParameterMeasure.Rate;
    }

    /**
     * Enabled condition descriptions, each ended by ';', in time, calendar, geo order; empty when
     * no condition is enabled.
     */
    public String GetParameterConditions()
    {
        ArrayList<String> conditionsList = new ArrayList<String>();
        if (m_timeRange.IsEnabled())
            conditionsList.add(m_timeRange.toString());
        if (m_mutexCalendarParameter.IsEnabled())
            conditionsList.add(m_mutexCalendarParameter.toString());
        if (m_mutexGeoParameter.IsEnabled())
            conditionsList.add(m_mutexGeoParameter.toString());
        StringBuilder sb = new StringBuilder();
        for(String item : conditionsList)
            sb.append(item).append(";");
        return sb.toString();
    }

    /**
     * Names instead of descriptions, with the same order and terminator; e.g. only a time range
     * enabled yields "TimeRange;".
     */
    public String GetConditionsMeasure()
    {
        ArrayList<String> conditionsList = new ArrayList<String>();
        if (m_timeRange.IsEnabled())
            conditionsList.add("TimeRange");
        if (m_mutexCalendarParameter.IsEnabled())
            conditionsList.add(m_mutexCalendarParameter.GetParameterName());
        if (m_mutexGeoParameter.IsEnabled())
            conditionsList.add(m_mutexGeoParameter.GetParameterName());
        StringBuilder sb = new StringBuilder();
        for(String item : conditionsList)
            sb.append(item).append(";");
        return sb.toString();
    }

    public IServiceCollection GetParentCollection() {
        return m_parentCollection;
    }

    public void SetParentCollection(IServiceCollection parentCollection)
    {
        m_parentCollection = parentCollection;
    }

    public RawTariffParameter GetTarrifParameter(){
        return m_tarrifParameter;
    }

    /**
     * Result is 0 to 3, the exact overlap count FindConflict must reach.
     */
    private int GetCountEnabledParameters(){
        int countParams = 0;
        if (m_mutexCalendarParameter.IsEnabled())
            countParams+=1;
        if (m_timeRange.IsEnabled())
            countParams+=1;
        if (m_mutexGeoParameter.IsEnabled())
            countParams+=1;
        return countParams;
    }

    /**
     * True when another service of the same concrete class, with the same enabled pattern,
     * overlaps on every enabled condition, or when both have no conditions.
     */
    public boolean FindConflict(List<ICostService> costServices) {
        List<RateBase> targetList = new ArrayList<>();
        for (ICostService item : costServices)
            if ((item.getClass() == getClass()) &&
                    (item != this) &&
                    (((RateBase)item).GetTimeRange().IsEnabled() == m_timeRange.IsEnabled()) &&
                    (((RateBase)item).GetMutexCalendarParameter().IsEnabled() == m_mutexCalendarParameter.IsEnabled()) &&
                    (((RateBase)item).GetMutexGeoParameter().IsEnabled() == m_mutexGeoParameter.IsEnabled()))
                targetList.add((RateBase)item);
        for(RateBase item : targetList){
            // Both unconditional means both would always apply together.
            if ((item.GetCountEnabledParameters()==0) && (GetCountEnabledParameters()==0))
                return true;

            int countConflict = 0;

            if (m_timeRange.FindConflict(item.GetTimeRange()))
                countConflict++;
            if(m_mutexCalendarParameter.FindConflict(item.GetMutexCalendarParameter()))
                countConflict++;
            if(m_mutexGeoParameter.FindConflict(item.GetMutexGeoParameter()))
                countConflict++;
            // The sum of all three comparison results, run whether enabled or not, must equal the
            // enabled count exactly.
            if (countConflict == GetCountEnabledParameters())
                return true;

        }
        return false;
    }

    /**
     * Stores the CheckMatches result so later compareTo calls use the same score without
     * evaluating it again.
     */
    public void UpdateCacheCountMatches(final DateTime curDate, final LatLong curPosition, final GeoPointParameter curGeopoint) {
        m_cacheCountMatches = CheckMatches(curDate, curPosition, curGeopoint);
    }

    /**
     * -1 means no conditions, 0 means an enabled sub-condition failed, and a positive value counts
     * satisfied ones. Holiday, day of week, geozone, geo point and geo point group each add 1.
     * Example: only geozone and geo point enabled and both matching gives 2.
     */
    public int CheckMatches(final DateTime curDate, final LatLong curPosition, final GeoPointParameter curGeopoint) {
        int countMatches = -1;

        // No conditions at all: the service applies unconditionally
        if (m_timeRange.IsEnabled() || m_mutexCalendarParameter.IsEnabled() || m_mutexGeoParameter.IsEnabled())
            countMatches = 0;
        else
            return countMatches;

        // A failing time range returns the counter, which is still zero at this point, the same
        // result as the other failures.
        if (m_timeRange.IsEnabled() && m_timeRange.IsInRange(curDate))
            countMatches++;
        else if (m_timeRange.IsEnabled() && !m_timeRange.IsInRange(curDate))
            return countMatches;

        // Checks stop at the first failure: the first enabled sub-condition that does not match
        // returns 0, so the later ones are not evaluated.
        if (m_mutexCalendarParameter.GetHolidayParameter().IsEnabled()) {
            if (m_mutexCalendarParameter.GetHolidayParameter().IsMatch(curDate))
                countMatches++;
            else
                return 0;
        }

        if (m_mutexCalendarParameter.GetDayOfWeekParameter().IsEnabled()){
            if (m_mutexCalendarParameter.GetDayOfWeekParameter().IsMatch(curDate))
                countMatches++;
            else
                return 0;
        }

        if (m_mutexGeoParameter.GetGeozoneParameter().IsEnabled()) {
            // The geozone is tested against the live coordinates, while the geo point checks below
            // use curGeopoint instead.
            if (m_mutexGeoParameter.GetGeozoneParameter().IsMatch(new LatLong(curPosition.Latitude,curPosition.Longitude)))
                countMatches++;
            else
                return 0;
        }

        if (m_mutexGeoParameter.GetGeoPointParameter().IsEnabled()) {
            if (m_mutexGeoParameter.GetGeoPointParameter().IsMatch(curGeopoint))
                countMatches++;
            else
                return 0;
        }

        // A geo point group matches a curGeopoint of that group and use.
        if (m_mutexGeoParameter.GetGeoPointGroupParameter().IsEnabled()) {
            if (m_mutexGeoParameter.GetGeoPointGroupParameter().IsMatch(curGeopoint))
                countMatches++;
            else
                return 0;
        }

        return countMatches;
    }

    /**
     * Ascending by cached match count against a RateAllowance argument; equal scores give 0.
     */
    @Override
    public int compareTo(RateAllowance compareObject) {
        if (this.m_cacheCountMatches < compareObject.GetCacheCountMatches())
            return -1;
        else if(this.m_cacheCountMatches==compareObject.GetCacheCountMatches())
            return 0;
        else
            return 1;
    }

    /**
     * Default details text with the cost; subclasses such as ReturnTravelDiscount replace it.
     */
    @Override
    public String GetDetails() {
        return String.format("Коэффициэнт %1$s", GetCost());
    }
}
