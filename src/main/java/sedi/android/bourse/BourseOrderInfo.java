/*
 * Holds one order offered on the bourse, with its auction data, cost and a cached distance from
 * the driver. Auction orders run a one-second countdown on the UI thread: CreateAuctionTimer
 * starts RunTimer, and each TimerTick decrements the remaining seconds and updates the
 * chronometer. Ten ticks after the countdown reaches zero, the auction is removed from
 * BourseManager. getDistanceToOrder first uses a straight-line distance from LocManager's
 * position. updateDistance may later replace it on a background thread with a road distance and
 * ask BourseManager to re-sort.
 */
package sedi.android.bourse;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Chronometer;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;

import sedi.android.geo_location.LocManager;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;
import sedi.android.utils.GeoTools;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Units;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.IgnoreSerializationAttribute;

public class BourseOrderInfo {
    private int m_orderId;
    public String m_offerOrderMessage;
    private String m_customerAddress;
    private String m_orderProperties;
    private int m_auctionId;
    private String m_startDate;
    private BourseOrderType m_bourseOrderType;
    private OrderType m_orderType;
    private boolean m_isYourOffer = false;
    private boolean m_isTakingPart = false;
    private int CouponDiscount;

    private DateTime m_orderTime;
    private LatLong[] m_orderGeopoint;
    /**
     * Decremented once per timer tick; it goes below zero and keeps counting until it reaches -10.
     */
    private int m_secondsToAuctionFinish;
    private boolean m_IsDriverGroupOrder;
    /**
     * Stays -1 until SetMinAllowedPercentForGreenOrder assigns a value.
     */
    public int MinAllowedPercentForGreenOrder = -1;
    public boolean VisibleOnBourseList = true;
    @IgnoreSerializationAttribute
    private Chronometer m_auctionChronometer;
    @IgnoreSerializationAttribute
    private Handler m_auctionTimerHandler;
    private double Cost;
    private boolean StakedGreenOrder;
    private boolean m_makeTakeFixedCost;
    private boolean m_isCashlessOrder;
    private String m_externalSystem;
    /**
     * Cached distance; null or a non-positive value makes getDistanceToOrder recompute it.
     * Volatile so values written by the road-distance thread are visible to readers on other
     * threads.
     */
    public volatile Double m_distanceToOrder;
    private double RecommendedOfferedValue;
    public String StartAuctionWithholding;
    public String TakeWithholding;

    public BourseOrderInfo() {
    }

    public BourseOrderInfo(int Id, String offerOrderMessage, String address, String date, BourseOrderType bourseOrderType, OrderType orderType) {
        m_orderId = Id;
        m_offerOrderMessage = offerOrderMessage;
        m_customerAddress = address;
        m_startDate = date;
        m_bourseOrderType = bourseOrderType;
        m_orderType = orderType;
    }

    public int GetOrderId() {
        return m_orderId;
    }

    public int GetAuctionID() {
        return m_auctionId;
    }

    public void setCost(double cost) {
        Cost = cost;
    }

    public double getCost() {
        return Cost;
    }

    public void SetOrderTime(DateTime date) {
        m_orderTime = date;
    }

    public void SetOrderGeopoint(LatLong[] orderGeopoint) {
        m_orderGeopoint = orderGeopoint;
    }

    public DateTime GetOrderTime() {
        return m_orderTime;
    }

    public LatLong[] GetOrderGeopoint() {
        return m_orderGeopoint;
    }

    public void SetSecondsToAuctionFinish(int secondsToFinish) {
        m_secondsToAuctionFinish = secondsToFinish;
    }

    public String GetOrderProperties() {
        return m_orderProperties;
    }

    public void SetOrderDriverGroup(boolean group) {
        m_IsDriverGroupOrder = group;
    }

    public boolean GetOrderDriverGroup() {
        return m_IsDriverGroupOrder;
    }

    public void SetAuctionId(int auctionId) {
        m_auctionId = auctionId;
    }

    public void SetOrderProperties(String properties) {
        m_orderProperties = properties;
    }

    public void SetCustomerAddress(String address) {
        m_customerAddress = address;
    }

    public void SetStartDate(String date) {
        m_startDate = date;
    }

    public BourseOrderType GetBourseOrderType() {
        return m_bourseOrderType;
    }

    public OrderType GetOrderType() {
        return m_orderType;
    }

    public boolean IsYourOffer() {
        return m_isYourOffer;
    }

    public void SetYourOffer(boolean isYourOffer) {
        m_isYourOffer = isYourOffer;
    }

    public boolean IsTakingPart() {
        return m_isTakingPart;
    }

    public void SetTakingPart(boolean isTakingPart) {
        m_isTakingPart = isTakingPart;
    }

    public int getCouponDiscount() {
        return CouponDiscount;
    }

    public void setCouponDiscount(int couponDiscount) {
        CouponDiscount = couponDiscount;
    }

    /**
     * Straight-line distance in kilometres from the current position to the first order point. It
     * is stored unrounded in m_distanceToOrder and returned as formatted by Utils with the
     * one-decimal pattern "#.#" and a '.' separator. Any exception, such as a null or empty
     * geopoint array, is logged and yields 0.
     */
    public double getLineDistance() {
        double result = 0;
        try {
            LocManager locManager = SeDiDriverClient.Instance.getLocManager();
            LatLong addressPosition = GetOrderGeopoint()[0];

            m_distanceToOrder = GeoTools.calculateDistance(addressPosition, locManager
                    .getLatLong(), Units.Kilometers);
            result = Utils.GetDecimalInFormate(m_distanceToOrder, '.', "#.#");
        } catch (Exception e) {
            LogUtil.log(2, e.getMessage());
        }

        return result;
    }

    public void SetMinAllowedPercentForGreenOrder(int minAllowedPercent) {
        MinAllowedPercentForGreenOrder = minAllowedPercent;
    }

    public int GetMinAllowedPercentForGreenOrder() {
        return MinAllowedPercentForGreenOrder;
    }

    /**
     * Copies only the constructor fields; auction id, cost, times, geopoints, flags and timer
     * objects keep their defaults in the copy.
     */
    @Override
    public Object clone() {
        return new BourseOrderInfo(m_orderId, m_offerOrderMessage, m_customerAddress, m_startDate,
                m_bourseOrderType, m_orderType);
    }

    public void SetAuctionChronometer(Chronometer chronometer) {
        m_auctionChronometer = chronometer;
    }

    /**
     * Re-posts itself every 1000 ms while m_auctionTimerHandler is non-null; TimerTick clears the
     * handler to end the loop. An exception is shown as a toast and skips the re-post, which also
     * ends the loop.
     */
    @IgnoreSerializationAttribute
    private Runnable RunTimer = new Runnable() {
        @Override
        public void run() {
            try {
                TimerTick();
                if (m_auctionTimerHandler != null)
                    m_auctionTimerHandler.postDelayed(this, 1000);
            } catch (Exception ex) {
                ToastHelper.showError(5, ex);
            }
        }
    };

    private void TimerTick() {
        if (m_auctionTimerHandler != null) {
            m_secondsToAuctionFinish--;
            // Reached on the tenth tick after the count hits zero, when it becomes -10: the timer
            // stops and the auction is removed from BourseManager.
            if (m_secondsToAuctionFinish < -9) {
                m_auctionTimerHandler.removeCallbacks(RunTimer);
                m_auctionTimerHandler = null;
                BourseManager.getInstance().removeAuction(GetAuctionID(), GetExternalOrderType());
            } else if (m_auctionChronometer != null && m_secondsToAuctionFinish >= 0) {
                long minutes = m_secondsToAuctionFinish / 60;
                long seconds = m_secondsToAuctionFinish % 60;
                m_auctionChronometer.setText(minutes + ":" + (seconds < 10 ? "0" + seconds : seconds));
            }
        }
    }

    public void SetTakeFixedCost(boolean value) {
        m_makeTakeFixedCost = value;
    }

    public boolean GetTakeFixedCost() {
        return m_makeTakeFixedCost;
    }

    public void SetExternalOrderType(String externalSystem) {
        m_externalSystem = externalSystem;
    }

    /**
     * Returns an empty string in place of null, so callers such as removeAuction always get a
     * non-null value.
     */
    public String GetExternalOrderType() {
        return TextUtils.isEmpty(m_externalSystem) ? "" : m_externalSystem;
    }

    public boolean IsExternalOrder() {
        return !TextUtils.isEmpty(m_externalSystem);
    }

    /**
     * Only up and down auctions get a timer. The Handler is created inside runOnUiThread so it
     * binds to the main looper. The first tick runs at once, so the display starts one second
     * below the value set by SetSecondsToAuctionFinish.
     */
    public void CreateAuctionTimer() {
        if (m_bourseOrderType == BourseOrderType.DownAuction || m_bourseOrderType == BourseOrderType.UpAuction) {
            SeDiDriverClient.Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_auctionTimerHandler = new Handler();
                    m_auctionTimerHandler.postDelayed(RunTimer, 0);
                }
            });
        }
    }

    public void SetOfferOrderMessage(String offerOrderMessage) {
        m_offerOrderMessage = offerOrderMessage;
    }

    public String GetOfferOrderMessage() {
        return m_offerOrderMessage;
    }

    public boolean IsCashlessOrder() {
        return m_isCashlessOrder;
    }

    public void SetCashlessOrder(boolean isCashlessOrder) {
        m_isCashlessOrder = isCashlessOrder;
    }

    public boolean isBourseOrder() {
        return m_isBourseOrder;
    }

    public void SetIsBourseOrder(boolean mIsBourseOrder) {
        this.m_isBourseOrder = mIsBourseOrder;
    }

    public void SetBourseOrderType(BourseOrderType bourseOrderType) {
        m_bourseOrderType = bourseOrderType;
    }

    public boolean IsAuction() {
        return m_bourseOrderType == BourseOrderType.UpAuction ||
                m_bourseOrderType == BourseOrderType.DownAuction;
    }

    public boolean IsStakedGreenOrder() {
        return StakedGreenOrder;
    }

    public void SetStakedGreenOrder(boolean value) {
        StakedGreenOrder = value;
    }

    public double getRouteLenght() {
        return Distance;
    }

    /**
     * Starts as an unstarted thread, so isAlive is false and the first updateDistance call can
     * create a worker.
     */
    @IgnoreSerializationAttribute
    private Thread mDistanceUpdaterThread = new Thread();

    public void setRouteLenght(double value) {
        Distance = value;
    }

    private double Distance = 0;
    /**
     * Earliest time, in epoch milliseconds, for the next road-distance request; the initial 0
     * allows the first request immediately.
     */
    private volatile long mLastUpdateTime;

    private boolean m_isBourseOrder;

    /**
     * Returns the cached value at once, first computing the straight-line distance when it is
     * missing or not positive. The refresh started by updateDistance may overwrite the value
     * later.
     */
    public Double getDistanceToOrder() {
        if (m_distanceToOrder == null || m_distanceToOrder <= 0) {
            m_distanceToOrder = getLineDistance();
        }

        updateDistance();

        return m_distanceToOrder;
    }

    /**
     * Starts at most one background road-distance request at a time. It only does so when the
     * DISTANCE_ON_ROADS preference is on and the throttle time has passed.
     */
    public void updateDistance() {
        boolean enabled = Prefs.getBool("DISTANCE_ON_ROADS");

        if (mLastUpdateTime <= System.currentTimeMillis() && enabled) {
            if (!mDistanceUpdaterThread.isAlive()) {
                mDistanceUpdaterThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With no provider enabled nothing is requested and mLastUpdateTime is
                            // unchanged, so the next call tries again.
                            if (LocManager.getInstance().isOnceProviderEnabled()) {

                                GeoPoint point1 = m_orderGeopoint[0].GetOsmGeoPoint();
                                GeoPoint currentPoint = LocManager.getInstance()
                                        .getLatLong().GetOsmGeoPoint();

                                ArrayList<GeoPoint> geoPoints = new ArrayList<>();
                                geoPoints.add(point1);
                                geoPoints.add(currentPoint);

                                OSRMRoadManager manager = new OSRMRoadManager();
                                Road road = manager.getRoad(geoPoints);

                                // A null road keeps the previous distance but still pushes the
                                // next request 60 seconds out.
                                if (road != null)
                                    m_distanceToOrder = road.mLength;
                                mLastUpdateTime = System.currentTimeMillis() + 60000;

                                LogUtil.log(1, "Update distance to order %d, new distance %.1f", m_orderId, m_distanceToOrder);

                                // Re-sorts because the distance used by ByPosition sorting may
                                // have changed.
                                BourseManager.getInstance().sortBourseOrder();
                            }
                        } catch (Exception e) {
                            // A failure retries after 10 seconds instead of 60.
                            mLastUpdateTime = System.currentTimeMillis() + 10000;
                            LogUtil.log(e);
                        }
                    }
                });

                mDistanceUpdaterThread.start();
            }
        }
    }

    public double getRecommendedOfferedValue() {
        return RecommendedOfferedValue;
    }

    public void setRecommendedOfferedValue(double recommendedOfferedValue) {
        RecommendedOfferedValue = recommendedOfferedValue;
    }
}
