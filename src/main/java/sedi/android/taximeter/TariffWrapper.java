/*
 * Turns a tariff record string into one typed collection per tariff service kind and gathers the
 * geographic conditions those services carry. The tariff constructor reads the GPS filter radius
 * preference, keeps the raw string and the special services, then passes the parsed parameter list
 * to Fill. Fill builds each collection in turn and hands it to AddGeoPoints. AddGeoPoints adds
 * enabled geo points, geozone ids and geo point groups to three lists that the getters expose, and
 * geozone ids are deduplicated only when read.
 */
package sedi.android.taximeter;

import java.io.Serializable;

import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.parameters.ReturnTravelDiscountCollection;
import sedi.android.taximeter.service_collections.HourTravelCollection;
import sedi.android.taximeter.service_collections.MinimalCostRentCollection;
import sedi.android.taximeter.service_collections.MinimalCostTravelCollection;
import sedi.android.taximeter.service_collections.MinuteTravelCollection;
import sedi.android.taximeter.service_collections.MinuteWaitingCollection;
import sedi.android.taximeter.service_collections.OneTimeCostCollection;
import sedi.android.taximeter.service_collections.RateAllowanceCollection;
import sedi.android.taximeter.service_collections.RoundCostCollection;
import sedi.android.taximeter.service_collections.RoundHoursCollection;
import sedi.android.taximeter.service_collections.ServiceCollectionBase;
import sedi.android.taximeter.service_collections.TravelDistanceCollection;
import sedi.android.taximeter.service_type.IServiceConditions;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;

public class TariffWrapper implements Serializable
{
    private QueryList<GeoPointParameter> m_geoPoints;
    /**
     * Initialized here rather than in Fill, so it exists even after the no-argument constructor.
     */
    private QueryList<String> m_geoPointsGroup = new QueryList<>();
    private final QueryList<Integer> m_geozoneIds = new QueryList<>();

    private HourTravelCollection m_hourTravelCollection;
    private MinimalCostRentCollection m_minimalCostRentCollection;
    private MinimalCostTravelCollection m_minimalCostTravelCollection;
    private MinuteTravelCollection m_minuteTravelCollection;
    private MinuteWaitingCollection m_minuteWaitingCollection;
    private OneTimeCostCollection m_oneTimeCostCollection;
    private RateAllowanceCollection m_rateAllowanceCollection;
    private RoundCostCollection m_roundCostCollection;
    private RoundHoursCollection m_roundHoursCollection;

    private TravelDistanceCollection m_travelDistanceCollection;
    private ReturnTravelDiscountCollection m_travelDiscountCollection;

    private MobileSpecialService[] m_specialServices;

    /**
     * 60 survives only with the no-argument constructor; the tariff constructor overwrites it with
     * the GPS_FILTER_RADIUS preference.
     */
    private int gpsFilterRadius = 60;

    /**
     * Unparsed tariff record kept as given and returned by GetStringRecordTariff.
     */
    private String m_stringRecordTariff;

    /**
     * Leaves every collection, the geo point list and the special services null; only the geo
     * point group and geozone id lists exist.
     */
    public TariffWrapper(){}
    public TariffWrapper(String stringRecordTariff, MobileSpecialService[] specialServices) throws Exception
    {
        gpsFilterRadius = Prefs.getInt("GPS_FILTER_RADIUS");
        m_stringRecordTariff = stringRecordTariff;
        m_specialServices = specialServices;
        // Runs last, after the raw string and special services are stored; any exception from
        // parsing or from building a collection propagates out of the constructor.
        Fill(RawTariffParameter.GetTariffParameters(stringRecordTariff));
    }

    /**
     * These getters return the fields themselves, not copies, so callers share and can modify the
     * wrapper's lists.
     */
    public QueryList<GeoPointParameter> GetGeoPoints(){return m_geoPoints;}
    public HourTravelCollection GetHourTravelCollection(){return m_hourTravelCollection;}
    public MinimalCostRentCollection GetMinimalCostRentCollection(){return m_minimalCostRentCollection;}
    public MinimalCostTravelCollection GetMinimalCostTravelCollection(){return m_minimalCostTravelCollection;}
    public MinuteTravelCollection GetMinuteTravelCollection(){return m_minuteTravelCollection;}
    public MinuteWaitingCollection GetMinuteWaitingCollection(){return m_minuteWaitingCollection;}
    public OneTimeCostCollection GetOneTimeCostCollection(){return m_oneTimeCostCollection;}
    public RateAllowanceCollection GetRateAllowanceCollection(){return m_rateAllowanceCollection;}
    public RoundCostCollection GetRoundCostCollection(){return m_roundCostCollection;}
    public RoundHoursCollection GetRoundHoursCollection(){return m_roundHoursCollection;}
    public TravelDistanceCollection GetTravelDistanceCollection(){return m_travelDistanceCollection;}
    public QueryList<String> GetGeoPointsGroup(){return m_geoPointsGroup;}
    public MobileSpecialService[] GetSpecialServices(){return m_specialServices;}
    public ReturnTravelDiscountCollection GetReturnTravelDiscountCollection(){return  m_travelDiscountCollection;}
    public int[] GetGeozoneIds()
    {
        // Several services may name the same geozone, so duplicates collapse here: recorded ids 5,
        // 7, 5 yield a two-element array.
        QueryList<Integer> ids = m_geozoneIds.Distinct();
        int[] ids2 = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++)
            ids2[i] = ids.get(i);
        return ids2;
    }
    public String GetStringRecordTariff()
    {
        return m_stringRecordTariff;
    }

    /**
     * Every collection is built from the same parameter list, and each is followed at once by
     * AddGeoPoints so its conditions are recorded.
     */
    private void Fill(QueryList<RawTariffParameter> parameters) throws Exception
    {
        // Must come before the first AddGeoPoints call, which appends to this list; only geo
        // points are reset here, while the other two lists keep whatever they already hold.
        m_geoPoints = new QueryList<>();
        m_hourTravelCollection = new HourTravelCollection(parameters);
        AddGeoPoints(m_hourTravelCollection);
        m_minimalCostRentCollection = new MinimalCostRentCollection(parameters);
        AddGeoPoints(m_minimalCostRentCollection);
        m_minimalCostTravelCollection = new MinimalCostTravelCollection(parameters);
        AddGeoPoints(m_minimalCostTravelCollection);
        m_minuteTravelCollection = new MinuteTravelCollection(parameters);
        AddGeoPoints(m_minuteTravelCollection);
        m_minuteWaitingCollection = new MinuteWaitingCollection(parameters);
        AddGeoPoints(m_minuteWaitingCollection);
        m_oneTimeCostCollection = new OneTimeCostCollection(parameters);
        AddGeoPoints(m_oneTimeCostCollection);
        m_rateAllowanceCollection = new RateAllowanceCollection(parameters);
        AddGeoPoints(m_rateAllowanceCollection);
        m_roundCostCollection = new RoundCostCollection(parameters);
        AddGeoPoints(m_roundCostCollection);
        m_roundHoursCollection = new RoundHoursCollection(parameters);
        AddGeoPoints(m_roundHoursCollection);
        m_travelDistanceCollection = new TravelDistanceCollection(parameters);
        AddGeoPoints(m_travelDistanceCollection);
        m_travelDiscountCollection = new ReturnTravelDiscountCollection(parameters);
        AddGeoPoints(m_travelDiscountCollection);
    }

    /**
     * Items that do not implement IServiceConditions contribute nothing. For the rest, the three
     * geo parts of the mutex geo parameter are checked independently, so one service can add a
     * point, a zone id and a group at once; points and groups are appended without deduplication.
     */
    private void AddGeoPoints(ServiceCollectionBase services)
    {
        for (Object service : services)
        {
            if (!(service instanceof IServiceConditions))
                continue;
            IServiceConditions serviceConditions = (IServiceConditions) service;
            if (serviceConditions.GetMutexGeoParameter().GetGeoPointParameter().IsEnabled())
                m_geoPoints.add(serviceConditions.GetMutexGeoParameter().GetGeoPointParameter());
            if (serviceConditions.GetMutexGeoParameter().GetGeozoneParameter().IsEnabled())
                m_geozoneIds.add(serviceConditions.GetMutexGeoParameter().GetGeozoneParameter().GetGeozoneId());
            if (serviceConditions.GetMutexGeoParameter().GetGeoPointGroupParameter().IsEnabled())
                m_geoPointsGroup.add(serviceConditions.GetMutexGeoParameter().GetGeoPointGroupParameter().GetGeoPointGroup());
        }
    }
}
