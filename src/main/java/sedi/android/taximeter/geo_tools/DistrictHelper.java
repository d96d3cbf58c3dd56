/*
 * Keeps a process-wide registry of districts and answers whether a position relates to a district
 * as a geozone condition requires. FillDistricts merges incoming districts by id and clears the
 * result cache. IsConditionSatisfied first consults that cache; on a miss it looks the district
 * up, classifies the position against its polygon through GeometryHelper and caches the verdict.
 * All state is static, so every caller shares it.
 */
package sedi.android.taximeter.geo_tools;

import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.ConditionsUseGeozone;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

public class DistrictHelper
{
    /**
     * Districts are merged, never cleared: ids absent from a later FillDistricts call stay
     * registered.
     */
    private static final QueryList<DistrictM> m_districts = new QueryList<>();
    private static final QueryList<DistrictCache> m_districtCaches = new QueryList<>();

    public static void FillDistricts(final DistrictM[] districts)
    {
        // Cached verdicts may refer to district shapes about to be replaced, so they are dropped
        // before merging.
        m_districtCaches.clear();
        for (final DistrictM district : districts)
        {
            // Removing the old entry before adding keeps one district per id; if the input array
            // repeats an id, the later element wins.
            m_districts.RemoveAll(new IWhere<DistrictM>()
            {
                @Override
                public boolean Condition(DistrictM item)
                {
                    return item.DistrictId == district.DistrictId;
                }
            });

            m_districts.add(district);
        }
    }

    public static DistrictM[] GetAllDistricts()
    {
        return m_districts.toArray(new DistrictM[m_districts.size()]);
    }

    public static boolean IsConditionSatisfied(final int districtId, final ConditionsUseGeozone conditionsUseGeozone, final LatLong driverPosition)
    {
        DistrictCache cache = m_districtCaches.FirstOrDefault(new IWhere<DistrictCache>()
        {
            @Override
            public boolean Condition(DistrictCache item)
            {
                return item.ConditionsUseGeozone == conditionsUseGeozone
                        && item.DistrictId == districtId
                        && item.DriverPosition.Equals(driverPosition);
            }
        });
        if (cache != null)
            return cache.IsConditionSatisfied;

        DistrictM district = GetDistrictById(districtId);
        // Unknown ids yield false and are not cached, so a district registered later is evaluated
        // on the next call.
        if (district == null)
            return false;

        GeoPointStates pointState = PointInObject(driverPosition, district);
        boolean isConditionSatisfied = conditionsUseGeozone.Equals(pointState);

        AddCache(new DistrictCache(districtId, conditionsUseGeozone, driverPosition, isConditionSatisfied));

        return isConditionSatisfied;
    }

    private static void AddCache(DistrictCache districtCache)
    {
        m_districtCaches.add(districtCache);
        // Caps the cache at 100 entries by dropping the oldest, so the 101st insert evicts the
        // first.
        if (m_districtCaches.size() > 100)
            m_districtCaches.remove(0);
    }

    private static GeoPointStates PointInObject(LatLong driverPosition, DistrictM district)
    {
        // The district bounds allow a quick rejection, and 0.0018 is the edge tolerance, in the
        // same coordinate units as LatLong.
        return GeometryHelper.GetPointStateRelativelyToPolygon(district.Points, district.GetBounds(), driverPosition, 0.0018);
    }

    private static DistrictM GetDistrictById(final int id)
    {
        return m_districts.FirstOrDefault(new IWhere<DistrictM>()
        {
            @Override
            public boolean Condition(DistrictM item)
            {
                return item.DistrictId == id;
            }
        });
    }

    public static String GetDistrictNameById(int geozoneId)
    {
        DistrictM district = GetDistrictById(geozoneId);
        return district == null ? "" : district.GetName();
    }

    /**
     * One remembered verdict per combination of district id, condition and driver position.
     */
    private static class DistrictCache
    {
        public int DistrictId;
        public ConditionsUseGeozone ConditionsUseGeozone;
        public LatLong DriverPosition;
        public boolean IsConditionSatisfied;

        public DistrictCache(int districtId, ConditionsUseGeozone conditionsUseGeozone, LatLong driverPosition, boolean isConditionSatisfied)
        {
            DistrictId = districtId;
            ConditionsUseGeozone = conditionsUseGeozone;
            DriverPosition = driverPosition;
            IsConditionSatisfied = isConditionSatisfied;
        }
    }
}
