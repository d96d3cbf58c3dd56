/*
 * Runs a single process-wide taximeter held entirely in static state. Start, or Load after a
 * restart, picks a tariff, builds a rent or regular meter and launches two background threads: one
 * feeds a GPS point into the meter every 2 seconds and one persists it every 10 seconds.
 * sTaximeterState drives the lifecycle: 0 is idle, 1 running and 2 stopped, and both threads end
 * once it leaves 1. Stop freezes the meter so its cost stays readable, while Reset discards it and
 * returns to idle. Listeners are notified on the main thread after each tick and state change, and
 * Save writes tariff, districts and track to a file that Load replays.
 */
package sedi.android.taximeter.v2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import java.nio.ByteBuffer;
import java.util.Vector;

import org.joda.time.DateTime;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.consts.ClientStatus;
import sedi.android.geo_location.LocManager;
import sedi.android.gps.GpsTrackData;
import sedi.android.gps.GpsTrackSender;
import sedi.android.gps.MobileLocation;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.GPSStatus;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.otto.Events.MoveInWaiting;
import sedi.android.otto.SediBus;
import sedi.android.save_data_helpers.SaveObjectHelper;
import sedi.android.save_data_helpers.TaximeterData;
import sedi.android.save_data_helpers.TaximeterTrackItem;
import sedi.android.taximeter.MobileTariffInfo;
import sedi.android.taximeter.RouteInfo;
import sedi.android.taximeter.TariffCache;
import sedi.android.taximeter.TariffWrapper;
import sedi.android.taximeter.TaximeterChangesListener;
import sedi.android.taximeter.enums.TrackDriverStatus;
import sedi.android.taximeter.geo_tools.DistrictHelper;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.GeoTools;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Units;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;
import sedi.tinytinarytormatter.BinaryConverter;
import sedi.tinytinarytormatter.ByteBufferWrapper;

public class TaximeterService2 {

    /**
     * Order the meter belongs to; Reset sets it to -1, and Start treats a different id as a
     * request for a new meter.
     */
    private static int sOrderId;
    /**
     * Tick loop; startTaximeterThread spawns new threads only when this is null or interrupted.
     */
    private static Thread sTaximeterThread;
    /**
     * Periodic save loop, created together with the tick thread and shut down by it.
     */
    private static Thread sSaveDateThread;
    /**
     * Current meter; null means there is no taximeter, which IsWorked, GetCost and the getters
     * check before use.
     */
    private static ITaximeter sTaximeter;
    private static boolean sIsManualStart;
    /**
     * Set by the driver to force waiting mode in TimerTick even when the client status is not
     * DriverWaitCustomer.
     */
    private static boolean sIsManualWait;
    private static boolean sRequireTaximeter;
    private static boolean sWaitingEventWorking = false;
    /**
     * Last client status kept with the meter; here it is only stored, returned, persisted by Save
     * and restored by Load.
     */
    private static ClientStatus currentStatus;
    private static LocManager sLocManager;
    /**
     * 0 idle, 1 running, 2 stopped, as set by Start, Stop, Reset and Load; the background loops
     * keep going only while it is 1.
     */
    private static int sTaximeterState;
    /**
     * Position where the current wait began; each tick measures drift from it to detect the driver
     * moving while waiting.
     */
    private static LatLong sWaitPoint = null;
    /**
     * Kept so Start does not open a second GPS prompt while one is on screen.
     */
    private static Dialog sGpsEnabledMessage;
    /**
     * Minutes and distance built from Work-status points only, read by getTotalMinutes and
     * getTotalDistance.
     */
    private static RouteInfo sRouteInfo;
    private static QueryList<TaximeterChangesListener> sTaximeterChangesListeners = new QueryList<>();
    private static final String FileName = "TaximeterData2.bf";

    /**
     * Must be called before the tick thread runs, because TimerTick reads the location from this
     * manager directly.
     */
    public static void InitializeGps(LocManager gpsManager) {
        sLocManager = gpsManager;
    }

    /**
     * Builds the meter once the tariff and any districts are known; it runs from the callbacks
     * issued in Start, then starts the background threads.
     */
    private static void Create(TariffWrapper tariffWrapper, boolean rent) {
        if (rent)
            sTaximeter = new RentTaximeter(tariffWrapper);
        else
            sTaximeter = new Taximeter2(tariffWrapper, sOrderId);
        // The start time is taken when the meter is built, after the tariff lookup completes, not
        // when Start was called.
        sTaximeter.setStartTime(DateTime.now());
        startTaximeterThread();
    }

    /**
     * Synchronized, so it never runs at the same time as Save. With GPS off it only shows the
     * prompt; otherwise it starts a new meter when the call is manual or names a different order.
     * Example: Start(false, 42) while sOrderId is already 42 does nothing.
     */
    public synchronized static void Start(final boolean isManualStart, final int orderId) throws Exception {
        if (! LocManager.getInstance().isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            if(sGpsEnabledMessage == null || !sGpsEnabledMessage.isShowing())
                showGpsEnabledDialog(isManualStart, orderId);
        }
        else if(isManualStart || orderId != sOrderId)
        {
            sRouteInfo = new RouteInfo();
            sIsManualStart = isManualStart;
            sOrderId = orderId;
            // The state becomes running before the meter exists; IsWorked and isWorkingNow stay
            // false until the callback builds it.
            sTaximeterState = 1;

            // When the order is not found, the tariff lookup is made with 0.
            int tariffHashCode = 0;

            final MobileOrderInfo orderInfo = OrderManager.getInstance().getOrderById(orderId);

            if (orderInfo != null) {
                tariffHashCode = orderInfo.GetTariffHashCode();
            }

            TariffCache.GetTariff(tariffHashCode, sIsManualStart, new IRemoteCallback<MobileTariffInfo>() {
                @Override
                public void Callback(Exception ex, MobileTariffInfo result) throws Exception {
                    final TariffWrapper tariffWrapper = new TariffWrapper(result.Tariff2, result.SpecialServices);
                    final boolean rent = result.Rent;
                    // Tariffs tied to geozones need their districts loaded from the server before
                    // the meter is built; otherwise the meter is created at once.
                    if (tariffWrapper.GetGeozoneIds().length > 0) {

                        ServerProxy.GetInstance().GetDistrictsByIds(tariffWrapper.GetGeozoneIds(), new IRemoteCallback<DistrictM[]>() {
                            @Override
                            public void Callback(Exception ex, DistrictM[] loadedDistricts) throws Exception {
                                // A failed or empty district load abandons the whole start through
                                // Reset, which returns the state to idle.
                                if (ex != null || loadedDistricts == null) {
                                    if (ex != null)
                                        LogUtil.log(ex);
                                    Reset();
                                    return;
                                }
                                // Districts are installed before the meter is created.
                                DistrictHelper.FillDistricts(loadedDistricts);
                                Create(tariffWrapper, rent);
                            }
                                                                    });
                    }
                    else {
                        Create(tariffWrapper, rent);
                    }
                }
            });

            // Runs right after the tariff request is issued, not after it completes; with the
            // state already 1, a manual start without an order sets the driver Busy.
            SetStatusWhenTaximeterStart();
        }
    }

    public static ClientStatus getCurrentStatus() {
        return currentStatus;
    }

    public static void setCurrentStatus(ClientStatus currentStatus) {
        TaximeterService2.currentStatus = currentStatus;

    }

    /**
     * The guard stops a second call from spawning duplicate threads while the loop runs; the save
     * thread is only created alongside a new tick thread.
     */
    private static void startTaximeterThread() {
        if (sTaximeterThread == null || sTaximeterThread.isInterrupted()) {
            sTaximeterThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // The state check ends the loop within one 2-second period after Stop
                            // or Reset; an exception in the tick or the sleep is logged and the
                            // loop goes on.
                            if (sTaximeterState != 1 || Thread.currentThread().isInterrupted())
                                break;
                            TimerTick();
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            LogUtil.log(e);
                        }
                    }
                    // On exit the tick thread interrupts the save thread and clears both
                    // references, so a later start can create fresh threads.
                    stopTaximeterThread();
                }
            });
            sTaximeterThread.start();

            //saving timer
            sSaveDateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {

                            // Same exit rule as the tick loop; exceptions here are ignored
                            // silently.
                            if (sTaximeterState != 1 || Thread.currentThread().isInterrupted())
                                break;

                            Save();
                            Thread.sleep(10000);
                        } catch (Exception e) {

                        }
                    }
                    // One last save after the loop, so the stopped state is written, or the file
                    // deleted, once more.
                    Save();
                }
            });
            sSaveDateThread.start();
        }
    }

    /**
     * Only a manual start with no order changes the driver status: Busy while the state is 1, Free
     * otherwise.
     */
    private static void SetStatusWhenTaximeterStart() {
        if (IsManualStart() && sOrderId <= -1) {
            SeDiDriverClient.Instance.SetDriverStatusFromUser(sTaximeterState == 1 ? ClientStatus.Busy : ClientStatus.Free);
        }
    }

    public static void Stop() {
        // Both loops see state 2 at their next check and end; the meter is kept, so GetCost still
        // returns the final amount.
        sTaximeterState = 2;
        setManualWaiting(false);
        InvokeOnTaximeterCostChanged();
        SeDiDriverClient.isShowTaximeterResetQuery = false;
    }

    private static void stopTaximeterThread() {
        if (sTaximeterThread != null) {
            sTaximeterThread.interrupt();
            sTaximeterThread = null;
        }
        if(sSaveDateThread != null){
            sSaveDateThread.interrupt();
            sSaveDateThread = null;
        }
    }

    /**
     * Order matters here. Stop ends the loops, and sOrderId is cleared to -1 before
     * SetStatusWhenTaximeterStart, so a manual meter sets the driver Free because the state is
     * still 2. The state drops to 0 only afterwards.
     */
    public static void Reset() {
        Stop();
        sTaximeter = null;
        sOrderId = -1;
        sRouteInfo = null;
        currentStatus = null;
        SetStatusWhenTaximeterStart();
        sTaximeterState = 0;
        InvokeOnTaximeterCostChanged();
        setWaitingEventWorking(false);
        SeDiDriverClient.isShowTaximeterResetQuery = false;
    }

    public static void AddListener(TaximeterChangesListener listener) {
        sTaximeterChangesListeners.add(listener);
    }

    /**
     * Samples the driver status and location, maps them to a track status and feeds the point to
     * the meter. Client InWay or NearCustomer maps to InWay. Waiting for the customer, or manual
     * waiting, overrides that with NearCustomer. Anything else is Work.
     */
    private static void TimerTick() {
        try {
            final ClientStatus clientStatus = SeDiDriverClient.Instance.getDriverStatus();
            final MobileLocation gpsData = sLocManager.getLocation();
            TrackDriverStatus driverStatus = TrackDriverStatus.Work;
            if(clientStatus == ClientStatus.InWay ||   clientStatus == ClientStatus.NearCustomer)
                driverStatus = TrackDriverStatus.InWay;

            if (clientStatus == ClientStatus.DriverWaitCustomer || sIsManualWait) {
                // The first valid position during a wait becomes its anchor; invalid fixes leave
                // it unset, so the drift check is skipped.
                if(sWaitPoint == null && gpsData.getLatLong().isValid())
                    sWaitPoint = gpsData.getLatLong();

                if (sWaitPoint != null) {
                    checkMoveInWaiting(gpsData);
                }
                driverStatus = TrackDriverStatus.NearCustomer;
            }
            else if(sWaitPoint != null) {
                resetWaitPoint();
            }

            // The speed is truncated to an int for the meter.
            sTaximeter.AddPoint(DateTime.now(), gpsData, (int) gpsData.getSpeed(), driverStatus);

            // Only Work points reach the route summary here, since this method never produces
            // WaitNextOrder.
            if (driverStatus == TrackDriverStatus.Work || driverStatus == TrackDriverStatus.WaitNextOrder) {
                sRouteInfo.addPoint(DateTime.now(), gpsData.getLatLong());
            }
        } catch (Exception ex) {
            // Errors are shown with code 111 and do not stop the loop; listeners are still
            // notified in finally.
            ToastHelper.showError(111, ex);
        }
        finally {
            InvokeOnTaximeterCostChanged();
        }
    }

    /**
     * Posts a MoveInWaiting event when the driver is 300 m or more from the wait anchor, and
     * repeats it on every tick while that holds. Example: 350.7 m at speed 12.9 posts (12, 350).
     */
    private static void checkMoveInWaiting(MobileLocation point) {
        double distance = GeoTools.calculateDistance(sWaitPoint, point.getLatLong(), Units.Meters);
        if (distance >= 300) {
            SediBus.getInstance().post(new MoveInWaiting((int) point.getSpeed(), (int) distance));
        }
    }

    /**
     * Queues a point for GPS track upload only when the fix carries a timestamp, tagging it with
     * the current driver status and order id.
     */
    private static void writeGpsPoint(final MobileLocation gpsData) {
        if (gpsData.getTimeStamp() != null) {
            GpsTrackData gpsTrackData = new GpsTrackData(gpsData.getTimeStamp(),
                    gpsData.getLatLong(), (int) gpsData.getSpeed(), gpsData.getActiveSatellites(),
                    GPSStatus.OK, gpsData.getAccuracy(), SeDiDriverClient.Instance.getDriverStatus(),
                    OrderManager.getInstance().getCurrentOrderId());
            GpsTrackSender.getInstance(SeDiDriverClient.Instance).write(gpsTrackData);
        }
    }

    /**
     * Dispatches to the main thread, so the listeners run there rather than on the tick thread.
     */
    private static void InvokeOnTaximeterCostChanged() {

        if (sTaximeterChangesListeners != null)
            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    for (TaximeterChangesListener item : sTaximeterChangesListeners)
                        item.OnTaximeterCostChanged();
                }
            });
    }

    public static boolean IsWorked() {
        return sTaximeter != null;
    }
    
    public static boolean isWorkingNow() {
        return IsWorked() && sTaximeterState == 1;
    }

    public static double GetCost() {
        return sTaximeter == null ? 0 : sTaximeter.GetRoundedTotalCost();
    }

    /**
     * Joins the meter's detail lines with newlines, and trim drops the trailing one; the result is
     * empty when there is no meter.
     */
    public static String GetTravelDetails() {
        if (sTaximeter == null)
            return "";
        else {
            String result = "";
            for (String item : sTaximeter.GetTravelDetails()) {
                result += item + "\n";
            }
            return result.trim();
        }
    }

    /**
     * Writes the meter while an order is current or the meter is running. With no meter, or with a
     * stopped meter and no current order, the file is deleted instead.
     */
    public synchronized static void Save() {

        try {
            int currentOrderId = OrderManager.getInstance().getCurrentOrderId();

            if (sTaximeter != null && (currentOrderId != -1 || sTaximeterState == 1)) {
                TaximeterData data = new TaximeterData();
                data.Tariff = sTaximeter.GetTariffWrapper().GetStringRecordTariff();
                data.SpecialService = sTaximeter.GetTariffWrapper().GetSpecialServices();
                data.Districts = DistrictHelper.GetAllDistricts();
                // The saved id is OrderManager's current order, which Load compares against on
                // restore.
                data.OrderId = currentOrderId;
                data.StartTime = sTaximeter.getStartTime().getMillis();
                data.LastStatus = currentStatus;
                data.Rent = sTaximeter instanceof RentTaximeter;

                TaximeterTrackItem[] sourceTrack = sTaximeter.GetTrack();
                // track: item count followed by the serialized items
                Vector<byte[]> vector = new Vector<>();
                byte[] allCountBytes = BinaryConverter.ToBinary(sourceTrack.length);
                vector.add(allCountBytes);
                for (TaximeterTrackItem trackItem : sourceTrack) {
                    byte[] trackItemBytes = trackItem.GetBytes(); //18 bytes
                    vector.add(trackItemBytes);
                }
                vector.trimToSize();

                // The buffer is sized to the exact sum of all parts, so array() returns just the
                // track bytes; e.g. 3 items give the count bytes plus 3×18 = 54 bytes.
                int allBytesCount = 0;
                for (int i = 0; i < vector.size(); i++) {
                    byte[] item = vector.get(i);
                    allBytesCount += item.length;
                }

                ByteBuffer bb = ByteBuffer.allocate(allBytesCount);
                for (byte[] array : vector) {
                    bb.put(array);
                }
                data.Track = bb.array();
                data.WaitingEventWorking = isWaitingEventWorking();
                // Lets Load bring a stopped meter back as stopped.
                data.Stopped = sTaximeterState == 2;

                SaveObjectHelper.Save(data, FileName);

            } else {
                LogUtil.log(1, "Delete file!");
                SaveObjectHelper.Delete(FileName);
            }
        } catch (Exception ex) {
            // Failures here are only reported as error code 110.
            ToastHelper.showError(110, ex);

        }

    }

    /**
     * Restores a meter only when the saved order matches the current one, which covers an
     * orderless manual meter when both are -1; otherwise the file is ignored. The meter is rebuilt
     * by replaying every saved point through AddPoint, so its cost is recomputed rather than read
     * back.
     */
    public static void Load() {
        try {
            Object data = SaveObjectHelper.Load(FileName, TaximeterData.class);

            if (data == null)
                LogUtil.log(2, "Taximeter data is NULL");
            else {
                TaximeterData taximeterData = (TaximeterData) data;
                int currentOrderId = OrderManager.getInstance().getCurrentOrderId();

                if (currentOrderId == taximeterData.OrderId) {
                    sOrderId = taximeterData.OrderId;
                    // With no order, the meter can only have been started manually.
                    sIsManualStart = sOrderId != -1 ? false : true;
                    // A taximeter stopped before the save comes back stopped, with its cost.
                    sTaximeterState = taximeterData.Stopped ? 2 : 1;
                    setWaitingEventWorking(taximeterData.WaitingEventWorking);

                    if (taximeterData.Districts != null)
                        DistrictHelper.FillDistricts(taximeterData.Districts);

                    TariffWrapper wrapper = new TariffWrapper(taximeterData.Tariff,
                            taximeterData.SpecialService);
                    sTaximeter = taximeterData.Rent ? new RentTaximeter(wrapper) : new Taximeter2(wrapper, sOrderId);
                    sTaximeter.setStartTime(new DateTime(((TaximeterData) data).StartTime));

                    sRouteInfo = new RouteInfo();

                    // Reads Save's layout back: a 4-byte count, then fixed 18-byte records.
                    if (taximeterData.Track != null) {
                        ByteBufferWrapper bbWrapper = new ByteBufferWrapper(taximeterData.Track);
                        int count = bbWrapper.GetInt(); //4 bytes
                        for (int i = 0; i < count; i++) {
                            TaximeterTrackItem item = new TaximeterTrackItem(bbWrapper.GetBytes(18));
                            sTaximeter.AddPoint(new DateTime(item.Time), new MobileLocation(item.Position),
                                    item.Speed, item.DriverStatus);
                            // The route summary uses the same Work/WaitNextOrder filter as live
                            // ticks.
                            if (item.DriverStatus == TrackDriverStatus.Work || item.DriverStatus == TrackDriverStatus.WaitNextOrder) {
                                sRouteInfo.addPoint(new DateTime(item.Time), item.Position);
                            }
                        }
                    }

                    currentStatus = taximeterData.LastStatus;

                    // Threads start even for a stopped meter: with state 2, both loops end at
                    // their first check and the save thread writes once more.
                    startTaximeterThread();
                    SeDiDriverClient.Instance.updateDriverState();
                }
            }
        } catch (Exception ex) {
            // Load failures are only logged; fields already assigned above keep their new values.
            LogUtil.log(2, ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static boolean IsManualStart() {
        return sIsManualStart;
    }

    public static int GetTaximeterState() {
        return sTaximeterState;
    }

    /**
     * Shown only for the current order. Yes stores a retry of Start in
     * SeDiDriverClient.sLastAction and opens the system location settings. No retries Start at
     * once for an order, which shows the prompt again while GPS is still off, or resets when there
     * is no order.
     */
    private static void showGpsEnabledDialog(final boolean isManualStart, final int orderId) {
        if (orderId == OrderManager.getInstance().getCurrentOrderId()) {
            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    sGpsEnabledMessage = new AlertDialog.Builder(SeDiDriverClient.Instance)
                            .setMessage(AppContext.getInstance().getString(R.string.msg_NeedGpsForTaximeter))
                            .setPositiveButton(AppContext.getInstance().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SeDiDriverClient.sLastAction = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Start(isManualStart, orderId);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    };

                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    SeDiDriverClient.Instance.startActivity(intent);
                                }
                            })
                            .setNegativeButton(AppContext.getInstance().getString(R.string.No), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (orderId != -1) {
                                            dialog.dismiss();
                                            Start(isManualStart, orderId);
                                        }
                                        else {
                                            TaximeterService2.Reset();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setCancelable(false)
                            .create();
                    sGpsEnabledMessage.show();
                }
            });

        }
    }

    /**
     * Returns 0 with no meter; Start and Load both set sRouteInfo before a meter is built.
     */
    public static Double getTotalMinutes() {
        return sTaximeter == null ? 0 : sRouteInfo.getElapsedMinutes();
    }

    public static Double getTotalDistance() {
        return sTaximeter == null ? 0 : sRouteInfo.getElapsedDistance();
    }

    /**
     * Turning manual waiting off also drops the wait anchor.
     */
    public static void setManualWaiting(boolean start) {
        sIsManualWait = start;
        if (!start)
            resetWaitPoint();
    }

    public static boolean getIsManualWaiting() {
        return sIsManualWait;
    }

    public static void setRequireTaximeter(boolean requireTaximeter) {
        sRequireTaximeter = requireTaximeter;
    }

    public static boolean isRequireTaximeter() {
        return sRequireTaximeter;
    }

    public static boolean isWaitingEventWorking() {
        return sWaitingEventWorking;
    }

    public static void setWaitingEventWorking(boolean event) {
        sWaitingEventWorking = event;
    }

    public static DateTime getStartTime() {
        return sTaximeter == null ? null : sTaximeter.getStartTime();
    }

    public static void resetWaitPoint() {
        sWaitPoint = null;
    }
}
