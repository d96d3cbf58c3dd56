package sedi.android.taximeter.v2;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import sedi.android.gps.MobileLocation;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.net.transfer_object.RouteChangeType;
import sedi.android.orders.OrderManager;
import sedi.android.save_data_helpers.TaximeterTrackItem;
import sedi.android.taximeter.MobileSpecialService;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.service_type.MinimalCostTravel;
import sedi.android.taximeter.service_type.MinuteTravel;
import sedi.android.taximeter.service_type.MinuteWaiting;
import sedi.android.taximeter.service_type.OneTimeCost;
import sedi.android.taximeter.service_type.RateAllowance;
import sedi.android.taximeter.service_type.ReturnTravelDiscount;
import sedi.android.taximeter.service_type.RoundCost;
import sedi.android.taximeter.service_type.RoundHours;
import sedi.android.taximeter.service_type.TravelDistance;
import sedi.android.utils.GeoTools;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Units;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.IMath;
import sedi.android.utils.linq.ISelect;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

/**
 * Accumulates trip billing from position fixes into waiting, per-minute, per-distance and one-time
 * groups. Totals and detail strings are computed on demand from those groups.
 */
public class Taximeter2 implements ITaximeter {
    //gps filter radius (filter gps jumps)
    private static int gpsFilterRadius = 60;
    private final int ReturnTravelPointRadius = 150;

    private DateTime mStartTime = null;

    @Override
    public void setStartTime(DateTime time){
        mStartTime = new DateTime(time);
    }

    @Override
    public DateTime getStartTime(){
        return mStartTime;
    }

    //"vector" of groups MinuteTravel points
    private QueryList<GroupMinuteTravelPoint> m_groupsMinuteTravel = new QueryList<GroupMinuteTravelPoint>();

    //"vector" of groups TravelDistance points
    private QueryList<GroupTravelDistancePoint> m_groupsTravelDistancePoint = new QueryList<GroupTravelDistancePoint>();

    //"vector" of groups OneTimeCost points
    private QueryList<OneTimeCostPoint> m_groupsOneTimeCostPoint = new QueryList<OneTimeCostPoint>();

    //The selected tariff on taximeter
    private TariffWrapper m_tariffWrapper;

    private MinuteWaiting m_selectedMinuteWaiting;

    private GeoPointParameter m_geoPointParameter;

    //selected minimal cost travel for current taximeter
    private MinimalCostTravel m_selectedMinimalCostTravel;

    private RateAllowance m_minimalCostRate;

    //Remaining free minutes from MinimalCostTravel
    private double m_freeMinutes;

    //Remaining free distance from MinimalCostTravel
    private double m_freeDistance;

    private DateTime m_lastPointTime;

    private boolean m_customerOnBoard = false;

    private Vector<TaximeterTrackItem> m_track = new Vector<TaximeterTrackItem>();

    //start last point in filter
    private LatLong lastAllowPoint;

    //group of minute waiting points
    private GroupMinuteWaitingPoint m_groupMinuteWaitingPoint;

    //current return travel discount
    private ReturnTravelDiscount m_returnTravelDiscount;

    //cost of return travel discount (for details in taximeter)
    private int m_returnTravelDiscountValue;

    //automatic return travel detector
    private LatLong m_returnTravelPoint;
    private boolean m_returnTravelBegins;

    public Taximeter2(TariffWrapper tariffWrapper, int orderId) {
        m_tariffWrapper = tariffWrapper;
        // gpsFilterRadius is static, so this assignment applies to every instance. The initial 60
        // holds only until the first Taximeter2 is constructed.
        gpsFilterRadius = Prefs.getInt("GPS_FILTER_RADIUS");

        if (orderId > -1){
            UpdateTravelPoint(orderId);
        }
    }

    private void UpdateTravelPoint(int orderId){
        MobileOrderInfo mobileOrderInfo = OrderManager.getInstance().getOrderById(orderId);

        // When the order is missing, the failure is only logged and no return travel can be
        // detected.
        if (mobileOrderInfo == null) {
            Exception ex = new Exception("Order not found!");
            LogUtil.log(ex);
        }
        else {
            // A turnaround point exists only for a route of exactly three points, and it is the
            // middle one.
            if (mobileOrderInfo.GetRoute().length == 3) {
                m_returnTravelPoint = mobileOrderInfo.GetRoute()[1];
            }
        }
    }

    /**
     * Detect the beginning of the return travel.
     * @param pointTime - current point time
     * @param position - current point position
     */
    private void DefineReturnTravel(DateTime pointTime, LatLong position){
        //If return travel has not begun yet.
        if (!m_returnTravelBegins){
            //If return travel point found.
            if (m_returnTravelPoint != null){
                //Distance between point which must be return and current position.
                double travelPointDistance = GeoTools.calculateDistance(position, m_returnTravelPoint, Units.Meters);

                // Return travel starts the first time a fix comes within 150 metres of the
                // turnaround point. The flag is never cleared.
                if (travelPointDistance <= ReturnTravelPointRadius){
                    //Start return travel.
                    m_returnTravelBegins = true;
                }
            }
        }
    }

    /**
     * Add the new fix of position to taximeter calculator
     * @param dateTime - The current time of taximeter
     * @param location - The new position for taximeter calculator
     * @param speed - The current taxi speed
     * @param driverStatus - The current driver status
     */
    @Override
    public void AddPoint(DateTime dateTime, MobileLocation location, int speed, TrackDriverStatus driverStatus){
        // Points older than the last accepted point are dropped before anything is recorded. A
        // point with the same timestamp is accepted with zero elapsed minutes.
        if (m_lastPointTime != null && !(m_lastPointTime.getMillis() <= dateTime.getMillis())) return;
        // An invalid fix is not recorded and does not advance m_lastPointTime, so the next valid
        // point is billed for the whole gap.
        if (location == null || !location.isValidlocation()) return;

        //update customer on board
        if (driverStatus == TrackDriverStatus.Work){
            // Once a Work point has been seen, the flag stays true. Waiting points after that are
            // marked as having the customer on board.
            m_customerOnBoard = true;
        }
        // Every valid point is kept in the track, including those later excluded by the distance
        // filter.
        m_track.add(new TaximeterTrackItem(dateTime, location.getLatLong(), speed, driverStatus));
        DefineReturnTravel(dateTime, location.getLatLong());

        //Get the collection RateAllowance current
        final RateAllowance rateAllowance = m_tariffWrapper.GetRateAllowanceCollection().GetSuitableInstance(dateTime, location.getLatLong(), null);

        double elapsedMinutes = 0;
        //Current minute interval for point
        if (m_lastPointTime != null){
            // The argument order gives a negative count of seconds, which abs turns positive. For
            // example, 90 seconds gives 1.5 minutes.
            elapsedMinutes = Math.abs(Seconds.secondsBetween(dateTime, m_lastPointTime).getSeconds()) / 60.0;
        }

        // Every point's elapsed time goes to exactly one branch below: waiting or travel. Nothing
        // is billed when the matching tariff lookup returns null.
        m_lastPointTime = new DateTime(dateTime);

        //Determine the selected minimum tariff if we do not have yet selected
        if (driverStatus == TrackDriverStatus.Work && m_selectedMinimalCostTravel == null){
            //Get the collection MinimalCostTravell current
            MinimalCostTravel minimalCostTravel = m_tariffWrapper.GetMinimalCostTravelCollection().GetSuitableInstance(dateTime, location.getLatLong(), m_geoPointParameter);
            SetSelectedMinimalCostTravel(minimalCostTravel);
            // The rate allowance in force when the minimum was chosen is kept and applies to the
            // minimal cost for the whole trip.
            m_minimalCostRate = rateAllowance;
        }

        // Waiting is billed only near the customer and, for a preliminary order, only once its
        // start time has passed. Before that, NearCustomer points fall into the travel branch and
        // can be billed as travel without the customer on board.
        if (driverStatus == TrackDriverStatus.NearCustomer && OrderTimeHasCome()){
            // This check runs before the current point is added, so it sees the paid minutes up to
            // the previous point.
            CheckWaitigEvent();
            //Get the collection MinuteWaiting suitable current point
            final MinuteWaiting minuteWaiting = GetMinuteWaiting(dateTime, location.getLatLong());
            //If minuteWaiting != null add to waiting group, else nothing happened
            if (minuteWaiting != null){
                AddMinuteWaitingPoint(new MinuteWaitingPoint(minuteWaiting, rateAllowance, elapsedMinutes));
            }
        }
        else {

            //add point to MinuteTravel
            double distance = 0;

            // Distance is measured in kilometres from the last point that passed the distance
            // filter, not from the previous fix, and is 0 until a point has passed. Fixes rejected
            // by the filter therefore leave their movement to be counted by the next accepted
            // point.
            if (lastAllowPoint != null && location.getLatLong().isValid()) {
                distance = GeoTools.calculateDistance(location.getLatLong(), lastAllowPoint, Units.Kilometers);
            }

            //Get the collection RoundHours suitable current point
            final RoundHours roundHours = m_tariffWrapper.GetRoundHoursCollection().GetSuitableInstance((int) elapsedMinutes);

            //Get the collection MinuteTravel current point
            final MinuteTravel minuteTravel = m_tariffWrapper.GetMinuteTravelCollection().GetSuitableInstance(dateTime, speed, location.getLatLong(), driverStatus == TrackDriverStatus.Work, m_geoPointParameter, distance, elapsedMinutes);
            //If collection MinuteTravel != null add point to groups, else nothing happened
            if (minuteTravel != null){
                AddMinuteTravelPoint(new MinuteTravelPoint(minuteTravel, rateAllowance, null, roundHours, elapsedMinutes), driverStatus);
            }

            //Count distance only for GPS fixes with accuracy under 20 meters.
            if (allowedDistanceFilter(location.getLatLong()) && location.fromGps() && location.getAccuracy() < 20) {

                //add point to TravelDistance (Own group)

                //Get the collection TravelDistance current point
                final TravelDistance travelDistance = m_tariffWrapper.GetTravelDistanceCollection().GetSuitableInstance(dateTime, speed, location.getLatLong(), driverStatus == TrackDriverStatus.Work, m_geoPointParameter, distance, elapsedMinutes);
                //If travelDistance != null add point to groups, else nothing happened
                if (travelDistance != null){
                    AddTravelDistancePoint(new TravelDistancePoint(travelDistance, rateAllowance, null, distance), driverStatus);
                    // This anchor moves only when a distance point is actually recorded. Otherwise
                    // short jitter inside the filter radius would add up into billed distance.
                    lastAllowPoint = location.getLatLong();
                }
            }

            if (m_returnTravelBegins){
                // Once the return travel has begun, the discount is looked up again on every
                // travel point at the last accepted position, which may still be null. A later
                // lookup can replace an earlier discount with null.
                m_returnTravelDiscount = m_tariffWrapper.GetReturnTravelDiscountCollection().GetSuitableInstance(dateTime, lastAllowPoint, m_geoPointParameter);
            }

            //Get the collection of oneTimeCost suitable current point
            final OneTimeCost oneTimeCost = m_tariffWrapper.GetOneTimeCostCollection().GetSuitableInstance(dateTime, speed, location.getLatLong(), driverStatus == TrackDriverStatus.Work, m_geoPointParameter, distance, elapsedMinutes);
            //If collection != null add point to groups, else nothing happened
            if (oneTimeCost != null){
                AddOneTimeCostPoint(new OneTimeCostPoint(oneTimeCost, rateAllowance, null, driverStatus));
            }
        }
    }

    /**
     * Filter radius by range and histories points
     * @param newPoint new Point
     * @return true if the point is farther than the filter radius from the last allowed point
     */
    private boolean allowedDistanceFilter(LatLong newPoint) {
        if (lastAllowPoint != null) {
            double distance = GeoTools.calculateDistance(newPoint, lastAllowPoint, Units.Meters);
            // A point exactly at the radius is rejected. Until a point has been accepted, every
            // point passes.
            if (!(distance > gpsFilterRadius)) return false;
        }
        return true;
    }

    /**
     * This returns true when there is no current order, and also for any order that is not
     * preliminary.
     */
    private boolean OrderTimeHasCome() {
        MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
        if ((order != null) && (order.getType() == OrderType.Preliminary) && (order.getStartTime().getMillis() > DateTime.now().getMillis())){
            return false;
        }
        return true;
    }

    private void CheckWaitigEvent() {
        if (m_groupMinuteWaitingPoint != null) {
            if (!TaximeterService2.isWaitingEventWorking()) {

                // Notify the server about paid waiting
                if (m_groupMinuteWaitingPoint.GetPaidMinutes() > 1) {
                    TaximeterService2.setWaitingEventWorking(true);
                    SeDiDriverClient.Instance.checkChangeRoute(null, RouteChangeType.Waiting);
                }
            }
        }
    }

    /**
     * Set the new selected minimum tariff
     * @param value The new selected minimum tariff
     */
    private void SetSelectedMinimalCostTravel(MinimalCostTravel value){
        m_selectedMinimalCostTravel = value;
        if (value != null){
            // The included distance and minutes become the free allowance that later points
            // consume. They are 0 when disabled.
            m_freeDistance = value.GetIncludedDistance().IsEnabled() ? value.GetIncludedDistance().GetValue() : 0.0;
            m_freeMinutes = value.GetIncludedMinutes().IsEnabled() ? value.GetIncludedMinutes().GetValue() : 0.0;
        }
    }

    /**
     * Add the new MinuteTravelPoint to list if not exists with the same parameters
     * @param minuteTravelPoint The new MinuteTravelPoint
     * @param driverStatus Driver status
     */
    private void AddMinuteTravelPoint(final MinuteTravelPoint minuteTravelPoint, TrackDriverStatus driverStatus){
        if (minuteTravelPoint == null) return;

        // Free units are used up in point order. Once the allowance reaches zero, later points get
        // no free part.
        if (m_freeMinutes > 0){
            double freeValue = GetTrackPointFreeValue(minuteTravelPoint.GetElapsedMinutes(), m_freeMinutes);
            minuteTravelPoint.SetFreeMinutes(freeValue);
            m_freeMinutes -= freeValue;
        }

        // Points whose tariff parameters compare equal go into the same group. The first matching
        // group takes the point.
        GroupMinuteTravelPoint groupItems = m_groupsMinuteTravel.FirstOrDefault(new IWhere<GroupMinuteTravelPoint>() {
            @Override
            public boolean Condition(GroupMinuteTravelPoint item) {
                return item.GetMinuteTravelPoint().equals(minuteTravelPoint);
            }
        });

        if (groupItems != null){
            groupItems.Add(minuteTravelPoint);
        }
        else {
            m_groupsMinuteTravel.add(new GroupMinuteTravelPoint(minuteTravelPoint, driverStatus));
        }
    }

    /**
     * Add the new TravelDistancePoint to list if not exists with the same parameters
     * @param travelDistancePoint The new TravelDistancePoint
     * @param driverStatus Driver status
     */
    private void AddTravelDistancePoint(final TravelDistancePoint travelDistancePoint, TrackDriverStatus driverStatus){
        if (travelDistancePoint == null) return;
        if (m_freeDistance > 0){
            double freeValue = GetTrackPointFreeValue(travelDistancePoint.GetElapsedDistance(), m_freeDistance);

            travelDistancePoint.SetFreeDistance(freeValue);
            m_freeDistance -= freeValue;
        }

        GroupTravelDistancePoint groupItems = m_groupsTravelDistancePoint.FirstOrDefault(new IWhere<GroupTravelDistancePoint>() {
            @Override
            public boolean Condition(GroupTravelDistancePoint item) {
                return item.GetTravelDistancePoint().equals(travelDistancePoint);
            }
        });

        if (groupItems != null){
            groupItems.Add(travelDistancePoint);
        }
        else {
            m_groupsTravelDistancePoint.add(new GroupTravelDistancePoint(travelDistancePoint, driverStatus));
        }
    }

    /**
     * Add the new MinuteWaitingPoint
     * @param minuteWaitingPoint The new MinuteWaitingPoint
     */
    private void AddMinuteWaitingPoint(MinuteWaitingPoint minuteWaitingPoint){
        if (minuteWaitingPoint == null) return;

        if (m_groupMinuteWaitingPoint == null){
            m_groupMinuteWaitingPoint = new GroupMinuteWaitingPoint(minuteWaitingPoint, m_customerOnBoard);
        }
        else {
            m_groupMinuteWaitingPoint.Add(minuteWaitingPoint, m_customerOnBoard);
        }
    }

    /**
     * Add the new OneTimeCostPoint
     * @param oneTimeCostPoint The new OneTimeCostPoint
     */
    private void AddOneTimeCostPoint(OneTimeCostPoint oneTimeCostPoint){
        // One-time cost points are never merged. Each one is kept and listed separately.
        if (oneTimeCostPoint != null){
            m_groupsOneTimeCostPoint.add(oneTimeCostPoint);
        }
    }

    /**
     * Get the suitable MinuteWaiting by point time and point LatLong.
     * @param dateTime - The time for calculation
     * @param latlong - The point of calculation
     * @return The suitable MinuteWaiting
     */
    private MinuteWaiting GetMinuteWaiting(DateTime dateTime, LatLong latlong){
        // The waiting tariff is chosen at the first waiting point and kept. Later positions and
        // times do not change it.
        if (m_selectedMinuteWaiting != null){
            return m_selectedMinuteWaiting;
        }

        m_selectedMinuteWaiting = m_tariffWrapper.GetMinuteWaitingCollection().GetSuitableInstance(dateTime, latlong, null);

        return m_selectedMinuteWaiting;
    }

    /**
     * Get the trackPoint free value
     * @param trackPointElapsedValue Track point elapsed value
     * @param mainCostFreeMinutes Free value defined in main cost (km or min)
     * @return The track point free value
     */
    private double GetTrackPointFreeValue(double trackPointElapsedValue, double mainCostFreeMinutes){
        // The result is the smaller of the elapsed value and the remaining free amount, or 0 when
        // less than 0.001 remains. With 2.5 elapsed and 1.2 free this returns 1.2, which leaves 0
        // free.
        double trackPointFreeValue = trackPointElapsedValue;
        if (mainCostFreeMinutes < 0.001)
            trackPointFreeValue = 0;
        else if (!(mainCostFreeMinutes >= trackPointElapsedValue)) {
            trackPointFreeValue = mainCostFreeMinutes;
        }
        return trackPointFreeValue;
    }

    /**
     * Get the main cost details
     * @param clientInCar The flag meaning customer is the car
     * @param parameterMeasure The type of main cost
     * @return The string representation of main cost details
     */
    public QueryList<String> GetMainCostDetais(boolean clientInCar, ParameterMeasure parameterMeasure){
        QueryList<String> result = new QueryList<String>();

        final TrackDriverStatus wantedStatus;
        //get wanted driver status (for calculation counts of minutes and other)
        if (clientInCar) {
            wantedStatus = TrackDriverStatus.Work;
        } else {
            wantedStatus = TrackDriverStatus.InWay;
        }

        // Any other measure yields an empty list.
        if (parameterMeasure == ParameterMeasure.Min) {
            QueryList<GroupMinuteTravelPoint> _groupsMinuteTravel = m_groupsMinuteTravel.Where(new IWhere<GroupMinuteTravelPoint>() {
                @Override
                public boolean Condition(GroupMinuteTravelPoint point) {
                    // Groups with zero minutes are left out of the listing.
                    return point.GetDriverStatus() == wantedStatus
                            && point.GetTotalMinutes() > 0;
                }
            });

            //Format details of each MinuteTravel group
            QueryList<String> mainCostDetails = _groupsMinuteTravel.Select(new ISelect<GroupMinuteTravelPoint, String>() {
                @Override
                public String Select(GroupMinuteTravelPoint groupItems) {
                    return String.format("%1$s%2$s -> (%3$s\u043c\u0438\u043d%4$s; %5$s\u0440\u0443\u0431)",
                            groupItems.GetMinuteTravelDetails(),
                            groupItems.GetRateDetails(),
                            groupItems.GetTotalMinutes(),
                            groupItems.GetFreeMinutesDetails(),
                            getEuropeanNumberString(groupItems.GetCost()));
                }
            });

            result.addAll(mainCostDetails);
        }
        else if(parameterMeasure == ParameterMeasure.Km){
            QueryList<GroupTravelDistancePoint> _groupsTravelDistance = m_groupsTravelDistancePoint.Where(new IWhere<GroupTravelDistancePoint>() {
                @Override
                public boolean Condition(GroupTravelDistancePoint point) {
                    return point.GetDriverStatus() == wantedStatus
                            && point.GetTotalDistance() > 0;
                }
            });

            //Format details of each TravelDistance group
            QueryList<String> mainCostDetails = _groupsTravelDistance.Select(new ISelect<GroupTravelDistancePoint, String>() {
                @Override
                public String Select(GroupTravelDistancePoint groupItems) {
                    return String.format("%1$s%2$s -> (%3$s\u043a\u043c%4$s; %5$s\u0440\u0443\u0431)",
                            groupItems.GetTravelDistanceDetails(),
                            groupItems.GetRateDetails(),
                            groupItems.GetTotalDistance(),
                            groupItems.GetFreeDistanceDetails(),
                            getEuropeanNumberString(groupItems.GetCost()));
                }
            });

            result.addAll(mainCostDetails);
        }
        else if (parameterMeasure == ParameterMeasure.OneTimeCost){
            QueryList<OneTimeCostPoint> _oneTimeCost = m_groupsOneTimeCostPoint.Where(new IWhere<OneTimeCostPoint>() {
                @Override
                public boolean Condition(OneTimeCostPoint point) {
                    return point.GetDriverStatus() == wantedStatus;
                }
            });

            QueryList<String> oneTimeCostDetails = _oneTimeCost.Select(new ISelect<OneTimeCostPoint, String>() {
                @Override
                public String Select(OneTimeCostPoint point) {
                    return String.format("%1$s%2$s -> %3$s\u0440\u0443\u0431", point.GetDetails(), point.GetRateDetails(), getEuropeanNumberString(point.GetCost()));
                }
            });

            result.addAll(oneTimeCostDetails);
        }
        return result;
    }

    /**
     * Get the waiting details
     * @return The string representation of waiting details
     */
    public String GetWaitingDetais(){
        // An empty string means there was no waiting. GetTravelDetails relies on this to skip the
        // section.
        if (m_groupMinuteWaitingPoint == null) return "";

        String waitingDetails = String.format("%1$s -> (%2$s\u043c\u0438\u043d%3$s; %4$s\u0440\u0443\u0431)",
                m_groupMinuteWaitingPoint.GetDetails(),
                m_groupMinuteWaitingPoint.GetTotalMinutes(),
                m_groupMinuteWaitingPoint.GetFreeMinutesDetails(),
                getEuropeanNumberString(m_groupMinuteWaitingPoint.GetCost()));

        return waitingDetails;
    }

    /**
     * Get the minimal cost travel details
     * @return The string representation of minimal cost travel details
     */
    public String GetMinimalCostDetails(){
        // An empty string means no minimum was selected, so the section is skipped.
        if (m_selectedMinimalCostTravel == null) return "";
        String rateDetails = "";
        if (m_minimalCostRate != null)
            rateDetails = String.format("%1$s -> %2$s\u0440\u0443\u0431", m_minimalCostRate.GetDetails(), getEuropeanNumberString(m_selectedMinimalCostTravel.GetCost() * m_minimalCostRate.GetCost()));
        String minimalDetails = String.format("%1$s%2$s", m_selectedMinimalCostTravel.GetDetails(), rateDetails);
        return minimalDetails;
    }

    /**
     * Get the travel detais
     * @return The collection of travel strings
     */
    @Override
    public QueryList<String> GetTravelDetails(){
        QueryList<String> result = new QueryList<String>();

        //without client on the car
        result.addAll(GetMainCostDetais(false, ParameterMeasure.Min));
        result.addAll(GetMainCostDetais(false, ParameterMeasure.Km));
        result.addAll(GetMainCostDetais(false, ParameterMeasure.OneTimeCost));

        String minimalDetails = GetMinimalCostDetails();
        if (!TextUtils.isEmpty(minimalDetails)){
            // Empty entries act as separators between sections of the listing.
            result.add("");
            result.add(minimalDetails);
        }

        String waitingDetails = GetWaitingDetais();
        if (!TextUtils.isEmpty(waitingDetails)){
            result.add("");
            result.add(waitingDetails);
        }

        //empty add
        result.add("");

        //with client on the car
        result.addAll(GetMainCostDetais(true, ParameterMeasure.Min));
        result.addAll(GetMainCostDetais(true, ParameterMeasure.Km));
        result.addAll(GetMainCostDetais(true, ParameterMeasure.OneTimeCost));

        result.add("");

        if (m_tariffWrapper.GetSpecialServices() != null && m_tariffWrapper.GetSpecialServices().length > 0){

            for (MobileSpecialService service : m_tariffWrapper.GetSpecialServices()) {
                result.add(service.Name);
            }

            result.add("");
        }

        result.add(GetTotalCostDetails());
        result.add(GetTotalDistanceDetails());
        result.add(GetTotalMinutesDetails());
        result.add(GetTotalOneTimeCostDetails());
        return result;
    }

    /**
     * Get the total cost details
     * @return The string representation of total cost details
     */
    public String GetTotalCostDetails(){
        String returnTravelDiscountString;
        // This call has to stay before the discount check below, because it is what sets
        // m_returnTravelDiscountValue.
        double result = GetTotalCost();

        //if returnTravelDicount exist and value > 0
        if (m_returnTravelDiscount != null && m_returnTravelDiscountValue > 0){
            returnTravelDiscountString = String.format(", c\u043a\u0438\u0434\u043a\u0430 \u043d\u0430 \u043e\u0431\u0440\u0430\u0442\u043d\u0443\u044e \u043f\u043e\u0435\u0437\u0434\u0443 %.0f%% (%d\u0440\u0443\u0431)", m_returnTravelDiscount.GetCost(), m_returnTravelDiscountValue);
        }
        else returnTravelDiscountString = "";

        // The rounding shown here has to match GetRoundedTotalCost, so both pick the rule from the
        // same truncated total.
        RoundCost roundCost = m_tariffWrapper.GetRoundCostCollection().GetSuitableInstance((int)result);
        double roundValue = roundCost != null ? roundCost.GetCost() : 1;


        String totalCostDetails = String.format("\u0418\u0442\u043e\u0433\u043e: %1$s\u0440\u0443\u0431 (\u041e\u043a\u0440\u0443\u0433\u043b\u0435\u043d\u0438\u0435 \u0434\u043e %2$s\u0440\u0443\u0431, \u0431\u0435\u0437 \u043e\u043a\u0440\u0443\u0433\u043b\u0435\u043d\u0438\u044f %3$s\u0440\u0443\u0431)%4$s",
                getEuropeanNumberString(Utils.Round(result / roundValue, 0) * roundValue),
                getEuropeanNumberString(roundValue),
                getEuropeanNumberString(result),
                returnTravelDiscountString);
        return totalCostDetails;
    }

    /**
     * Get the total cost (double)
     * @return The total cost
     */
    public double GetTotalCost(){
        double result = m_groupsMinuteTravel.Sum(new IMath<GroupMinuteTravelPoint>() {
            @Override
            public double GetValue(GroupMinuteTravelPoint item) {
                return item.GetCost();
            }
        });
        result += m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {
            @Override
            public double GetValue(GroupTravelDistancePoint item) {
                return item.GetCost();
            }
        });

        result += m_groupsOneTimeCostPoint.Sum(new IMath<OneTimeCostPoint>() {
            @Override
            public double GetValue(OneTimeCostPoint item) {
                return item.GetCost();
            }
        });

        result += m_groupMinuteWaitingPoint != null? m_groupMinuteWaitingPoint.GetCost() : 0;

        // The minimal cost is scaled by the rate, with a factor of 1 when there is no rate. For
        // example, 150 * 1.2 = 180.
        double minimalCost = ((m_selectedMinimalCostTravel != null)? m_selectedMinimalCostTravel.GetCost() : 0.0) * ((m_minimalCostRate != null)? m_minimalCostRate.GetCost() : 1);

        // The minimal cost is added rounded to whole units.
        result += Utils.Round(minimalCost, 0);

        // The discount value is recomputed on every call. GetTotalCostDetails reads it, so
        // GetTotalCost has to run first.
        m_returnTravelDiscountValue = 0;
        // Check ReturnTravelDiscount
        if ((m_returnTravelDiscount != null) && ((result - minimalCost) > 1)){
            double discountPercentage = m_returnTravelDiscount.GetCost();
            // ReturnTravelDiscount <= 0 | ReturnTravelDiscount > 100
            if (!((discountPercentage > 0) && (discountPercentage <= 100))) discountPercentage = 0;

            // Discount must not bring the cost below the minimal cost
            m_returnTravelDiscountValue = (int)(result * discountPercentage / 200);
            // If the discount would push the total under the minimal cost, it is cut to the gap
            // instead. With a total of 300, a minimal cost of 290 and a 10 percent discount, the
            // value 15 becomes (int)(300 - 290) = 10 and the total becomes 290.
            if ((result - m_returnTravelDiscountValue) < minimalCost){
                m_returnTravelDiscountValue = (int) (result - minimalCost);
                result = minimalCost;
            } else {
                result -= Utils.Round(m_returnTravelDiscountValue, 2);
            }
        }

        // Special services are added after the discount, so the discount never reduces them.
        if (m_tariffWrapper.GetSpecialServices() != null) {

            for (MobileSpecialService s : m_tariffWrapper.GetSpecialServices()) {
                result += s.Value;
            }
        }

        return  result;
    }

    /**
     * Get the total cost rounded by the suitable round cost
     * @return The rounded total cost
     */
    @Override
    public double GetRoundedTotalCost(){
        double cost = GetTotalCost();

        RoundCost roundCost = m_tariffWrapper.GetRoundCostCollection().GetSuitableInstance((int)cost);
        double roundValue = roundCost != null ? roundCost.GetCost() : 1;

        // The total is rounded to a multiple of the round value, and the round rule is chosen by
        // the truncated total. For example, 347 with a step of 10 gives Round(34.7, 0) * 10.
        // Without a rule the step is 1.
        cost = Utils.Round(cost / roundValue, 0) * roundValue;

        return cost;
    }

    /**
     * Get the total distance details
     * @return The string representation of total distance details
     */
    public String GetTotalDistanceDetails(){
        final double allDistance = m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {
            @Override
            public double GetValue(GroupTravelDistancePoint item) {
                return item.GetTotalDistance();
            }
        });

        double costDistance = m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {
            @Override
            public double GetValue(GroupTravelDistancePoint item) {
                return item.GetCost();
            }
        });

        // The included distance is compared with the distance of all groups, whether or not the
        // customer was on board.
        int minimumDistance = (m_selectedMinimalCostTravel != null && m_selectedMinimalCostTravel.GetIncludedDistance().IsEnabled()) ? m_selectedMinimalCostTravel.GetIncludedDistance().GetValue() : 0;

        String minimumDistanceString = minimumDistance > 0 ? String.format(Locale.ENGLISH, ", \u0438\u0437 \u043d\u0438\u0445 \u043c\u0438\u043d\u0438\u043c\u0430\u043b\u043a\u0430 %1$s\u043a\u043c + %2$.2f\u043a\u043c", minimumDistance, Utils.Max(0.0, allDistance - minimumDistance)) : "";

        String totalDistanceDetails = String.format(Locale.ENGLISH, "\u0412\u0441\u0435\u0433\u043e %1$.2f\u043a\u043c%2$s (%3$s\u0440\u0443\u0431)", allDistance, minimumDistanceString, getEuropeanNumberString(costDistance));

        return totalDistanceDetails;
    }

    public String GetTotalMinutesDetails(){
        final double allMinutes = m_groupsMinuteTravel.Sum(new IMath<GroupMinuteTravelPoint>() {
            @Override
            public double GetValue(GroupMinuteTravelPoint item) {
                return item.GetTotalMinutes();
            }
        });

        double costMinutes = m_groupsMinuteTravel.Sum(new IMath<GroupMinuteTravelPoint>() {
            @Override
            public double GetValue(GroupMinuteTravelPoint item) {
                return item.GetCost();
            }
        });

        // The included minutes are compared with the minutes of all groups, whether or not the
        // customer was on board.
        int minimumMinutes = (m_selectedMinimalCostTravel != null && m_selectedMinimalCostTravel.GetIncludedMinutes().IsEnabled()) ? m_selectedMinimalCostTravel.GetIncludedMinutes().GetValue() : 0;

        String minimumMinutesString = minimumMinutes > 0 ? String.format(Locale.ENGLISH, ", \u0438\u0437 \u043d\u0438\u0445 \u043c\u0438\u043d\u0438\u043c\u0430\u043b\u043a\u0430 %1$s\u043c\u0438\u043d + %2$.2f\u043c\u0438\u043d", minimumMinutes, Utils.Max(0.0, allMinutes - minimumMinutes)) : "";

        String totalMinutesDetails = String.format(Locale.ENGLISH, "\u0412\u0441\u0435\u0433\u043e %1$.2f\u043c\u0438\u043d%2$s (%3$s\u0440\u0443\u0431)", allMinutes, minimumMinutesString, getEuropeanNumberString(costMinutes));

        return totalMinutesDetails;
    }

    /**
     * Get total minutes string
     * @return total minutes string
     */
    public String GetTotalMinutes(){
        String minutesString = "0";

        if (m_groupsMinuteTravel == null)
            return minutesString;

        final double allMinutes = m_groupsMinuteTravel.Sum(new IMath<GroupMinuteTravelPoint>() {
            @Override
            public double GetValue(GroupMinuteTravelPoint item) {
                return item.GetTotalMinutes();
            }
        });

        minutesString = String.format(Locale.ENGLISH, "%1$.0f", allMinutes);

        return minutesString;
    }

    /**
     * Get total distance string
     * @return total distance string
     */
    public String GetTotalDistance(){
        String distanceString = "0";

        if (m_groupsTravelDistancePoint == null)
            return distanceString;

        final double allDistance = m_groupsTravelDistancePoint.Sum(new IMath<GroupTravelDistancePoint>() {
            @Override
            public double GetValue(GroupTravelDistancePoint item) {
                return item.GetTotalDistance();
            }
        });

        distanceString = String.format(Locale.ENGLISH, "%1$.2f", allDistance);

        return distanceString;
    }

    public String GetTotalOneTimeCostDetails(){
        final double oneTimeCost = m_groupsOneTimeCostPoint.Sum(new IMath<OneTimeCostPoint>() {
            @Override
            public double GetValue(OneTimeCostPoint item) {
                return item.GetCost();
            }
        });

        String oneTimeCostDetails = String.format("\u0414\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u043e %1$s\u0440\u0443\u0431", getEuropeanNumberString(oneTimeCost));

        return oneTimeCostDetails;
    }

    @Override
    public TariffWrapper GetTariffWrapper(){
        return m_tariffWrapper;
    }

    @Override
    public TaximeterTrackItem[] GetTrack(){
        // The returned array is a snapshot, so points added later do not appear in it.
        TaximeterTrackItem[] result = new TaximeterTrackItem[m_track.size()];
        result = m_track.toArray(result);
        return result;
    }


    /**
     * Get string of number with '.' divider.
     * @param number number to format
     * @return string of number
     */
    public static String getEuropeanNumberString(double number)
    {
        // This pattern gives at most two decimals and drops trailing zeros, so 12.5 gives "12.5"
        // and 12.0 gives "12". The replace handles locales whose decimal separator is a comma.
        DecimalFormat decFormat = new DecimalFormat("#.##");
        return decFormat.format(number).replace(",", ".");
    }

}
