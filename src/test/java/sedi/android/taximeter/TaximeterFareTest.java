package sedi.android.taximeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.ParseException;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.geo_tools.DistrictHelper;
import sedi.android.taximeter.v2.ITaximeter;
import sedi.android.taximeter.v2.RentTaximeter;
import sedi.android.taximeter.v2.Taximeter2;
import sedi.android.utils.GeoTools;
import sedi.android.utils.Units;

/**
 * Fare rules of Taximeter2 and RentTaximeter, fed with a tariff string and a track of one point a minute.
 */
@RunWith(RobolectricTestRunner.class)
public class TaximeterFareTest {

    private static final DateTime WEDNESDAY_NOON = new DateTime(2024, 5, 15, 12, 0);

    /** The tariff the editor writes: 150 with 10 min and 5 km included, 5/min, 20/km, waiting 3/min. */
    private static final String EDITOR_TARIFF = "MinimalCostTravel|150.0|MoneyUnit|10;5;0:0-23:59|Minutes;TravelDistance;TimeRange/"
            + "MainCost|5.0|Min|0:0-23:59|TimeRange/MainCost|20.0|Km|0:0-23:59|TimeRange/Waiting|3.0|Min|0;0:0-23:59|Minutes;TimeRange/";

    private static Taximeter2 meter(String tariff) throws Exception {
        return new Taximeter2(new TariffWrapper(tariff, null), -1);
    }

    /** Adds a point each minute from..to (inclusive), moving latStep degrees north a minute. */
    private static void track(ITaximeter meter, DateTime start, int from, int to, TrackDriverStatus status,
                              LatLong at, double latStep) {
        for (int m = from; m <= to; m++)
            meter.AddPoint(start.plusMinutes(m), new MobileLocation(new LatLong(at.Latitude + latStep * m, at.Longitude)), 40, status);
    }

    private static double tripCost(String tariff, DateTime start, int minutes, LatLong at) throws Exception {
        Taximeter2 meter = meter(tariff);
        track(meter, start, 0, minutes, TrackDriverStatus.Work, at, 0);
        return meter.GetTotalCost();
    }

    @Test
    public void minimalCostIsAddedAndCoversIncludedUnitsThenTotalRoundsByCostRange() throws Exception {
        Taximeter2 meter = meter(EDITOR_TARIFF + "RoundCost|10|MoneyUnit|0-500|CostRange/RoundCost|50|MoneyUnit|500-100000|CostRange");
        track(meter, WEDNESDAY_NOON, 0, 20, TrackDriverStatus.Work, new LatLong(55.0, 37.0), 0.01);

        double km = 20 * GeoTools.calculateDistance(new LatLong(55.0, 37.0), new LatLong(55.01, 37.0), Units.Kilometers);
        // 150 minimal + (20 - 10 free) min * 5 + (km - 5 free) * 20: about 544.78
        assertEquals(150 + 10 * 5 + (km - 5) * 20, meter.GetTotalCost(), 0.02);
        // 544 lies in 500-100000, so the step is 50
        assertEquals(550, meter.GetRoundedTotalCost(), 0);
    }

    @Test
    public void pickupIsBilledOnlyByAnEntryForNoClientInCar() throws Exception {
        String tariff = "MinimalCostTravel|100|MoneyUnit/MainCost|6|Min/";
        LatLong at = new LatLong(55.0, 37.0);

        Taximeter2 withPickup = meter(tariff + "MainCost|4|Min|false|ClientInCar");
        track(withPickup, WEDNESDAY_NOON, 0, 10, TrackDriverStatus.InWay, at, 0);
        track(withPickup, WEDNESDAY_NOON, 11, 20, TrackDriverStatus.Work, at, 0);
        assertEquals(10 * 4 + 10 * 6 + 100, withPickup.GetTotalCost(), 0.001);

        Taximeter2 withoutPickup = meter(tariff);
        track(withoutPickup, WEDNESDAY_NOON, 0, 10, TrackDriverStatus.InWay, at, 0);
        track(withoutPickup, WEDNESDAY_NOON, 11, 20, TrackDriverStatus.Work, at, 0);
        assertEquals(10 * 6 + 100, withoutPickup.GetTotalCost(), 0.001);
    }

    @Test
    public void waitingIsBilledAfterItsFreeMinutes() throws Exception {
        Taximeter2 meter = meter("Waiting|2|Min|5|Minutes");
        track(meter, WEDNESDAY_NOON, 0, 7, TrackDriverStatus.NearCustomer, new LatLong(55.0, 37.0), 0);
        assertEquals((7 - 5) * 2, meter.GetTotalCost(), 0.001);
    }

    @Test
    public void nightRateOverMidnightMultipliesMinutesAndMinimalCost() throws Exception {
        String tariff = "MinimalCostTravel|100|MoneyUnit/MainCost|10|Min/RateAllowance|1.5|Rate|22:00-06:00|TimeRange";
        LatLong at = new LatLong(55.0, 37.0);
        assertEquals((100 + 10 * 10) * 1.5, tripCost(tariff, WEDNESDAY_NOON.withHourOfDay(23), 10, at), 0.001);
        assertEquals(100 + 10 * 10, tripCost(tariff, WEDNESDAY_NOON, 10, at), 0.001);
    }

    @Test
    public void dayOfWeekAndHolidayEntriesBeatTheUnconditionalOne() throws Exception {
        String tariff = "MainCost|10|Min/MainCost|20|Min|Saturday|DayOfWeek/MainCost|30|Min|1.1|Holiday";
        LatLong at = new LatLong(55.0, 37.0);
        assertEquals(100, tripCost(tariff, WEDNESDAY_NOON, 10, at), 0.001);
        assertEquals(200, tripCost(tariff, new DateTime(2024, 5, 18, 12, 0), 10, at), 0.001);
        assertEquals(300, tripCost(tariff, new DateTime(2024, 1, 1, 12, 0), 10, at), 0.001);
    }

    @Test
    public void travelTimeRangeSwitchesTariffOnceItsTimeHasPassed() throws Exception {
        // The range is judged on the travel time before each point: minutes 1-3 fall in 0-3.
        assertEquals(3 * 10 + 3 * 20, tripCost("MainCost|10|Min|0-3|TravelTimeRange/MainCost|20|Min",
                WEDNESDAY_NOON, 6, new LatLong(55.0, 37.0)), 0.001);
    }

    @Test
    public void geozoneEntriesApplyInsideOutsideAndOnEveryEdge() throws Exception {
        DistrictM square = new DistrictM();
        square.DistrictId = 7;
        square.Points = new LatLong[]{new LatLong(54.9, 36.9), new LatLong(55.1, 36.9),
                new LatLong(55.1, 37.1), new LatLong(54.9, 37.1)};
        DistrictHelper.FillDistricts(new DistrictM[]{square});
        String tariff = "MainCost|10|Min/MainCost|30|Min|7-In|Geozone/RateAllowance|2|Rate|7-OnBorder|Geozone";

        assertArrayEquals(new int[]{7}, new TariffWrapper(tariff, null).GetGeozoneIds());
        assertEquals(5 * 30, tripCost(tariff, WEDNESDAY_NOON, 5, new LatLong(55.0, 37.0)), 0.001);
        assertEquals(5 * 10, tripCost(tariff, WEDNESDAY_NOON, 5, new LatLong(56.0, 37.0)), 0.001);
        // near the closing edge (last vertex to first): on the border, so the rate applies
        assertEquals(5 * 10 * 2, tripCost(tariff, WEDNESDAY_NOON, 5, new LatLong(54.9005, 37.0)), 0.001);

        // the zone's waiting entry bills a minute of waiting inside it
        Taximeter2 waiting = meter("Waiting|2|Min/Waiting|4|Min|7-In|Geozone");
        track(waiting, WEDNESDAY_NOON, 0, 1, TrackDriverStatus.NearCustomer, new LatLong(55.0, 37.0), 0);
        assertEquals(4, waiting.GetTotalCost(), 0.001);
    }

    @Test
    public void aMinuteOrKilometreEntryThatCannotBeReadFailsTheTariff() {
        assertThrows(ParseException.class, () -> new TariffWrapper("MainCost|10|Min|x-In|GeoPoint", null));
        assertThrows(ParseException.class, () -> new TariffWrapper("MainCost|20|Km|x-In|GeoPoint", null));
    }

    @Test
    public void rentDropsLeftoverMinutesBelowRoundHoursAndRoundsItsTotal() throws Exception {
        RentTaximeter meter = new RentTaximeter(new TariffWrapper(
                "MainCost|330|Hour/RoundCost|20|Hour|0-24|CostRange/RoundCost|100|MoneyUnit", null));
        for (int m = 0; m <= 70; m += 10)
            meter.AddPoint(WEDNESDAY_NOON.plusMinutes(m), new MobileLocation(new LatLong(55.0, 37.0)), 0, TrackDriverStatus.Work);

        // 70 min: the 10 leftover minutes are under 20, so one hour is billed
        assertEquals(330, meter.GetTotalCost(), 0.001);
        assertEquals(300, meter.GetRoundedTotalCost(), 0);
    }
}
