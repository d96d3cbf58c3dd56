/*
 * Main screen and central controller of the driver client. onCreate sets up the shared singletons,
 * registers on the event bus, schedules a GPS task every 20 s and, if enabled, starts a background
 * server connection. Server commands arrive by name in onCommandReceived and are sent to
 * per-command handlers. Login data arrives through initialize, which sets IsFullAuthorized; that
 * flag gates GPS upload, the exit prompt and the login dialogs. Order and status changes go
 * through SetDriverState, which can ignore, queue (deferredOrders) or apply a change, and through
 * SetOrderStatus, which reports to the server and then calls SetDriverState again. Other classes
 * reach this activity through the static Instance.
 */
package sedi.driverclient;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import ru.sedi.driver.blackcab.R;

import sedi.android.Application;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.IOrdersWorker;
import sedi.android.consts.ClientStatus;
import sedi.android.consts.ContextMenuIds;
import sedi.android.consts.DriverStatus;
import sedi.android.consts.SendLocationType;
import sedi.android.geo_location.LocManager;
import sedi.android.gps.GpsTrackData;
import sedi.android.gps.MobileLocation;
import sedi.android.media.MediaHelper;
import sedi.android.messaging.Contact;
import sedi.android.messaging.ContactManager;
import sedi.android.messaging.FindMessageReciverForm;
import sedi.android.messaging.MessageInfo;
import sedi.android.messaging.MessageReceiver;
import sedi.android.messaging.MessageStatus;
import sedi.android.messaging.UserRoleType;
import sedi.android.navigation.MapManager;
import sedi.android.net.ServerConnection;
import sedi.android.net.remote_command.DriverClientInitializationData;
import sedi.android.net.remote_command.ErrorMessageHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.remote_command.YandexAuthorizationDriverData;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.AuctionUnit;
import sedi.android.net.transfer_object.ClientStatusResult;
import sedi.android.net.transfer_object.GPSStatus;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OfferExternalOrder;
import sedi.android.net.transfer_object.OrderConfirmationResult;
import sedi.android.net.transfer_object.OrderConfirmationResultInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.net.transfer_object.RouteChangeType;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.net.transfer_object.TaximeterMode;
import sedi.android.objects.Driver;
import sedi.android.objects.DriverBadge;
import sedi.android.orders.DiferredOrder;
import sedi.android.orders.OrderManager;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.otto.Events.MoveInWaiting;
import sedi.android.otto.Events.PhotocontrolEvent;
import sedi.android.otto.Events.SendOldCommandEvent;
import sedi.android.otto.Events.ServerInformationEvent;
import sedi.android.otto.SediBus;
import sedi.android.save_data_helpers.AppDataSaveHelper;
import sedi.android.save_data_helpers.MobileOrderSaveHelper;
import sedi.android.save_data_helpers.SaveObjectHelper;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.timer_tasks.ITimerTaskAcceptor;
import sedi.android.timer_tasks.NetworkStateObserver;
import sedi.android.timer_tasks.SendGPS;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.CommandReceiver;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.PageType;
import sedi.android.ui.SlidingMenu;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.AutoLoginInfo;
import sedi.android.utils.BourseManager;
import sedi.android.utils.GeoTools;
import sedi.android.utils.InformationLogger;
import sedi.android.utils.LogUtil;
import sedi.android.utils.PhoneDialer;
import sedi.android.utils.Units;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.IncomingBroadcastReceiver;
import sedi.configuration.Prefs;
import sedi.configuration.UserLocationManager;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.order_payment_activity.OrderComplteActivity;
import sedi.driverclient.activities.osm_map_screen_activity.AllOfferPointActivity;
import sedi.driverclient.activities.osm_map_screen_activity.MyOrderRouteActivity;
import sedi.driverclient.activities.osm_map_screen_activity.OfferRouteActivity;
import sedi.driverclient.activities.photo_control_activity.CarPhotoType;
import sedi.driverclient.activities.photo_control_activity.PhotoControlActivity;
import sedi.driverclient.activities.plate_screen_activity.PlateScreenMainActivity;
import sedi.driverclient.activities.sms_auth_activity.SmsAuthorizationDialog;

/**
 * Serves as the timer-task acceptor (sendGPSTimer), the order worker for exchange and general
 * orders, and the command receiver. canHandleCommand accepts every command name, so every command
 * reaches onCommandReceived.
 */
public class SeDiDriverClient extends BaseActivity implements ITimerTaskAcceptor, IOrdersWorker, CommandReceiver {
    /**
     * Assigned in onCreate before any other setup. Several methods here post UI work through
     * Instance.runOnUiThread, so they need onCreate to have run first.
     */
    public static SeDiDriverClient Instance;
    /**
     * Built in onCreate as "a" plus the package versionName, which %S upper-cases. For example,
     * "1.2.3b" becomes "a1.2.3B". The window title drops the leading "a" with substring(1).
     */
    public static String APP_VERSION = "";
    /**
     * Copied from the login data in initialize and not read anywhere else in this class.
     */
    public static boolean UseApproximateArrivalTime = false;
    /**
     * A one-shot action that the next onResume runs. The external taximeter check stores itself
     * here so it is tried again when the user comes back to the app.
     */
    public static Runnable sLastAction = null;
    /**
     * Field that receives the speech recognition result for request code 1 in onActivityResult. It
     * is set to null after one use, so a second result with no new target is dropped.
     */
    public static EditText etTempRecognition = null;
    public static boolean IsShowSettingForm = false;
    /**
     * Epoch milliseconds of a recorded disconnect; 0 means none is recorded. updateGpsConnImages
     * shows the real socket state only when this is more than 20 s in the past.
     */
    public static long sDisconnectTime = 0;
    /**
     * Set to true by initialize and to false by changeUser. While false, GPS is not uploaded, exit
     * never asks for confirmation and onDriversReceived may show the login dialogs.
     */
    public static boolean IsFullAuthorized;
    public static boolean IsFirstAuthorization = true;
    /**
     * Becomes true when a status is first queued in deferredOrders. From then on, further InWay
     * statuses during a manual taximeter run are queued without asking the driver again.
     */
    public static boolean isShowTaximeterResetQuery = false;
    /**
     * Null until the first initialize call. getDriverData returns it as it stands.
     */
    private DriverClientInitializationData mDriverData = null;
    private ServerConnection serverConnection = new ServerConnection();
    /**
     * Timer task that calls back sendGPSTimer on this activity. It is scheduled in onCreate and
     * cancelled in finish.
     */
    private SendGPS sendGPS = new SendGPS(this);
    /**
     * Once true, loadBourseOrders sends nothing more. No code in this class sets it back to false.
     */
    private boolean isLoadedBourseOrders = false;
    /**
     * Null until the first onDriversReceived call, and replaced by every later call.
     */
    private Vector<ShortNameInfo> deviceDrivers = null;
    private Vector<ShortCarInfo> driverCars = null;
    private SlidingMenu mSlidingMenu;
    private SelectDriverForm selectDriverForm;
    private LoginForm loginForm;
    public boolean manualDisconnect = false;
    private boolean isFirstConnect = true;
    /**
     * Track points collected while the socket is down. updateGpsData sends them in order on the
     * next tick that has a connection, then empties the list.
     */
    private Vector<GpsTrackData> gpsVector = new Vector<>();
    /**
     * Status changes held back while a manual taximeter is running. InitDeferredOrder replays
     * them.
     */
    private QueryList<DiferredOrder> deferredOrders = new QueryList<>();
    /**
     * Touch-down position used to measure horizontal swipes in onTouchEvent. It is reset to (0,0)
     * after each touch-up.
     */
    private PointF lastTouchPoint;
    private SeDiMessageHandler messageHandler;
    /**
     * Written on the background connect thread in initConnection and read on the UI thread in
     * updateGpsConnImages. volatile makes each write visible across those threads.
     */
    private volatile boolean m_isConnecting;
    /**
     * True while the next-order question is on screen, so ShowSetNextOrderStatus does not open a
     * second copy on the next 20 s tick.
     */
    private boolean m_nextOrderDialogShow = false;
    /**
     * Set by startConnectionAnimation. It is stopped when a connection succeeds or fails, or when
     * the icon is refreshed while not connecting.
     */
    private AnimationDrawable connectionAnimation;
    private ImageView connectionImage;
    private ImageView gpsIconView;
    /**
     * Public so that other code can record the open dialog. processRemoveDriver closes it when it
     * is a SelectDriverForm.
     */
    public ChoiceDialog currentDialog;
    /**
     * Only the first initialize call restores saved order, app and taximeter data and offers to
     * start the external taximeter. Later logins skip both steps.
     */
    private boolean mIsFirstRun = true;
    private SmsAuthorizationDialog mSmsAuthorizationDialog;
    /**
     * Set by the first photo-control event and never cleared in this class. After that, later
     * PhotocontrolEvent posts return at once.
     */
    private boolean mPhotoControlUseOnce;
    /**
     * Set when checkChangeRoute reports a route change to the server. preCompleteOrder reads it to
     * decide whether the taximeter cost may be used.
     */
    private boolean mChangeRouteEvent;
    /**
     * Kept so that onDriveInWaitingStatus shows at most one such dialog at a time.
     */
    private AlertDialog dialogMoveInWait;
    private DriverBadge mDriverBadge;

    /**
     * Created at the end of onCreate, after the connection may already have been started. It holds
     * the last reported address and the location type used by address search.
     */
    public UserLocationManager mLocationManager;

    /**
     * All setup runs inside one try. An exception at any step skips the remaining steps, including
     * GPS start and the auto-connect, and is shown with code 206.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Instance = this;
            // For example, versionName "2.0" is stored as "a2.0". String.format with %S
            // upper-cases any letters in the version.
            APP_VERSION = String.format("a%S", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

            new LogUtil(Application.isDebugApp(this));

            // Registration lets the @Subscribe methods below receive bus events. exit unregisters
            // before finishing.
            SediBus.getInstance().register(this);

            LocManager.getInstance();

            ContactManager.GetInstance().InitializeAdapter(this);

            OrderManager.getInstance().init(this);

            BourseManager.getInstance().initialize(this);

            startService(new Intent(this, IncomingBroadcastReceiver.class));

            NotificationDriver.GetInstance().init(NotificationManagerCompat.from(getBaseContext()), getApplicationContext());

            new UpdateChecker(this).start();

            // Starts with the splash layout. onServerConnected switches to the main layout on the
            // first connection.
            MainViewManager.GetInstance().Initialize(this, R.layout.activity_splash);

            changeLocale();

            mSlidingMenu = new SlidingMenu(this, false);

            // The menu button must exist in the splash layout. A missing view would throw here,
            // and the catch below would end the rest of onCreate.
            findViewById(R.id.if_btnMenu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });

            lastTouchPoint = new PointF(0f, 0f);

            messageHandler = new SeDiMessageHandler();

            Timer timerGps = new Timer();

            // The first run is after 20 s and then every 20 s. java.util.Timer runs the task on
            // its own thread, so sendGPSTimer does not run on the UI thread.
            timerGps.schedule(sendGPS, 20000, 20000);

            NetworkStateObserver.Start();

            // The taximeter gets the same LocManager singleton that this activity uses for status
            // icons and GPS upload.
            TaximeterService2.InitializeGps(LocManager.getInstance());

            startGPS();

            Application.haveLan(this);

            if (Prefs.getBool("AUTO_CONNECT")) {
                // This pause happens on the UI thread before the connection is handed to a
                // background action.
                Thread.sleep(500);
                AsyncAction.run(new IFunc<Object>() {
                    @Override
                    public Object Func() throws Exception {
                        // initConnection queues yet another background action. This outer action
                        // only starts it and returns.
                        initConnection();
                        return null;
                    }
                });
            }

            mLocationManager = new UserLocationManager();

            // For example, app_name "Driver" with APP_VERSION "a2.0" gives the title "Driver 2.0".
            // The title is set only if the layout has appNameText.
            String title = String.format("%s %s", getResources().getString(R.string.app_name), APP_VERSION.substring(1));
            TextView appName = (TextView) findViewById(R.id.appNameText);
            if(appName != null) appName.setText(title);

        } catch (Exception e) {
            LogUtil.log(2, e.getMessage());
            ToastHelper.showError(206, e);
        }
    }

    /**
     * Applies the login data from the server. Orders and subscriptions are replaced only when the
     * server sent them; a null array keeps what is already held. Saved state is restored before
     * SetDriverState runs, so its taximeter guards see the restored taximeter.
     */
    public void initialize(DriverClientInitializationData data) {
        IsFullAuthorized = true;

        this.mDriverData = data;

        if (data.DriverOrders != null) {
            LogUtil.log(1, "Driver order size : %d", data.DriverOrders.length);

            // The list is cleared first, so the local orders exactly match the server's array,
            // even when that array is empty.
            OrderManager.getInstance().clearOrders();

            for (MobileOrderInfo order : Arrays.asList(data.DriverOrders)) {
                OrderManager.getInstance().addOrder(order, null);
            }
        }

        if (data.Subscriptions != null) {
            SubscriptionManager.GetInstance().GetAllSubscription().clear();
            SubscriptionManager.GetInstance().AddSubscriptions(data.Subscriptions);
        }

        if (data.DriverFilter != null)
            MainViewManager.GetInstance().setDriverFilter(data.DriverFilter);

        // Only a positive radius is stored; 0 or a negative value keeps the previous setting. The
        // route-change distance below is stored in every case, even when it is 0.
        if (data.GpsFilterRagius > 0)
            Prefs.setValue("GPS_FILTER_RADIUS", data.GpsFilterRagius);

        if (!TextUtils.isEmpty(data.SeDiApiUrl)) {
            Driver.getInstance().setApiUrl(data.SeDiApiUrl);
            LogUtil.log(1, "API url: %s", Driver.getInstance().getApiUrl());
        }

        Prefs.setValue("CHANGE_ROUTE_DISTANCE", data.AllowableDistanceForChangeRoute);

        // Runs only on the first login of this activity instance, so later logins do not offer the
        // external taximeter again.
        if (data.YandexAuthorizationData != null && mIsFirstRun) {
            initYandexTaximeter(data.YandexAuthorizationData);
        }

        Driver.getInstance().setBalance(data.Balance);
        Driver.getInstance().setCredit(data.Credit);
        Driver.getInstance().setWorkPhones(data.WorkPhones);
        TaximeterService2.setRequireTaximeter(data.ForcedStartTaximeter);
        UseApproximateArrivalTime = data.DriverNeedIndicatesTimeOfFilingCar;

        // The restore happens before SetDriverState, because that method checks
        // TaximeterService2.IsWorked and its current status.
        if (mIsFirstRun) {
            MobileOrderSaveHelper.Load();
            AppDataSaveHelper.Load();
            TaximeterService2.Load();
            mIsFirstRun = false;
        }

        // The server's active order and status go through SetDriverState, which may ignore them,
        // queue them or apply them.
        SetDriverState(data.ActiveOrderId, data.Status);

        LogUtil.log(1, "Initialize status: %s", data.Status.name());
    }

    /**
     * Starts the external taximeter app with the driver's credentials. If the app is not
     * installed, the driver is offered its store page and the check is stored in sLastAction to
     * run again on the next resume. If it is installed, the app is started directly when autorun
     * is on. Otherwise a dialog on the main thread asks Yes, Always or No.
     */
    private void initYandexTaximeter(final YandexAuthorizationDriverData data) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("ru.yandex.taximeter");
        if (launchIntent == null) {
            AlertMessage.show(this, getString(R.string.missing_yandex_taximeter), null, true, new UserChoiseListener() {
                        @Override
                        public void OnOkClick() {
                            super.OnOkClick();

                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.yandex.taximeter"));
                                // NO_HISTORY keeps the store screen off the back stack once the
                                // user leaves it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onCancelClick() {
                            super.onCancelClick();
                        }
                    }
                    , R.string.Yes, R.string.No);

            // onResume clears sLastAction before running it. If the app is still missing, this
            // branch stores the action again and the check keeps repeating on each resume.
            sLastAction = new Runnable() {
                @Override
                public void run() {
                    initYandexTaximeter(data);
                }
            };
        } else {
            if (Prefs.getBool("YANDEX_TAXIMETER_AUTORUN")) {
                startYandexTaximeter(data);
            } else {
                AsyncAction.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(SeDiDriverClient.this).
                                setMessage(getString(R.string.run_yandex_taximeter_query)).
                                setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startYandexTaximeter(data);
                                    }
                                }).setNegativeButton(R.string.AlwaysYes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Prefs.setValue("YANDEX_TAXIMETER_AUTORUN", true);
                                // The preference is stored first, so this call takes the autorun
                                // branch and starts the app at once.
                                initYandexTaximeter(data);
                            }
                        }).setNeutralButton(R.string.No, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().

                                show();
                    }
                });
            }
        }
    }

    /**
     * The launch intent is pinned to the taximeter package. Login and password go as the extras
     * "login" and "password". The flags ask for the target's existing task and activities to be
     * cleared.
     */
    private void startYandexTaximeter(YandexAuthorizationDriverData data) {
        Intent intent = new Intent("ru.yandex.taximeter.action.LOGIN");
        intent.setPackage("ru.yandex.taximeter");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("login", data.getLogin());
        intent.putExtra("password", data.getPassword());
        startActivity(intent);
    }

    /**
     * Read from the UNIQUE_NUMBER preference and passed as the application id when initConnection
     * resets the server connection.
     */
    public static String GetDeviceId() {
        return Prefs.getString("UNIQUE_NUMBER");
    }

    public void showMenu() {
        // The menu receives IsFullAuthorized, so it can differ before and after login.
        mSlidingMenu.showMenu(IsFullAuthorized);
    }

    @Override
    public void onLowMemory() {
        try {
            // Taximeter state is saved first, so a low-memory kill loses as little as possible. A
            // failure is shown but does not stop super.onLowMemory.
            TaximeterService2.Save();
        } catch (Exception e) {
            ToastHelper.ShowError(209, e.getMessage());
        }
        super.onLowMemory();
    }

    public LocManager getLocManager() {
        return LocManager.getInstance();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // MENU opens the sliding menu. A first BACK press (repeat count 0) closes the menu if it
        // is open and also goes back one page, and it is always consumed, so BACK never finishes
        // the activity. Held-down repeats and all other keys go to the default handling.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            mSlidingMenu.showMenu(IsFullAuthorized);
        } else {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mSlidingMenu != null && !mSlidingMenu.isClosed()) {
                    mSlidingMenu.closeRightSide();
                }
            }

            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                // On the message page, BACK clears the selected contact and the typed text before
                // returning to the contact list. On any other page it moves one page left.
                if (MainViewManager.GetInstance().isMessagePage()) {
                    // ---- это сообщения
                    ContactManager.GetInstance().ClearSelectedContact();
                    ((EditText) findViewById(R.id.messageInput)).setText("");
                    MainViewManager.GetInstance().ShowPage(PageType.ContactPage);

                } else {

                    MainViewManager.GetInstance().MoveLeftPage();

                }
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // A swipe must travel more than a third of the screen width. On a 1080 px screen that is
        // 360 px. A swipe from x=900 to x=500 gives diffX=400, which moves right. A swipe from
        // x=100 to x=500 gives -400, which moves left. Shorter swipes do nothing.
        final int distanceX = getWindowManager().getDefaultDisplay().getWidth() / 3;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                final float diffX = lastTouchPoint.x - event.getX();
                final float diffY = lastTouchPoint.y - event.getY();
                if (diffX > 0f && diffX > distanceX) {
                    MainViewManager.GetInstance().MoveRightPage();
                } else if (diffX < 0f && diffX < -distanceX) {
                    MainViewManager.GetInstance().MoveLeftPage();
                }
                lastTouchPoint.set(0f, 0f);

                break;
            default:
                break;
        }

        // The event is always passed on, so swipe handling does not consume touches.
        return super.onTouchEvent(event);
    }

    public boolean NightMode() {
        return Prefs.getBool("NIGHT_MODE");
    }

    /**
     * State is saved before the exit decision; the bus is unregistered only when the app leaves.
     * With an active order (id 1 or more) and a full login, the exit waits for confirmation.
     * System.exit ends the whole process, not just the activity.
     */
    public void exit() {
        AppDataSaveHelper.Save();
        TaximeterService2.Save();
        MobileOrderSaveHelper.Save();

        // The service is stopped even when the exit then waits for the driver to confirm.
        stopService(new Intent(this, IncomingBroadcastReceiver.class));

        // An order id of 1 or more counts as active. An id of -1 or 0 lets the app exit at once.
        boolean isBlock = (OrderManager.getInstance().getCurrentOrderId() >= 1 && IsFullAuthorized);
        if (isBlock) {
            MessageBox.show(getResources().getString(R.string.msg_ExitMessageOnCurrentOrder), getResources().getString(R.string.Information), new UserChoiseListener() {

                @Override
                public void OnOkClick() {
                    SediBus.getInstance().unregister(SeDiDriverClient.this);
                    finish();
                    System.exit(0);
                }
            }, true);
        } else {
            SediBus.getInstance().unregister(this);
            finish();
            System.exit(0);
        }
    }

    @Override
    public void finish() {

        // Each cleanup step has its own try, so a failure in one still lets the others run. The
        // socket disconnect sits in a finally, so super.finish runs even when Disconnect throws;
        // the exception then propagates.
        try {
            stopService(new Intent(getBaseContext(), MyService.class));
            NotificationDriver.GetInstance().removeNotification();
            sendGPS.cancel();
        } catch (Exception e) {
            ToastHelper.showError(191, e);
        }

        try {
            getLocManager().stopLocationListiner();
        } catch (Exception e) {
            ToastHelper.showError(192, e);
        }

        try {
            SocketManager.GetInstance().Disconnect();
        } finally {
            super.finish();
        }
    }

    public void startGPS() {

        try {

            getLocManager().startLocationListiner();
            // The icons are refreshed right after the listener state changes, so the GPS indicator
            // matches at once.
            updateGpsConnImages();

        } catch (Exception e) {
            ToastHelper.showError(255, e);
        }
    }

    public void stopGPS() {

        try {

            getLocManager().stopLocationListiner();
            updateGpsConnImages();

        } catch (Exception e) {
            ToastHelper.showError(256, e);
        }
    }

    public boolean isServerConnected() {
        return SocketManager.GetInstance().IsConnected();
    }

    public boolean GetIsCallNow() {
        boolean isCallNow = false;
        try {
            // Any exception while reading the incoming-call flag gives false, meaning no call in
            // progress.
            isCallNow = IncomingBroadcastReceiver.isCallNow;
        } catch (Exception e) {
        }
        return isCallNow;
    }

    public boolean isGPSConnected() {
        // Connected means at least one location provider is enabled. It does not mean a valid fix;
        // updateGpsConnImages checks fix validity separately.
        return getLocManager() != null && getLocManager().isOnceProviderEnabled();
    }


    public void closeConnection() {
        // The disconnect runs in a background action, so this method returns before the socket is
        // closed.
        if (serverConnection != null) {

            AsyncAction.run(new IFunc<Object>() {
                @Override
                public Object Func() throws Exception {
                    serverConnection.Disconnect();
                    return null;
                }
            });

        }
    }

    public void showRecepientsForm(MessageInfo message) {
        try {

            FindMessageReciverForm form = new FindMessageReciverForm(this, message);
            form.Show();

        } catch (Exception e) {
            ToastHelper.showError(250, e);
        }
    }

    public void showSendLocationForm(final SendLocationType locationType, Context context) {

        try {

            SendLocationForm form = new SendLocationForm(locationType, context);
            form.show();

        } catch (Exception e) {
            ToastHelper.showError(251, e);
        }
    }

    public void loadDriverParkings() {

        try {



            // Sends two fixed string arguments with the parking request. Failures are shown with
            // code 199.
            getConnection().sendParkingGeoMarks("5", "10");

        } catch (Exception e) {
            ToastHelper.showError(199, e);
        }
    }

    public void informClear(int state) {

        // The info log is cleared and then gets a single "Wait" entry through informMessage. The
        // state argument is not read.
        InformationLogger.getInstance().cleanLogs();

        informMessage(getResources().getString(R.string.Wait));

    }

    public void showSmsAuthDialog() {
        try {

            // A new dialog is built only when none is on screen, so repeated calls never stack
            // dialogs. Whether registration is allowed comes from a boolean resource.
            if (mSmsAuthorizationDialog == null || !mSmsAuthorizationDialog.isShowing()) {
                mSmsAuthorizationDialog = new SmsAuthorizationDialog(this, getResources().getBoolean(R.bool.driver_registration_enabled));
                mSmsAuthorizationDialog.Show();
            }
        } catch (Exception ex) {
            showContactVendorMessage(ex);
        }
    }

    /** The device number was rejected ("IL"): the driver signs in with login and password. */
    public void showLoginForm() {
        // The form is created once and reused; show is skipped while it is already visible.
        if (loginForm == null)
            loginForm = new LoginForm();
        if (!loginForm.isShowing())
            loginForm.show();
    }

    public void informMessage(String alertMessage) {

        try {

            // Every message is logged, even an empty one. Only non-empty text also appears as a
            // short toast.
            InformationLogger.getInstance().addLogMessage(alertMessage);

            if (alertMessage.length() > 0) {
                ToastHelper.showShort(alertMessage);
            }

        } catch (Exception e) {
            ToastHelper.ShowError(196, e.getMessage());
        }
    }

    public void onCarsReceived(Vector<ShortCarInfo> cars, boolean showForm) {

        try {

            // The list is stored even when no form is shown, so getDriverCars always returns the
            // latest list.
            driverCars = cars;

            if (showForm) {

                SelectCarForm form = new SelectCarForm();
                form.setCanceledOnTouchOutside(true);
                form.setCars();
                form.Show();

            }

        } catch (Exception e) {
            ToastHelper.ShowError(201, e.getMessage());
        }
    }

    // --------------------------- обработка комманд от сервера -----------------------

    @Override
    public void onCommandReceived(String commandName, final String msg[], byte[] data) {

        // Every command resets the network timeouts first, even one with a null, empty or unknown
        // name, so any server traffic counts as a sign of life. Names match without regard to
        // case. Each branch checks the array length before indexing. Parse errors and handler
        // failures end up in the catch below with code 202.
        try {

            NetworkStateObserver.ResetTimeouts();

            if (commandName == null) return;

            if (commandName.length() == 0) return;

            if ("answerbalance".equalsIgnoreCase(commandName)) {

                if (msg.length > 1) {
                    onBalanceCreditReceived(msg[0], msg[1]);
                }
            } else if ("FoundedAdresses".equalsIgnoreCase(commandName)) {

                handleFoundedAdresses(msg);
            } else if (commandName.equalsIgnoreCase("voicemessage")) {

                // Field order is id, sender name, text, sender id. For example,
                // {"17","Dispatcher","On my way","42"} stores message 17 with text "On my way"
                // from contact 42 named "Dispatcher".
                if (msg.length > 3) {
                    int messageId = Integer.parseInt(msg[0]);
                    onVoiceMessageReceived(messageId, msg[2], msg[1], msg[3]);
                }

            } else if (commandName.equalsIgnoreCase("cancelorder")) {

                if (msg.length > 0) {
                    onOrderCanceledReceived(Integer.parseInt(msg[0]));
                }
            } else if (commandName.equalsIgnoreCase("orderrefusedfail")) {

                if (msg.length > 0) {
                    handleOrderRefusedFail(Integer.parseInt(msg[0]));
                }
            } else if (commandName.equalsIgnoreCase("latestfileurl")) {

            } else if (commandName.equalsIgnoreCase("sendorderreminder")) {

                if (msg.length > 0) {
                    onOrderReminderReceived(msg[0]);
                }
            } else if (commandName.equalsIgnoreCase("AnswerTakeBourseOrder")) {

                // This handler gets the whole array, including null, plus the binary payload,
                // because it treats a null array as its own case.
                processTakeOrderAnswerMessage(msg, data);
            } else if (commandName.equalsIgnoreCase("RemoveDriver")) {

                if (msg.length > 0) {
                    processRemoveDriver(msg[0]);
                }
            } else if (commandName.equalsIgnoreCase("onorderlocation")) {

                onOrderLocationReceived(msg);
            } else if (commandName.equalsIgnoreCase("IssueQiwiBill")) {

                onQiwiBillAnswerReceived(msg);
            }
        } catch (final Exception ex) {
            ToastHelper.showError(202, ex);
        }
    }

    private void onOrderReminderReceived(final String orderId) {

        try {

            // The dialog cannot be dismissed without an answer. Yes sends "true" and No sends
            // "false", each with the order id as text. Only a missing resource is caught here; any
            // other exception goes up to onCommandReceived.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Order) + " #" + orderId).
                    setMessage("Would you execute preliminary order?").
                    setCancelable(false).setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    try {
                        getConnection().sendReminderAnswer("true", orderId);
                    } catch (Exception e) {
                        ToastHelper.showError(216, e);
                    }

                }
            }).setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    try {
                        getConnection().sendReminderAnswer("false", orderId);
                    } catch (Exception e) {
                        ToastHelper.showError(217, e);
                    }
                }
            });

            Dialog alert = builder.create();
            alert.show();

        } catch (android.content.res.Resources.NotFoundException e) {
            ToastHelper.ShowError(218, e.getMessage());
        }

    }

    private void onOrderLocationReceived(String[] msg) {
        try {
            if (msg == null || msg.length == 0) return;

            // Only the first element, the address text, is kept as the last location.
            mLocationManager.setLastLocation(msg[0]);
        } catch (Exception e) {
            ToastHelper.ShowError(214, e.getMessage());
        }
    }

    private void onQiwiBillAnswerReceived(String[] msg) {

        try {
            if (msg == null || msg.length == 0) return;

            // "true" means success and "phone" means a wrong phone number, both without regard to
            // case. Any other value shows the failure message.
            if (msg[0].equalsIgnoreCase("true")) {
                ToastHelper.showLong(getString(R.string.QiwiBillSuccessful));
            } else {
                if (msg[0].equalsIgnoreCase("phone")) {
                    ToastHelper.showLong(getString(R.string.QiwiBillWrongPhone));
                } else {
                    ToastHelper.showLong(getString(R.string.QiwiBillFailed));
                }
            }
        } catch (Exception e) {
            ToastHelper.ShowError(220, e.getMessage());
        }
    }

    private void processRemoveDriver(String result) {
        try {
            // On "true", an open driver selection dialog is closed. A driver login is sent again
            // whatever the result is.
            if (result.equalsIgnoreCase("true")) {
                if (currentDialog != null && currentDialog instanceof SelectDriverForm) {
                    if (currentDialog.isShowing())
                        currentDialog.close();
                }
            }
            getConnection().doDriverLogin();
        } catch (Exception e) {
            ToastHelper.showError(227, e);
        }
    }

    // ---------- заказы биржи ---------
    @Override
    public void loadBourseOrders(String lat, String lon) {

        // Asks the server for exchange orders at most once per activity instance. The flag is set
        // only after the request was sent, so an exception lets a later call try again.
        if (isLoadedBourseOrders)
            return;

        try {

            String bourseLat = "200";
            String bourseLon = "200";

            // Unless USE_GEODATA is on, the given coordinates are replaced by the fixed string
            // "200" for both values. Radius, maximum count and the working-time filter always come
            // from preferences.
            if (Prefs.getBool("USE_GEODATA")) {

                bourseLat = lat;
                bourseLon = lon;
            }

            String geodataRadius = Prefs.getString("GEODATA_RADIUS");
            String maxOrderCount = Prefs.getString("MAX_ORDER_COUNT");
            String filterByWorkingTime = Prefs.getString("FILTER_BY_WORKING_TIME");

            getConnection().sendGetBourseOrders(bourseLat, bourseLon, geodataRadius, maxOrderCount, filterByWorkingTime);

            isLoadedBourseOrders = true;

        } catch (Exception ex) {
            ToastHelper.showError(198, ex);
        }
    }

    @Override
    public void takeBourseOrder(final int orderId) {

        try {

            ProgressDialogHelper.Show(getString(R.string.SendQuery));

            // The progress dialog stays until the callback runs. Only errors are acted on; a
            // success needs no local change here.
            ServerProxy.GetInstance().TakeBourseOrder(orderId, false, new IRemoteCallback() {

                @Override
                public void Callback(Exception ex, Object result) throws Exception {
                    ProgressDialogHelper.Hide();

                    if (ex != null)
                        ErrorMessageHelper.ShowMessage(ex);
                }
            });
        } catch (Exception e) {
            ToastHelper.ShowError(257, e.getMessage());
        }
    }

    public void makeAuctionOffer(final BourseOrderInfo order, final double offeredValue, final AuctionUnit auctionUnit) {
        try {

            ProgressDialogHelper.show(this, getString(R.string.SendQuery), true);

            // The auction id is sent, not the order id, together with the offered value, its unit
            // and the external order type. The result goes to the notification helper only when
            // there is no error.
            ServerProxy.GetInstance().MakeAuctionOfferNew(order.GetAuctionID(),
                    offeredValue, auctionUnit, order.GetExternalOrderType(), new IRemoteCallback<AuctionOfferResult>() {

                        @Override
                        public void Callback(Exception ex, AuctionOfferResult result) throws Exception {

                            ProgressDialogHelper.hide();

                            if (ex != null) {
                                ErrorMessageHelper.ShowMessage(ex);
                                return;
                            }
                            NotificationDriver.GetInstance().notifyAuctionResult(result);
                        }
                    });

        } catch (Exception e) {
            ToastHelper.ShowError(200, e.getMessage());
        }
    }

    @Override
    public void takeGeneralOrder(final int orderId) {

        try {

            ProgressDialogHelper.Show(getString(R.string.SendQuery));

            // Confirms with a second argument of 0. The result is handled by confirmOrderResult,
            // whose boolean return is not used here.
            ServerProxy.GetInstance().ConfirmOrder(orderId, 0, new IRemoteCallback<OrderConfirmationResultInfo>() {

                @Override
                public void Callback(Exception ex, OrderConfirmationResultInfo result) throws Exception {

                    ProgressDialogHelper.Hide();

                    try {

                        if (ex != null) {
                            MessageBox.show(ex.getMessage(), null);
                            return;
                        }

                        if (confirmOrderResult(result, orderId)) {
                        }

                    } catch (Exception e) {
                        ToastHelper.showError(258, e);
                    }
                }
            });

        } catch (Exception e) {

            ToastHelper.ShowError(259, e.getMessage());
        }


    }

    /**
     * The returned order is added and the server's current order and status are applied before
     * Result is checked, so they take effect even when the take was refused. The four known
     * refusal codes each show their own message but still return true. Only an unknown code
     * returns false. For example, DriverNotFound shows its message and returns true.
     */
    public boolean confirmOrderResult(OrderConfirmationResultInfo result, int orderId) {

        boolean success = true;

        if (result.OrderInfo != null) {
            OrderManager.getInstance().addOrder(result.OrderInfo, null);
        }

        SetDriverState(result.CurrentOrderId, result.NewStatus);

        if (result.Result != OrderConfirmationResult.Ok) {

            if (result.Result == OrderConfirmationResult.OrderOnExchangeCanBeTakenByAuctionOnly) {
                MessageBox.show(String.format("%s %d %s", getString(R.string.OrderWithNumber), orderId, getString(R.string.TakeOnlyAuction)), R.string.Error);
            } else if (result.Result == OrderConfirmationResult.DriverNotFound) {
                MessageBox.show(getString(R.string.DriverNotFound), R.string.Error);
            } else if (result.Result == OrderConfirmationResult.OrderNotFound) {
                MessageBox.show(getString(R.string.OrderNotFound), R.string.Error);
            } else if (result.Result == OrderConfirmationResult.DriverHasNoLicence) {
                MessageBox.show(getString(R.string.LicenseNotFound), R.string.Error);
            } else {
                MessageBox.show(R.string.Error, R.string.Error);
                success = false;
            }
        }

        return success;
    }

    public void takeExternalOrder(final int orderId, String extSystem) {

        ProgressDialogHelper.Show();

        // On success, the order is removed from the exchange list, with true as the second
        // argument. On error, the server message is shown and the list stays as it is.
        ServerProxy.GetInstance().ConfirmExternalOrder(orderId, extSystem, 0, new IRemoteCallback() {

            @Override
            public void Callback(Exception ex, Object result) throws Exception {

                ProgressDialogHelper.Hide();

                if (ex != null) {
                    MessageBox.show(ex.getMessage(), null);
                    return;
                }

                BourseManager.getInstance().removeOrder(orderId, true);
            }
        });


    }

    @Override
    public void refuseGeneralOrder(final int orderId) {
        try {
            ServerProxy.GetInstance().RefuseOrderOffer(orderId, new IRemoteCallback<Boolean>() {
                @Override
                public void Callback(Exception ex, Boolean result) throws Exception {
                    if (ex != null) {
                        ErrorMessageHelper.ShowMessage(ex);
                        return;
                    }

                    // The order is removed locally only when the server answers true. A false
                    // answer keeps it in the list.
                    if (result)
                        OrderManager.getInstance().removeOrder(orderId);
                }
            });
        } catch (Exception e) {
            ToastHelper.ShowError(230, e.getMessage());
        }
    }

    private void processTakeOrderAnswerMessage(String msg[], byte[] data) {
        try {

            // A null array means the auction did not start. A single element is checked for the
            // two known words, and the auctions are refilled whatever the word was. An array with
            // two or more elements does nothing.
            if (msg == null) {
                String message = getString(R.string.AuctionNonStarted);
                doVibration(1500);
                ToastHelper.showLong(message);

            } else if (msg.length == 1) {

                if ("auctionstarted".equalsIgnoreCase(msg[0])) {
                    String message = getString(R.string.AuctionStarted);
                    doVibration(1500);
                    ToastHelper.showLong(message);
                }
                if ("auctionnonstarted".equalsIgnoreCase(msg[0])) {
                    String message = getString(R.string.AuctionNonStarted);
                    doVibration(1500);
                    ToastHelper.showLong(message);

                }

                BourseManager.getInstance().fillAuctions();
            }
        } catch (Exception e) {
            ToastHelper.ShowError(228, e.getMessage());
        }
    }

    private void handleOrderRefusedFail(Integer orderId) {

        try {
            // For example, order 17 gives a text like "Order #17 <RefuseFail>."; the order is then
            // removed and the orders page shown.
            String alertText = getResources().getString(R.string.Order) + " #" + orderId.toString() + " " + getResources().getString(R.string.RefuseFail) + ".";
            doVibration(1500);
            ToastHelper.showLong(alertText);
            OrderManager.getInstance().removeOrder(orderId);
            MainViewManager.GetInstance().ShowPage(PageType.OrdersPage);
        } catch (Resources.NotFoundException e) {
            ToastHelper.ShowError(195, e.getMessage());
        }
    }

    public void orderIsNotYoursReceived(final int orderId, final String message) {

        try {

            // The toast runs on the UI thread. The removal from both lists below happens on the
            // calling thread and may finish before the toast appears.
            Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String alertText = getResources().getString(R.string.Order) + " #" + orderId + " " + getResources().getString(R.string.IsNotYours) + ".\n" + message;

                    doVibration(1500);
                    ToastHelper.showLong(alertText);
                }
            });

            OrderManager.getInstance().removeOrder(orderId);
            // The order is removed from the driver's list and also from the exchange list, with
            // false as the second argument.
            BourseManager.getInstance().removeOrder(orderId, false);

        } catch (Exception e) {
            ToastHelper.ShowError(224, e.getMessage());
        }
    }

    public void transferOrderWithoutOffering(final MobileOrderInfo order,
                                             final int orderId, final int currentOrderId, final ClientStatus newStatus,
                                             final String message) throws Exception {

        try {

            // The state is applied first. With an order, the order is added together with the
            // message. Without one, the message is shown in a dialog whose OK removes the id and
            // reports the cancel.
            SetDriverState(currentOrderId, newStatus);

            if (order != null) {

                OrderManager.getInstance().addOrder(order, message);

            } else {
                ShowOrderMessage(message, orderId, order);
            }

        } catch (Exception e) {

            ToastHelper.ShowError(260, e.toString());

        }
    }

    public void ShowOrderMessage(final String message, final int orderId, MobileOrderInfo order) {

        try {

            // The knock sound plays only when there is no order object. OK stops whatever media is
            // playing.
            if (order == null)
                MediaHelper.GetInstance().playMedia(R.raw.sound_knock, false);

            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {

                    MessageBox.show(message, null, new UserChoiseListener() {
                        @Override
                        public void OnOkClick() {
                            super.OnOkClick();

                            try {
                                MediaHelper.GetInstance().stopMedia();
                                OrderManager.getInstance().removeOrder(orderId);

                                // The server is told about the cancel only when connected. The
                                // local removal happens either way.
                                if (isServerConnected())
                                    getConnection().sendDataCancel(orderId);

                            } catch (Exception e) {
                                ToastHelper.showError(248, e);
                            }
                        }
                    }, false);
                }
            });

        } catch (Exception e) {
            ToastHelper.showError(249, e);
        }
    }

    // ------ Звуковое сообщение ---------
    private void onVoiceMessageReceived(int messageId, String messageText, String senderName, String senderId) throws ParseException {

        // AddContact comes before the lookup, so GetContactById finds the sender even the first
        // time they write. A sender id that is not a number throws before the try below and
        // reaches onCommandReceived's catch.
        ContactManager.GetInstance().AddContact(Integer.parseInt(senderId), senderName);

        Contact contact = ContactManager.GetInstance().GetContactById(Integer.parseInt(senderId));
        MessageInfo message = new MessageInfo(messageId, messageText, DateTime.now(), true, MessageStatus.Received);

        contact.AddMessage(message);

        try {

            // Отсылаем на сервер статус сообщения (обратный статус)
            if (isServerConnected()) {
                // The Received status is sent back with the message id, so the server knows the
                // message was delivered.
                getConnection().sendDataMessageStatus(Integer.toString(message.GetMessageId()), MessageStatus.Received.toString());
            }
            if (MainViewManager.GetInstance().isContactPage()) {
                MainViewManager.GetInstance().ShowPage(PageType.ContactPage);
            }

        } catch (Exception ex) {
            ToastHelper.showError(222, ex);
        }

        try {
            // This has its own try, so the notification still appears when the status echo or the
            // page refresh failed.
            NotificationDriver.GetInstance().messageNotification(messageText);
        } catch (Exception e) {
            ToastHelper.showError(223, e);
        }
    }

    private void handleFoundedAdresses(final String[] msg) {

        try {

            // At least two elements are needed; fewer shows "address not found". In post-code
            // mode, element 0 is the address text and element 1 holds two values joined by "|".
            if (msg == null || msg.length <= 1) {
                ToastHelper.showShort(getResources().getString(R.string.AddressNotFoundTryAgain));
                return;
            }

            // try to send GPS if Post code was written
            if (mLocationManager.getLocationType() == SendLocationType.PostCode) {

                if (msg[0] == null || msg[0].length() == 0 || msg[1] == null || msg[1].length() == 0) {
                    ToastHelper.showShort(getResources().getString(R.string.AddressNotFoundTryAgain));
                    return;
                }

                String message = String.format(getResources().getString(R.string.msg_PostCodeLocationConfirm), msg[0]);
                String caption = getResources().getString(R.string.AddressConfirmation);

                MessageBox.show(message, caption, new UserChoiseListener() {
                    @Override
                    public void OnOkClick() {

                        try {

                            // For example, "10.5|20.25" splits into "10.5" and "20.25", which
                            // become the first two position arguments. The current epoch
                            // milliseconds are sent as the time.
                            String coordinates[] = Utils.split(msg[1], "|");

                            if (isServerConnected())
                                getConnection().sendDataGPSGood(coordinates[0], coordinates[1], "0", String.valueOf(System.currentTimeMillis()));

                            mLocationManager.setLastLocation(msg[0]);

                        } catch (Exception e) {
                            ToastHelper.showError(193, e);
                        }
                    }
                }, false);

                return;
            }

            // Outside post-code mode, the whole array goes to the choice form.
            ChoiceFoundedAddressForm form = new ChoiceFoundedAddressForm();
            form.setAddresesList(msg);
            form.Show();

        } catch (android.content.res.Resources.NotFoundException e) {
            ToastHelper.ShowError(194, e.getMessage());
        }
    }

    private void onBalanceCreditReceived(String balance, String credit) {

        try {

            try {
                // A comma is turned into a dot before parsing, so "1234,50" becomes 1234.5.
                // Balance and credit are parsed separately, so a bad balance still lets the credit
                // update. A failed parse is only logged and keeps the old value.
                Driver.getInstance().setBalance(Double.valueOf(balance.replace(",", ".")));
            } catch (NumberFormatException e) {
                LogUtil.log(2, e.getMessage());
            }

            try {
                Driver.getInstance().setCredit(Double.valueOf(credit.replace(",", ".")));
            } catch (NumberFormatException e) {
                LogUtil.log(2, e.getMessage());
            }

            MainViewManager.GetInstance().updateBalance();

        } catch (Exception e) {
            showContactVendorMessage(e);
        }
    }

    public void onDriversReceived(final Vector<ShortNameInfo> drivers, final boolean showForm) {


        // The list is stored on the main thread even when no form is shown. Forms are shown only
        // before full login and only when none of the three login dialogs is open. An empty list
        // leads to SMS sign-in; otherwise the driver is chosen from the list.
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {

                try {

                    deviceDrivers = drivers;


                    if (showForm && !IsFullAuthorized) {
                        if (selectDriverForm == null)
                            selectDriverForm = new SelectDriverForm();

                        if (loginForm == null)
                            loginForm = new LoginForm();

                        // This placeholder dialog is never shown itself. showSmsAuthDialog builds
                        // a fresh one whenever this one is not on screen.
                        if (mSmsAuthorizationDialog == null) {
                            mSmsAuthorizationDialog = new SmsAuthorizationDialog(SeDiDriverClient.this, true);
                        }

                        if (!selectDriverForm.isShowing() && !loginForm.isShowing() && !mSmsAuthorizationDialog.isShowing()) {

                            if (deviceDrivers.size() < 1 && !mSmsAuthorizationDialog.isShowing()) {
                                showSmsAuthDialog();
                            } else if (!selectDriverForm.isShowing()) {


                                selectDriverForm.setDrivers();
                                selectDriverForm.Show();
                            }
                        }
                    }

                } catch (Exception e) {
                    ToastHelper.ShowError(208, e.getMessage());
                }
            }
        });
    }

    public void doVibration(int miliseconds) {

        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

            // A device without a vibrator service simply gets no vibration.
            if (vibrator != null)
                vibrator.vibrate(miliseconds);

        } catch (Exception e) {
            ToastHelper.ShowError(183, e.getMessage());
        }
    }

    public void onServerConnected() {

        try {

            // Clears the manual-disconnect flag, so IsManualDisconnect reports false again after
            // reconnecting.
            manualDisconnect = false;

            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {

                    if (connectionAnimation != null) {

                        if (connectionAnimation.isRunning())
                            connectionAnimation.stop();
                    }

                    updateGpsConnImages();
                }
            });

            // The main layout replaces the splash layout only on the first connection of this
            // activity instance. Later reconnects keep the current layout.
            if (isFirstConnect) {
                isFirstConnect = false;
                MainViewManager.GetInstance().SetCurrentLayout(R.layout.activity_main);
            }
        } catch (Resources.NotFoundException e) {
            ToastHelper.ShowError(221, e.getMessage());
        }
    }

    public void updateGpsConnImages() {

        // The views are looked up on the calling thread, which may be the 20 s timer thread. All
        // image changes happen in the runnable on the main thread.
        connectionImage = (ImageView) findViewById(R.id.connectionStateImage);
        gpsIconView = (ImageView) findViewById(R.id.gpsStateImage);

        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {

                // состояние gps
                boolean gpsConnected = isGPSConnected();

                // Provider enabled with a valid fix shows "connected". Provider enabled with an
                // invalid fix shows "bad". No enabled provider shows "disconnected".
                if (gpsConnected) {

                    gpsIconView = (ImageView) findViewById(R.id.gpsStateImage);

                    gpsIconView.setImageResource(R.drawable.gpsconnected);

                    if (!getLocManager().getLocation().isValidlocation()) {
                        gpsIconView.setImageResource(R.drawable.gpsconnectionbad);
                    }

                } else {
                    gpsIconView.setImageResource(R.drawable.gpsdisconnected);
                }

                // While logged in, the real socket state is shown only once the disconnect is more
                // than 20 s old; otherwise the icon stays "connected". For example, a disconnect
                // 10 s ago keeps "connected", one 25 s ago shows the real state, and 0 (none
                // recorded) always keeps "connected". Before login, the real state is always
                // shown.
                boolean bConnected = (sDisconnectTime > 0)
                        && Math.abs(Seconds.secondsBetween(new DateTime(sDisconnectTime), DateTime.now()).getSeconds()) > 20;

                // состояние связи
                if (bConnected || !IsFullAuthorized) {

                    // A connect in progress shows the animation instead of a static icon.
                    if (m_isConnecting)
                        startConnectionAnimation(connectionImage);
                    else {

                        if (connectionAnimation != null) {
                            if (connectionAnimation.isRunning())
                                connectionAnimation.stop();
                        }

                        if (SocketManager.GetInstance().IsConnected()) {
                            connectionImage.setImageResource(R.drawable.connected);
                        } else {
                            connectionImage.setImageResource(R.drawable.disconnected);
                        }
                    }
                } else {

                    if (connectionImage != null)
                        connectionImage.setImageResource(R.drawable.connected);
                }
            }
        });
    }

    public void onServerDisconnected() {

        updateGpsConnImages();
    }

    public void ChangeConnectToAnotherServer(String dnsName, int port) {

        // The new server is stored before the driver answers, so choosing No still makes the next
        // connection use it. Choosing OK restarts the app.
        Prefs.setValue("SERVER_ADDRESS", dnsName);
        Prefs.setValue("SERVER_PORT", String.valueOf(port));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(getString(R.string.ServerChangeSettings), null, new UserChoiseListener() {
                    @Override
                    public void OnOkClick() {
                        super.OnOkClick();

                        RestartApplication();
                    }
                }, false, R.string.Ok, R.string.No);
            }
        });
    }

    public void RestartApplication() {

        try {
            // An alarm 100 ms from now reopens this activity after exit ends the process.
            // FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same request code.
            // The alarm is set before exit, so it is in place even when exit waits for
            // confirmation.
            final Intent mStartActivity = new Intent(getBaseContext(), SeDiDriverClient.class);
            int mPendingIntentId = 123456;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getBaseContext(), mPendingIntentId,
                    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getBaseContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

            exit();

        } catch (Exception e) {
            ToastHelper.showError(234, e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change can bring back the system locale, so the stored language is
        // applied again after the offer views adjust to the new orientation.
        super.onConfigurationChanged(newConfig);


        OrdersOfferManager.ChangeOrientation();

        changeLocale();
    }

    public void changeLocale() {
        // The language preference becomes a Locale, for example "ru" becomes Locale("ru"). A fresh
        // Configuration carries only that locale into the resources, and it also becomes the JVM
        // default locale.
        String localeName = Prefs.getString("LANGUAGE");

        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    public void initConnection() throws InterruptedException {

        try {

            // Returns at once, and the connect runs in a background action. Holding CONNECT_SYNC
            // makes concurrent attempts run one after another, and an attempt is skipped while
            // another is connecting or the socket is already up. The finally clears the flag and
            // resets the timeouts even when the connect throws.
            AsyncAction.run(new IFunc<Object>() {
                @Override
                public Object Func() throws Exception {

                    synchronized (Utils.CONNECT_SYNC) {

                        if (!m_isConnecting && !SocketManager.GetInstance().IsConnected()) {

                            try {
                                m_isConnecting = true;
                                updateGpsConnImages();
                                String serverAddr = Prefs.getString("SERVER_ADDRESS");
                                String appUID = GetDeviceId();
                                // The connection is reset with the device id and the message
                                // handler before the socket is created, so incoming data has a
                                // handler ready.
                                serverConnection.reset(appUID, messageHandler.getHandler());
                                SocketManager.GetInstance().Initialize(serverAddr);
                                SocketManager.GetInstance().Connect();
                            } finally {
                                m_isConnecting = false;
                                NetworkStateObserver.ResetTimeouts();
                            }
                        }
                        return null;
                    }
                }
            });

        } catch (NumberFormatException e) {
            ToastHelper.ShowError(197, e.getMessage());
        }
    }

    public void onConnectionError() {

        try {

            // The animation is stopped and the icons refreshed on the main thread. The connection
            // is then closed in the background.
            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {

                    if (connectionAnimation != null) {
                        if (connectionAnimation.isRunning())
                            connectionAnimation.stop();
                    }

                    updateGpsConnImages();
                }
            });

            closeConnection();

        } catch (Exception e) {

            ToastHelper.ShowError(203, e.getMessage());
        }
    }

    public void startConnectionAnimation(final ImageView connectionImage) {

        try {

            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {

                    if (connectionImage != null) {
                        // The image and old background are cleared so the animation list drawable
                        // shows. Its background must be an AnimationDrawable, or the cast fails
                        // and the error is shown with code 254.
                        connectionImage.setImageDrawable(null);
                        connectionImage.setBackgroundDrawable(null);
                        connectionImage.setBackgroundResource(R.drawable.connection_animation);
                        connectionAnimation = (AnimationDrawable) connectionImage.getBackground();
                        connectionAnimation.start();
                    }
                }
            });
        } catch (Exception e) {
            ToastHelper.showError(254, e);
        }
    }

    public void alertNoConnection() {

        // The no-connection toast is shown every time. The rest depends on the condition below.
        ToastHelper.show(R.string.NoConnect);

        if (Prefs.getBool("SOUND") || !GetIsCallNow()) {
            // Setting 1 makes the recorded disconnect older than the 20 s grace period at once, so
            // the connection icon switches to the real socket state. This and the vibration run
            // when sound is enabled, or when no phone call is in progress; the sound needs sound
            // enabled.
            sDisconnectTime = 1;
            doVibration(1500);
            if (Prefs.getBool("SOUND"))
                MediaHelper.GetInstance().playMedia(R.raw.notify, false);
            updateGpsConnImages();
        }
    }

    public void showStatusForm() {
        DriverStatusForm form = new DriverStatusForm(this);
        form.Show();
    }

    /**
     * Runs only while fully authorized; offline, updateGpsData buffers the point. With no enabled
     * provider, or a fix without a timestamp, a BadFix record with an empty position is sent instead.
     */
    @Override
    public void sendGPSTimer() {

        // The icons are refreshed on every tick, even before login.
        updateGpsConnImages();

        if (IsFullAuthorized) {

            try {

                if (!getLocManager().isOnceProviderEnabled()) {
                    updateGpsData(new LatLong(), 0, new DateTime(), GPSStatus.BadFix, 0, 0);
                    return;
                }

                // This runs on every tick with an enabled provider, which lets the next-order
                // question appear near the end of the route.
                ShowSetNextOrderStatus();

                // обновим данные в картах навигатора от GPS
                if (OfferRouteActivity.Instance != null)
                    OfferRouteActivity.Instance.updateRoute();

                if (AllOfferPointActivity.Instance != null) {
                    AllOfferPointActivity.Instance.updateBoursePoint();
                }

                if (MyOrderRouteActivity.Instance != null)
                    MyOrderRouteActivity.Instance.updateRoute();

                MobileLocation gpsData = getLocManager().getLocation();
                if (gpsData.getTimeStamp() == null) {
                    updateGpsData(new LatLong(), 0, new DateTime(), GPSStatus.BadFix, 0, 0);
                    return;
                }

                // A point is reported as Warning unless the fix is valid, in which case it is OK.
                GPSStatus status = GPSStatus.Warning;
                int activeSatelites = -1;

                if (gpsData.isValidlocation()) {

                    status = GPSStatus.OK;
                }

                // The satellite count is -1 unless the provider is exactly "gps". A "fused" fix,
                // matched without regard to case, reports a fixed 15 while the gps provider is
                // enabled. A network fix stays at -1.
                if (gpsData.getProvider().equals("gps")) {
                    activeSatelites = gpsData.getActiveSatellites();
                }

                if (gpsData.getProvider().equalsIgnoreCase("fused") && getLocManager().isProviderEnabled("gps")) {

                    activeSatelites = 15;
                }

                // The speed is cut to an int, so 12.9 becomes 12.
                updateGpsData(gpsData.getLatLong(), (int) gpsData.getSpeed(), gpsData.getTimeStamp(), status, activeSatelites, gpsData.getAccuracy());

            } catch (Exception ex) {

                ToastHelper.showError(236, ex);
            }
        }
    }

    private void updateGpsData(LatLong position, int speed, DateTime gpsDate, GPSStatus gpsStatus, int activeSatelites, int accuracy) {

        try {
            // While the socket is down, each point is stored with the current driver status and
            // order id. On the next connected tick the stored points go first, oldest first, and
            // the list is emptied. Then the new point is sent. Times are sent to the second, in
            // the yyyy-MM-dd'T'HH:mm:ss pattern, without a zone.
            if (IsFullAuthorized) {
                if (!isServerConnected()) {
                    gpsVector.add(new GpsTrackData(gpsDate, position, speed, activeSatelites, gpsStatus, accuracy, getDriverStatus(), OrderManager
                            .getInstance().getCurrentOrderId()));
                } else {

                    for (GpsTrackData data : gpsVector) {
                        ServerProxy.GetInstance().UpdateGpsData2(data.getPosition(), data.getSpeed(), data.getGpsDate().toString("yyyy-MM-dd'T'HH:mm:ss"),
                                data.getGpsStatus(), data.getActiveSatellites(), data.getAccuracy());
                    }
                    gpsVector.clear();

                    ServerProxy.GetInstance().UpdateGpsData2(position, speed, gpsDate.toString("yyyy-MM-dd'T'HH:mm:ss"), gpsStatus, activeSatelites, accuracy);
                }
            }
        } catch (Exception e) {
            ToastHelper.showError(263, e);
        }
    }

    public void updateBalanceInfo() {

        // Offline, the no-connection alert runs. Online, the request is sent on a new thread, so
        // the caller, which may be a server callback, is not blocked.
        if (!isServerConnected()) {
            alertNoConnection();
        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getConnection().sendGetBalanceInfo();
                    } catch (Exception ex) {
                        ToastHelper.showError(261, ex);
                    }
                }
            }).start();
        }
    }

    public ClientStatus getDriverStatus() {
        return OrderManager.getInstance().getCurrentStatus();
    }


    public ServerConnection getConnection() {
        return serverConnection;
    }

    public Vector<ShortNameInfo> getDeviceDrivers() {
        return deviceDrivers;
    }

    public Vector<ShortCarInfo> getDriverCars() {
        return driverCars;
    }

    public void showContactVendorMessage(Exception e) {

        String descr = "";

        // Details are added only when the exception has a message. For example, "timeout" adds "
        // <Details>: timeout" after the contact-vendor text.
        if (e != null && e.getMessage() != null)
            descr = String.format(" %s: %s", getResources().getString(R.string.Details), e.getMessage());

        MessageBox.show(String.format("%s%s", getResources().getString(R.string.msg_ContactVendors), descr), R.string.Information);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume pulses the order offers and removes the last dialed number from the call
        // history.
        OrdersOfferManager.Pulse();
        PhoneDialer.GetInstance().removeLastNumberFromHistory();

        // The action is cleared before it runs, so one that registers itself again, as the Yandex
        // check does while the app is still missing, is kept for the next resume.
        if (sLastAction != null) {
            Runnable action = sLastAction;
            sLastAction = null;
            action.run();
        }
    }

    //---контекст меню
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each list row carries an Object[] tag whose element 1 is the item. Each menu item uses
        // the action id as its group and the order or contact id as its item id;
        // onContextItemSelected reads both back. Only the order-notification row guards its tag
        // access with a try.
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderIcon(R.drawable.down);

        Vector<MenuItem> items = new Vector<>();

        switch (v.getId()) {

            case R.id.ordersLayout:

                menu.setHeaderTitle(R.string.MyOrder);

                MobileOrderInfo order = (MobileOrderInfo) ((Object[]) v.getTag())[1];

                if (order != null) {

                    int orderId = order.GetOrderId();
                    items.add(menu.add(ContextMenuIds.ShowInformation, orderId, 0, R.string.ShowInfo));

                    if (!Utils.isNullOrEmpty(order.CustomerPhone))
                        items.add(menu.add(ContextMenuIds.CallToCustomer, orderId, 0, R.string.CallToCustomer));
                }

                break;

            case R.id.boli_rlBackground:
                menu.setHeaderTitle(R.string.BourseAuctions);

                BourseOrderInfo order_ = (BourseOrderInfo) ((Object[]) v.getTag())[1];

                if (order_ != null) {

                    // Auction rows use the auction id, so later lookups try the order list first
                    // and then the auction list. For example, an auction with auction id 9 and
                    // order id 300 passes 9.
                    int orderId = order_.IsAuction() ? order_.GetAuctionID() : order_.GetOrderId();

                    items.add(menu.add(ContextMenuIds.LayRouteOnMap, orderId, 0, R.string.LayRouteOnMap));
                    items.add(menu.add(ContextMenuIds.DeleteFromList, orderId, 0, R.string.HideFromList));
                }

                break;

            case R.id.contactLayout:

                menu.setHeaderTitle(getString(R.string.Contacts));

                final Contact contact = (Contact) ((Object[]) v.getTag())[1];

                items.add(menu.add(ContextMenuIds.WriteMessage, contact.GetId(), 0, getString(R.string.WriteMessage)));
                items.add(menu.add(ContextMenuIds.ShowAllMMessage, contact.GetId(), 0, getString(R.string.ShowMessageHistory)));
                items.add(menu.add(ContextMenuIds.DeleteContact, contact.GetId(), 0, getString(R.string.RemoveContact)));

                break;

            case R.id.messageLayout:

                menu.setHeaderTitle(R.string.Messages);

                final MessageInfo info = (MessageInfo) ((Object[]) v.getTag())[1];

                // The clear-all action carries 0 as its id. It acts on the selected contact, not
                // on the message in the tag.
                items.add(menu.add(ContextMenuIds.RemoveAllMessages, 0, 0, R.string.RemoveAllMessages));
                break;

            case R.id.orderLayout:

                try {
                    final MobileOrderInfo orderInfo = (MobileOrderInfo) ((Object[]) v.getTag())[1];
                    int orderId = orderInfo.GetOrderId();

                    menu.setHeaderTitle(R.string.Notifications);

                    items.add(menu.add(ContextMenuIds.CancelOrder, orderId, 0, R.string.RefuseOrder));

                    items.add(menu.add(ContextMenuIds.ShowOrderRouteOnMap, orderId, 0, R.string.LayRouteOnMap));

                    items.add(menu.add(ContextMenuIds.PlateForMeeting, orderId, 0, R.string.CreatePlate));

                    if (!Utils.isNullOrEmpty(orderInfo.CustomerPhone))
                        items.add(menu.add(ContextMenuIds.CallToCustomer, orderId, 0, R.string.CallToCustomer));

                    if (!Utils.isNullOrEmpty(orderInfo.DispatcherPhone))
                        items.add(menu.add(ContextMenuIds.CallToOperator, orderId, 0, R.string.CallToOperator));


                    if (!Utils.isNullOrEmpty(orderInfo.DriverDispatcherPhone) && !orderInfo.OrderFromYourGroup)
                        items.add(menu.add(ContextMenuIds.CallToDriverOperator, orderId, 0, R.string.CallToDriverOperator));


                } catch (Exception e) {
                    ToastHelper.ShowError(207, e.toString());
                }

                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            switch (item.getGroupId()) {

                case ContextMenuIds.ShowInformation:

                    break;

                case ContextMenuIds.CallToCustomer: //позвонить клиенту
                    PhoneDialer.GetInstance().callToOrderCustomer(item.getItemId());
                    break;

                case ContextMenuIds.CallToDriverOperator: //позвонить диспетчеру
                    PhoneDialer.GetInstance().callToDriverDispatcher(item.getItemId());
                    break;

                case ContextMenuIds.CallToOperator: //позвонить диспетчеру
                    PhoneDialer.GetInstance().callToOrderDispatcher(item.getItemId());
                    break;

                // The target is the route's first point. If this order is the current one and the
                // status is NearCustomer, Work or DriverWaitCustomer, the target is the last point
                // instead. For example, a current order in Work with three points builds the route
                // to point 3.
                case ContextMenuIds.ShowOrderRouteOnMap: //достроить маршрут на карте

                    MobileOrderInfo orderInfo = OrderManager.getInstance().getOrderById(item.getItemId());
                    LatLong point = orderInfo.GetRoute()[0];

                    ClientStatus status = OrderManager.getInstance().getCurrentStatus();

                    if ((status == ClientStatus.NearCustomer || status == ClientStatus.Work || status == ClientStatus.DriverWaitCustomer)
                            && OrderManager.getInstance().getCurrentOrderId() == orderInfo.GetOrderId()) {

                        point = orderInfo.GetRoute()[orderInfo.GetRoute().length - 1];
                    }
                    MapManager.getInstance().buildRouteOnMap(item.getItemId(), null, point, false);

                    break;
                case ContextMenuIds.ShowOfferOnMap:

                    // The id may be an order id or an auction id, so the order list is searched
                    // first and the auction list second.
                    BourseOrderInfo bourseOrderInfo = BourseManager.getInstance().getOrderById(item.getItemId());

                    if (bourseOrderInfo == null) {
                        bourseOrderInfo = BourseManager.getInstance().getAuctionById(item.getItemId());
                    }

                    MapManager.getInstance().showPointOnMap(item.getItemId(), bourseOrderInfo.GetOrderGeopoint(), 20);
                    break;

                case ContextMenuIds.LayRouteOnMap:

                    BourseOrderInfo bourseOrderInfo2 = BourseManager.getInstance().getOrderById(item.getItemId());

                    if (bourseOrderInfo2 == null) {
                        bourseOrderInfo2 = BourseManager.getInstance().getAuctionById(item.getItemId());
                    }

                    // With two or more points, the route runs from the first point to the second.
                    // With one point, the start is null and the single point is the target.
                    if (bourseOrderInfo2 != null) {
                        boolean manyPoints = bourseOrderInfo2.GetOrderGeopoint().length >= 2;

                        MapManager.getInstance().buildRouteOnMap(item.getItemId(),
                                manyPoints ? bourseOrderInfo2.GetOrderGeopoint()[0] : null,
                                manyPoints ? bourseOrderInfo2.GetOrderGeopoint()[1] : bourseOrderInfo2.GetOrderGeopoint()[0],
                                true);
                    }

                    break;
                case ContextMenuIds.PlateForMeeting: //создать табличку
                    startActivity(new Intent(getBaseContext(), PlateScreenMainActivity.class));
                    break;

                case ContextMenuIds.CancelOrder:
                    // Cancelling with a fine runs in a background action, so its server call does
                    // not block the menu.
                    AsyncAction.run(new IFunc<Object>() {
                        @Override
                        public Object Func() throws Exception {
                            OrderManager.getInstance().cancelOrderWithFine(item.getItemId());
                            return null;
                        }
                    });
                    break;

                case ContextMenuIds.RemoveAllMessages:
                    MessageBox.show(getString(R.string.msg_AllMessageRemoveQuery), getString(R.string.Messages), new UserChoiseListener() {
                        @Override
                        public void OnOkClick() {
                            Contact contact = ContactManager.GetInstance().GetSelectedContact();

                            // OK handlers run off the UI thread; the list on screen may change only on it
                            if (contact != null)
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        contact.ClearMessages();
                                    }
                                });
                        }
                    }, true);

                    break;

                case ContextMenuIds.DeleteContact: // - Удалить контакты
                    MessageBox.show(getString(R.string.msg_ContactRemoveQuery), getString(R.string.Contacts), new UserChoiseListener() {
                        @Override
                        public void OnOkClick() {
                            // The contact is removed only after the driver confirms.
                            ContactManager.GetInstance().RemoveContact(item.getItemId());
                        }
                    }, true);

                    break;

                case ContextMenuIds.WriteMessage: //написать сообщение
                // Both actions open the same message page for the contact; an unknown id does
                // nothing.
                case ContextMenuIds.ShowAllMMessage: // - Показать историю сообщений

                    Contact contact = ContactManager.GetInstance().GetContactById(item.getItemId());

                    if (contact != null) {
                        MainViewManager.GetInstance().ShowMessagePage(contact);
                    }

                    break;

                case ContextMenuIds.DeleteFromList: //скрыть заказ с биржи
                    BourseManager.getInstance().setVisibilityOrderById(item.getItemId(), false);
                    break;

            }
        } catch (Exception e) {
            ToastHelper.showError(204, e);
        }

        return false;
    }

    private void onOrderCanceledReceived(final int orderId) {

        try {

            String messageText = String.format("%s #%s %s", getString(R.string.Order), orderId, getString(R.string.IsCancelled));

            // The current order is cleared at once, but the order stays in the list until OK. OK
            // removes it and, when connected, reports the cancel to the server.
            OrderManager.getInstance().setCurrentOrderId(-1);

            MessageBox.show(messageText, null, new UserChoiseListener() {

                @Override
                public void OnOkClick() {

                    try {
                        OrderManager.getInstance().removeOrder(orderId);

                        if (isServerConnected())
                            getConnection().sendDataCancel(orderId);
                    } catch (Exception e) {
                        ToastHelper.showError(212, e);
                    }

                    super.OnOkClick();
                }
            }, false, R.string.Ok);

            doVibration(1500);

            // удаляем заказ с Биржи, т.к. он в системе уже отменен
            BourseManager.getInstance().removeOrder(orderId, false);

        } catch (Exception e) {
            ToastHelper.showError(213, e);
        }
    }

    public void sendMessage(MessageReceiver receiver, String message) {

        try {

            // Outgoing messages are created with id -1, marked as sent by the driver and already
            // Read. The overload below refreshes the contact page, and this method refreshes it
            // again.
            final MessageInfo newMessage = new MessageInfo(-1, message, DateTime.now(), false, MessageStatus.Read);

            sendMessage(newMessage, receiver);

            if (MainViewManager.GetInstance().isContactPage()) {
                MainViewManager.GetInstance().ShowPage(PageType.ContactPage);
            }
        } catch (Exception e) {
            ToastHelper.showError(238, e);
        }
    }

    public void sendMessage(final MessageInfo message, MessageReceiver receiver) {

        try {

            // The receiver id must parse as an int. The contact is added if missing, and the
            // message is stored locally even when offline. It is sent only while connected, and
            // only its text is sent.
            int contactId = Integer.parseInt(receiver.getReceiverId());

            ContactManager.GetInstance().AddContact(contactId, receiver.getReceiverName());

            Contact contact = ContactManager.GetInstance().GetContactById(contactId);

            contact.AddMessage(message);

            if (isServerConnected())
                getConnection().sendTextVoiceMessage(contactId, message.GetMessageText());

            if (MainViewManager.GetInstance().isContactPage()) {
                MainViewManager.GetInstance().ShowPage(PageType.ContactPage);
            }
        } catch (Exception e) {
            ToastHelper.showError(237, e);
        }
    }

    public void writeMessage(Object recient) {

        // The argument must be a Contact. Any failure, including a wrong type, shows the "unable
        // to reply" toast instead of the form.
        if (recient != null) {

            try {

                CreateMessageForm form = new CreateMessageForm(this, new MessageReceiver[]{new MessageReceiver(
                        String.valueOf(((Contact) recient).GetId()), ((Contact) recient).GetName(), false, "")}, null);

                form.show();
            } catch (Exception e) {
                ToastHelper.showLong(getString(R.string.msg_UnableReplyMessage));
            }
        }
    }

    @Override
    public boolean canHandleCommand(String commandName) {

        return true;
    }

    public SeDiMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void InitDeferredOrder() {
        if (deferredOrders.isEmpty()) return;

        // The queued states are replayed in order through SetDriverState, so each still passes its
        // guards. The orders are then refreshed and the queue emptied.
        for (DiferredOrder order : deferredOrders) {
            SetDriverState(order.getOrderId(), order.getClientStatus());
        }
        updateOrders(false);
        deferredOrders.clear();
    }


    public void SetDriverState(final int newOrderId, final ClientStatus newStatus) {
        try {
            LogUtil.log(1, "Recive status: %s", newStatus.name());
            // A positive order id with status Free contradicts itself and is dropped, apart from a
            // log entry.
            if (newOrderId > 0 && newStatus == ClientStatus.Free) {
                LogUtil.log(2, "Статус заказа Free при OrderID > 0");
                return;
            }

            if (TaximeterService2.IsWorked() && TaximeterService2.getCurrentStatus() != null) {
                if (newOrderId != -1 && newStatus != ClientStatus.Free) {
                    ClientStatus currentStatus = TaximeterService2.getCurrentStatus();

                    // нельзя переключить статус таксометра на более ранный, игнорирую
                    if (ClientStatus.before(newStatus, currentStatus)) {
                        // While the taximeter is running for an order, a status earlier than the
                        // taximeter's is not applied. The taximeter's own status is sent back to
                        // the server instead, without a progress dialog.
                        SetOrderStatus(TaximeterService2.getCurrentStatus(), false);
                        return;
                    }
                }
            }

            // With a manual taximeter running, the first InWay asks the driver. Now resets the
            // taximeter and applies the status again. After current queues it. Later InWay
            // statuses are queued without asking, because the queue step set
            // isShowTaximeterResetQuery.
            if (TaximeterService2.IsManualStart() && TaximeterService2.IsWorked() && !isShowTaximeterResetQuery && newStatus == ClientStatus.InWay) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageBox.show(getString(R.string.StartTaximeterNowQuestion), null, new UserChoiseListener() {
                            @Override
                            public void OnOkClick() {
                                TaximeterService2.Reset();
                                SetDriverState(newOrderId, newStatus);
                                super.OnOkClick();
                            }

                            @Override
                            public void onCancelClick() {
                                super.onCancelClick();

                                AddToDeferredOrder(newOrderId, newStatus);
                            }
                        }, true, R.string.Now, R.string.AfterCurrent);
                    }
                });
                return;
            } else if (TaximeterService2.IsManualStart() && TaximeterService2.IsWorked() && isShowTaximeterResetQuery && newStatus == ClientStatus.InWay) {
                AddToDeferredOrder(newOrderId, newStatus);
                return;
            }

            // Alarm and CancelAlarm are ignored when there is no current order (-1).
            if (newStatus == ClientStatus.Alarm || newStatus == ClientStatus.CancelAlarm) {
                if (OrderManager.getInstance().getCurrentOrderId() == -1) {
                    return;
                }
            }

            // The old status is compared here, before setClientStatus below overwrites it, so
            // sounds and the near-customer prompt fire only on a real change.
            boolean statusChanged = OrderManager.getInstance().getCurrentStatus() != newStatus;
            boolean sound = Prefs.getBool("SOUND");
            boolean greeting = Prefs.getBool("SOUND_GREETING_ENABLED");
            boolean thanks = Prefs.getBool("SOUND_THANKS_ENABLED");

            if (statusChanged) {
                switch (newStatus) {
                    case Work: {
                        // Произносим голосовое приветствие
                        if (sound && greeting) {
                            MediaHelper.GetInstance().playMedia(R.raw.voice_greeting, false);
                        }
                        break;
                    }
                    // The thanks sound plays only when leaving Work or WaitNextOrder. For example,
                    // Work to Free with both sound options on plays it, and NearCustomer to Free
                    // does not.
                    case Free: {
                        // Произносим голосовую благодарность
                        ClientStatus clientStatus = OrderManager.getInstance().getCurrentStatus();
                        if (!(clientStatus == ClientStatus.Work || clientStatus == ClientStatus.WaitNextOrder)) {
                            break;
                        }
                        if (sound && thanks) {
                            MediaHelper.GetInstance().playMedia(R.raw.voice_thanks, false);
                        }
                        break;
                    }
                }
            }

            // With no order and no manual taximeter, the taximeter is reset. A manually started
            // taximeter keeps running.
            if (newOrderId == -1 && !TaximeterService2.IsManualStart()) {
                TaximeterService2.Reset();
            }

            if (newOrderId != -1) {
                MobileOrderInfo order = OrderManager.getInstance().getOrderById(newOrderId);
                // If the order is not held locally, the orders are fetched from the server.
                // Otherwise it becomes current, and the taximeter starts on its own only when the
                // order's mode autostarts, it is not already running and the order does not notify
                // the driver of assignment.
                if (order == null) {
                    updateOrders(false);
                } else {
                    OrderManager.getInstance().setCurrentOrderId(newOrderId);

                    if (order.getControlTaximeter().isAutostartTaximeter() && !TaximeterService2.IsWorked() && !order.GetNotifyDriverOfOrderAssigned()) {
                        try {
                            TaximeterService2.Start(false, newOrderId);
                        }catch (Exception e){
                            ToastHelper.showShort(e.getMessage());
                        }
                    }

                    MainViewManager.GetInstance().OnTaximeterCostChanged();
                }
            } else {
                MainViewManager.GetInstance().OnTaximeterCostChanged();
            }

            // Reaching NearCustomer asks whether to switch to waiting for the customer; OK goes
            // through SetOrderStatus with a progress dialog.
            if (newStatus == ClientStatus.NearCustomer && statusChanged) {
                Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageBox.show(getString(R.string.WaitCustomerQuery), "", new UserChoiseListener() {
                            @Override
                            public void OnOkClick() {
                                SetOrderStatus(ClientStatus.DriverWaitCustomer, true);
                            }
                        }, true);
                    }
                });
            }

            // The order id and status are written last, after every guard has passed. A Free
            // status then refreshes the offer display.
            OrderManager.getInstance().setCurrentOrderId(newOrderId);
            OrderManager.getInstance().setClientStatus(newStatus);

            if (newStatus == ClientStatus.Free) {
                OrdersOfferManager.ShowHideOffer();
            }

        } catch (Exception e) {
            // Any failure is only logged, so the caller learns nothing and the state stays where
            // the failure left it.
            LogUtil.log(2, e.getMessage());
            e.printStackTrace();
        }
    }

    private void AddToDeferredOrder(final int newOrderId, final ClientStatus newStatus) {
        final DiferredOrder order = new DiferredOrder(newOrderId, newStatus);
        // The same order id and status pair is queued only once. For example, two InWay statuses
        // for order 17 give one entry, while InWay for 17 and for 18 give two.
        if (!deferredOrders.Contains(new IWhere<DiferredOrder>() {
            @Override
            public boolean Condition(DiferredOrder item) {
                return item.getOrderId() == newOrderId && item.getClientStatus() == newStatus;
            }
        })) {
            deferredOrders.add(order);
            isShowTaximeterResetQuery = true;
        }
    }

    /**
     * The local status changes only when the server answers true. On error, a non-empty message is
     * toasted, and the error is then shown again through ErrorMessageHelper.
     */
    public void SetDriverStatusFromUser(final ClientStatus newStatus) {

        // ---- показываем надпись о отправке запроса
        ProgressDialogHelper.Show(getString(R.string.ChangeStatus));

        // ---- ожидаем ответа сервера, что можно поменять статус
        ServerProxy.GetInstance().SendStatus(newStatus, new IRemoteCallback<Boolean>() {
            @Override
            public void Callback(Exception ex, Boolean result) {

                ProgressDialogHelper.Hide();

                if (ex != null) {
                    if (!TextUtils.isEmpty(ex.getMessage()))
                        ToastHelper.showShort(ex.getMessage());
                    ErrorMessageHelper.ShowMessage(ex);
                    return;
                }

                if (result) {
                    OrderManager.getInstance().setClientStatus(newStatus);
                }
            }
        });
    }

    public void UpdateStatusButtonOnAnotherActvt() {

        try {

            // The status image is pushed to each open map screen. When the status is Free, the
            // order route screen is closed and the method returns before the main window's button
            // is updated.
            Drawable image = DriverStatus.getStatusImage(getDriverStatus());

            if (AllOfferPointActivity.Instance != null) {
                AllOfferPointActivity.Instance.getBtnDriverStatus().setImageDrawable(image);
            }

            if (OfferRouteActivity.Instance != null) {
                OfferRouteActivity.Instance.getBtnDriverStatus().setImageDrawable(image);
            }

            if (MyOrderRouteActivity.Instance != null) {

                if (getDriverStatus() == ClientStatus.Free) {
                    closeActivity(MyOrderRouteActivity.Instance);
                    return;
                }

                MyOrderRouteActivity.Instance.getBtnDriverStatus().setImageDrawable(image);
            }

            //---обновим статус в главном окне
            MainViewManager.GetInstance().updateDriverStatusButton();
        } catch (Exception e) {
            ToastHelper.showError(267, e);
        }
    }

    /**
     * Offers to take the next order at most once per order, and with at most one dialog open at a
     * time. The conditions are: a current order, an enabled location provider reported, status
     * Work, at least two route points, and the search flag not yet set.
     */
    public void ShowSetNextOrderStatus() {

        try {

            if (OrderManager.getInstance().getCurrentOrderId() < 1
                    || !getLocManager().isOnceProviderEnabled() || m_nextOrderDialogShow)
                return;

            final MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();

            if (order != null && order.GetRoute().length > 1 && !order.GetSearchNextOrderFlag()
                    && OrderManager.getInstance().getCurrentStatus() == ClientStatus.Work) {

                LatLong lastGeoPoint = order.GetRoute()[order.GetRoute().length - 1];

                double currentDistanceFromLastPoint = GeoTools.calculateDistance(getLocManager().getLatLong(), lastGeoPoint, Units.Kilometers);

                // The question appears once the driver is within 1 km of the last route point. For
                // example, 0.8 km shows it and 1.2 km waits for a later tick. Every answer,
                // including dismissal, sets the order's search flag, so it is not asked again for
                // that order.
                if (currentDistanceFromLastPoint <= 1) {
                    m_nextOrderDialogShow = true;

                    MessageBox.show(getString(R.string.TakeOrderAfterCurrent), null, new UserChoiseListener() {
                        @Override
                        public void OnOkClick() {
                            SetDriverStatusFromUser(ClientStatus.WaitNextOrder);
                            order.SetSearchNextOrderFlag(true);
                            m_nextOrderDialogShow = false;
                            super.OnOkClick();
                        }

                        @Override
                        public void OnCancelButtonClick() {
                            order.SetSearchNextOrderFlag(true);
                            m_nextOrderDialogShow = false;
                            super.OnCancelButtonClick();
                        }

                        @Override
                        public void onCancelClick() {
                            order.SetSearchNextOrderFlag(true);
                            m_nextOrderDialogShow = false;
                            super.onCancelClick();
                        }
                    }, true, R.string.Yes, R.string.No);
                }
            }
        } catch (Exception e) {

            ToastHelper.showError(252, e);
        }
    }

    public void CancelAlarm() {

        // ---- показываем надпись о отправке запроса
        ProgressDialogHelper.Show(getString(R.string.ChangeStatus));

        // On success, the server's resulting order id and status are applied through
        // SetDriverState.
        ServerProxy.GetInstance().CancelAlarm(new IRemoteCallback<ClientStatusResult>() {
            @Override
            public void Callback(Exception ex, ClientStatusResult result) {

                ProgressDialogHelper.Hide();

                if (ex != null) {
                    ErrorMessageHelper.ShowMessage(ex);
                    return;
                }

                SetDriverState(result.OrderId, result.ClientStatus);
            }
        });
    }

    /**
     * Sends only the statuses that have an order status. NearCustomer maps to NearCustomer,
     * DriverWaitCustomer to DriverWaitCustomer, Work to Execute and DoneNoClient to DoneNoClient.
     * Any other status sends nothing. With no current order (-1), an error is shown and the orders
     * are refreshed with a progress dialog.
     */
    public void SetOrderStatus(final ClientStatus newStatus, boolean needProgress) {

        try {

            LogUtil.log(1, "Set driver status: %s", newStatus.name());

            final int orderId = OrderManager.getInstance().getCurrentOrderId();

            if (orderId == -1) {

                MessageBox.show(getString(R.string.missing_active_order), R.string.Error);

                updateOrders(true);

                return;
            }

            OrderStatus orderStatus = OrderStatus.Unknown;

            if (newStatus == ClientStatus.NearCustomer)
                orderStatus = OrderStatus.NearCustomer;

            if (newStatus == ClientStatus.DriverWaitCustomer)
                orderStatus = OrderStatus.DriverWaitCustomer;

            if (newStatus == ClientStatus.Work) {

                orderStatus = OrderStatus.Execute;

                // Starting work first checks whether the driver is too far from the first route
                // point. The taximeter form is shown only if SHOW_TAXIMETER_ON_START is on.
                checkChangeRoute(orderStatus, RouteChangeType.Deviation);

                if (Prefs.getBool("SHOW_TAXIMETER_ON_START"))
                    MainViewManager.GetInstance().showTaximeterForm();
            }

            if (newStatus == ClientStatus.NearCustomer || newStatus == ClientStatus.DriverWaitCustomer || newStatus == ClientStatus.Work) {

                MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();

                if (order == null) {
                    updateOrders(false);
                } else {
                    // When the taximeter autostarts, starting it sets the state. Otherwise the
                    // status is set locally at once, before the server answers.
                    if (order.getControlTaximeter().isAutostartTaximeter() && !TaximeterService2.IsWorked() && !order.GetNotifyDriverOfOrderAssigned()) {
                        try {
                            TaximeterService2.Start(false, orderId);
                        }catch (Exception e){
                            ToastHelper.showShort(e.getMessage());
                        }
                    } else {
                        TaximeterService2.setCurrentStatus(newStatus);
                        OrderManager.getInstance().setClientStatus(newStatus);
                    }

                    MainViewManager.GetInstance().OnTaximeterCostChanged();
                }
            }

            if (newStatus == ClientStatus.DoneNoClient)
                orderStatus = OrderStatus.DoneNoClient;

            if (orderStatus != OrderStatus.Unknown) {

                final OrderStatus finalOrderStatus = orderStatus;

                if (needProgress)
                    ProgressDialogHelper.show(this, getString(R.string.ChangeStatus), true);

                ServerProxy.GetInstance().SetOrderStatus(orderId, finalOrderStatus, new IRemoteCallback<Boolean>() {
                    @Override
                    public void Callback(Exception ex, Boolean result) {

                        ProgressDialogHelper.hide();

                        // A failed DoneNoClient request also sets HIDE_DONE_N0_CLIENT_BUTTON
                        // before the error is shown.
                        if (ex != null) {

                            if (finalOrderStatus.equals(OrderStatus.DoneNoClient)) {
                                Prefs.setValue("HIDE_DONE_N0_CLIENT_BUTTON", true);
                            }

                            MessageBox.show(ex.getMessage());
                            return;
                        }

                        if (result) {

                            // A confirmed DoneNoClient removes the order and refreshes the driver
                            // state and balance. Other confirmed statuses are applied again
                            // through SetDriverState.
                            if (finalOrderStatus == OrderStatus.DoneNoClient) {

                                OrderManager.getInstance().removeOrder(orderId);
                                updateDriverState();
                                updateBalanceInfo();

                            } else {
                                SetDriverState(orderId, newStatus);
                            }
                        }
                    }
                });
            }

        } catch (Exception e) {
            ToastHelper.ShowError(245, e.getMessage());
        }
    }

    /**
     * Needs a current order with at least two route points and a positive cost. For a deviation,
     * Execute measures from the first point and DoneOk from the last; any other order status logs
     * and returns. Waiting always reports an event.
     */
    public void checkChangeRoute(OrderStatus orderStatus, RouteChangeType changeType) {
        MobileOrderInfo currentOrder = OrderManager.getInstance().getCurrentOrder();
        if (currentOrder == null) {
            LogUtil.log(2, "Нет активного заказа");
            return;
        }

        int routePoints = currentOrder.GetRoute().length;

        if (routePoints < 2 || currentOrder.GetCost() <= 0) {
            LogUtil.log(2, "Не задан маршрут или стоимость заказа меньше 0. (RoutePoint: %d, OrderCost: %d)", routePoints, currentOrder.GetCost());
            return;
        }

        if (changeType == RouteChangeType.Deviation) {
            LatLong point = null;
            if (orderStatus == OrderStatus.Execute) {
                if (routePoints <= 0)
                    return;
                else
                    point = currentOrder.GetRoute()[0];
            }
            if (orderStatus == OrderStatus.DoneOk) {
                if (routePoints <= 1)
                    return;
                else
                    point = currentOrder.GetRoute()[routePoints - 1];
            }

            if (point == null || !getLocManager().isOnceProviderEnabled()) {
                LogUtil.log(2, "Нет точек в заказе или недоступна геолокация");
                return;
            }

            // The allowed distance comes from the value that initialize stored, and both distances
            // are in kilometres. For example, an allowed 0.5 and a measured 0.7 report a deviation
            // and set the change-route flag, while 0.4 does nothing.
            double allowableDistance = Prefs.getDouble("CHANGE_ROUTE_DISTANCE");
            double distance = GeoTools.calculateDistance(point, getLocManager().getLocation().getLatLong(), Units.Kilometers);

            LogUtil.log(1, "Расстояние до заказа: %.1f (допустимое: %.1f)", distance, allowableDistance);


            if (distance > allowableDistance) {
                try {
                    ServerProxy.GetInstance().ChangeOrderRouteEvent(currentOrder.OrderId, RouteChangeType.Deviation);
                    setChangeRouteEvent(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (changeType == RouteChangeType.Waiting) {
            try {
                ServerProxy.GetInstance().ChangeOrderRouteEvent(currentOrder.OrderId, RouteChangeType.Waiting);
                setChangeRouteEvent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void preCompleteOrder(final Context context, final boolean withCard) {

        try {

            Instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The route check runs and the taximeter stops before the order and connection
                    // checks. Both therefore happen even when the method then returns without
                    // opening the payment screen.
                    checkChangeRoute(OrderStatus.DoneOk, RouteChangeType.Deviation);

                    TaximeterService2.Stop();

                    int cost = 0;

                    MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();

                    if (order == null) {
                        updateOrders(false);
                        return;
                    }

                    if (!isServerConnected()) {

                        alertNoConnection();
                        return;
                    }

                    // The taximeter cost is used when the order's mode uses it, or when the mode
                    // is AutoTurnOnAndUseWhenRouteChanged and a route change was reported. The
                    // cost is cut to an int. If it is 0 or less, the order's own cost is used, so
                    // a taximeter reading of 0 falls back to OrderCost.
                    boolean allowableCalcTaximeter = (order.getControlTaximeter() == TaximeterMode.AutoTurnOnAndUseWhenRouteChanged && isChangeRouteEvent());

                    if (order.getControlTaximeter().isUseTaximeterCost() || allowableCalcTaximeter)
                        cost = (int) TaximeterService2.GetCost();

                    if (cost <= 0)
                        cost = (int) order.OrderCost;

                    Intent intent = new Intent(context, OrderComplteActivity.class);
                    // A card payment is offered only when asked for and when the order is not
                    // cashless.
                    intent.putExtra("WITH_CARD", withCard && !order.isCashlessOrder());
                    intent.putExtra("COST", cost);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            ToastHelper.ShowError(226, e.getMessage());
        }
    }

    public void updateDriverState() {

        try {

            // The state request runs in a background action and any result is handled elsewhere.
            AsyncAction.run(new IFunc<Object>() {
                @Override
                public Object Func() throws Exception {

                    ServerProxy.GetInstance().UpdateDriverState();

                    return null;
                }
            });

        } catch (Exception e) {
            ToastHelper.showError(262, e);
        }
    }

    public void updateOrders(final boolean showProgress) {

        try {

            if (showProgress)
                ProgressDialogHelper.Show(getString(R.string.UpdatingOrders));

            // Errors are shown only when a progress dialog was requested; background refreshes
            // fail silently. On success, the orders are replaced and the balance and state
            // requests follow.
            ServerProxy.GetInstance().GetAllDriverOrders(new IRemoteCallback<MobileOrderInfo[]>() {
                @Override
                public void Callback(Exception ex, MobileOrderInfo[] result) {

                    if (showProgress)
                        ProgressDialogHelper.Hide();

                    if (ex != null) {
                        if (showProgress) {
                            ErrorMessageHelper.ShowMessage(ex);
                        }
                        return;
                    }

                    setOrders(result);
                    updateBalanceInfo();
                    updateDriverState();
                }
            });
        } catch (Exception e) {
            ToastHelper.ShowError(266, e.getMessage());
        }
    }

    private void setOrders(MobileOrderInfo[] orders) {
        try {
            // The list is cleared before the null check, so a null result leaves no orders.
            OrderManager.getInstance().clearOrders();
            if (orders == null)
                return;

            for (MobileOrderInfo order : orders)
                OrderManager.getInstance().addOrder(order, null);

        } catch (Exception e) {
            ToastHelper.ShowError(244, e.toString());
        }
    }

    public void changeOrder(final String message, boolean needRefreshOrder) {

        try {
            // A non-empty message is shown on the UI thread. The refresh is independent of it.
            if (message != null && message.length() > 0) {
                Instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageBox.show(message);
                    }
                });
            }

            if (needRefreshOrder)
                updateOrders(false);

        } catch (Exception e) {
            ToastHelper.ShowError(180, e.getMessage());
        }
    }

    public void changeUser(boolean autoLoginRefresh) throws InterruptedException {

        try {

            // The login flags are reset first, so the login dialogs can appear again. When
            // auto-login refresh is requested, saved credentials are cleared before reconnecting.
            // Any exception is swallowed.
            IsFirstAuthorization = true;
            IsFullAuthorized = false;

            if (autoLoginRefresh)
                AutoLoginInfo.Clear();

            // The close runs in the background, so initConnection may still find the socket
            // connected and skip its connect attempt.
            if (isServerConnected())
                closeConnection();

            initConnection();

        } catch (Exception e) {
            e.toString();
        }
    }

    public void OfferSendMessageToCustomer() {
        MessageBox.show(getString(R.string.OfferSendMessageToCustomer), null, new UserChoiseListener() {
            @Override
            public void OnOkClick() {
                super.OnOkClick();

                // After the driver confirms, a true result shows the success text and false shows
                // the failure text.
                ServerProxy.GetInstance().SendMessageToCustomer(new IRemoteCallback<Boolean>() {

                    @Override
                    public void Callback(Exception ex, Boolean isSend) throws Exception {

                        ProgressDialogHelper.Hide();

                        if (ex != null) {
                            ErrorMessageHelper.ShowMessage(ex);
                            return;
                        }

                        MessageBox.show(isSend ? getString(R.string.SendSmsSuccess) : getString(R.string.SendSmsBad), R.string.Information);
                    }
                });
            }

            @Override
            public void onCancelClick() {
                super.onCancelClick();
            }
        }, true, R.string.Yes, R.string.No);
    }

    public void removeDriverFromDevice(Context context) {

        new AlertDialog.Builder(context).setMessage(getString(R.string.RemoveDriverDeviceQuery))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            // The id is read before the removal call so that the key file
                            // "<id>.dkey" (for example "42.dkey") and both license preferences for
                            // that driver can be cleared. changeUser(true) then drops auto-login
                            // and reconnects.
                            int driverId = Driver.getInstance().getId();

                            ServerProxy.GetInstance().RemoveDriverFromDevice();

                            // ---- удаляем список ключей
                            SaveObjectHelper.Delete(String.format("%d.dkey", driverId));

                            // ---- удяляем лицензию для конкретного device
                            Prefs.setValue(Application.getLicenseKeyName(driverId), "");
                            Prefs.setValue(Application.getLicenseKeyNameNew(driverId), "");

                            changeUser(true);
                        } catch (Exception e) {
                            ToastHelper.showError(232, e);
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create()
                .show();
    }

    // -------- проброс комманд.
    @Subscribe
    public void SendOldCommand(final SendOldCommandEvent event) {
        // Bus events carrying a command are replayed into the connection's command handler on the
        // main thread.
        try {
            AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    serverConnection.HandleOldCommand(event.getCommand());
                }
            });
        } catch (Exception e) {

            ToastHelper.ShowError(240, e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is speech recognition; the first result goes into the waiting field,
        // which is then released. Other request codes and cancelled results are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && null != data) {
                    try {
                        ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (etTempRecognition != null) {
                            etTempRecognition.setText(text.get(0));
                            etTempRecognition = null;
                        }
                    } catch (Exception e) {

                        ToastHelper.showLong(e.getMessage());
                    }
                }
                break;
        }
    }

    public void sendOfferExternalOrders(OfferExternalOrder[] offerExternalOrders) {

        try {

            OfferExternalOrder externalOrder;

            for (OfferExternalOrder offerExternalOrder : offerExternalOrders) {

                externalOrder = offerExternalOrder;

                // An offer is shown only when the order is not already listed and it is either not
                // marked hidden or auto-add is off. In every other case it goes straight into the
                // exchange list. For example, hidden with auto-add on goes to the list, hidden
                // with auto-add off is offered, and an order already listed is added to the list.
                boolean contain = BourseManager.getInstance().ContainsOrderById(externalOrder.OrderId);
                boolean autoAdd = Prefs.getBool("AUTOADD_ON_LIST");

                if ((!externalOrder.HideOffer || !autoAdd) && !contain) {

                    OrdersOfferManager.AddOffer(externalOrder.toOffer());

                } else {

                    BourseManager.getInstance().addOrder(externalOrder.toOffer());
                }
            }

        } catch (Exception e) {
            ToastHelper.ShowError(239, e.getMessage());
        }
    }

    public void resultConfirmExternalOrder(int orderId, String result) {
        try {
            // The server's result text is shown under the order number. The order then leaves the
            // exchange list with true as the second argument.
            MessageBox.show(getString(R.string.OrderWithNumber) + Integer.toString(orderId) + "\r\n" + result, getString(R.string.ConfrinOrderMessage));
            BourseManager.getInstance().removeOrder(orderId, true);
        } catch (Exception e) {
            ToastHelper.ShowError(235, e.getMessage());
        }
    }

    public boolean IsManualDisconnect() {
        return manualDisconnect;
    }

    public void SendMessageForRule(UserRoleType userType) {
        CreateMessageForm form = new CreateMessageForm(this, null, userType);
        form.show();
    }

    public DriverBadge getDriverBadge() {
        return mDriverBadge;
    }

    public void setDriverBadge(DriverBadge driverBadge) {
        mDriverBadge = driverBadge;
    }

    // ---------- все взаимодействие с соответствующими настройками лицензий
    public String getLicence(int driverId) {
        // Ids of 0 or less give "". The new-style key is read first. If it is empty, a value under
        // the old key is copied to the new key and returned, so later calls find it directly. If
        // both are empty, "" is returned.
        if (driverId <= 0) return "";

        String newKey = Application.getLicenseKeyNameNew(driverId);
        String licence = Prefs.getString(newKey);
        if (TextUtils.isEmpty(licence)) {
            String key = Application.getLicenseKeyName(driverId);
            licence = Prefs.getString(key);
            if (!TextUtils.isEmpty(licence)) {
                Prefs.setValue(newKey, licence);
            } else {
                return "";
            }
        }
        return licence;
    }

    public DriverClientInitializationData getDriverData() {
        return mDriverData;
    }

    /**
     * Without a title the generic notification title is used. The message is shown as HTML. Links
     * become clickable only after show, because the message view exists only from then on.
     */
    @Subscribe
    public void informDriverMessage(final ServerInformationEvent event) {

        final String title = TextUtils.isEmpty(event.getTitle()) ? getString(R.string.Notification) : event.getTitle();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog alertDialog = new AlertDialog.Builder(SeDiDriverClient.this).setMessage(Html.fromHtml(event.getMessage())).setTitle(title).setPositiveButton(R.string.Ok, null).create();
                    alertDialog.show();
                    ((TextView) alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The once-only flag is set in the background before a 10 s wait, so events during the wait
     * are also ignored. Afterwards, the server's reason, or a default text when it is empty, is
     * shown, and OK opens the photo screen with the requested photo types as names.
     */
    @Subscribe
    public void needPhotoControl(final PhotocontrolEvent event) {

        // ------- если уже вызывали, то не вызываем второй раз подряд
        if (mPhotoControlUseOnce) return;

        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                mPhotoControlUseOnce = true;
                Thread.sleep(10000);

                AsyncAction.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = event.getMessage();
                        if (TextUtils.isEmpty(message))
                            message = getString(R.string.msg_NeedPassPhotoControl);
                        else
                            message = String.format("Фотоконтроль не пройден. Причина: %s.\nПройти фотоконтроль еще раз?", message);

                        AlertMessage.show(SeDiDriverClient.this, message, getString(R.string.PhotoControl),
                                true, new UserChoiseListener() {

                                    @Override
                                    public void OnOkClick() {
                                        super.OnOkClick();

                                        Intent intent = new Intent(SeDiDriverClient.this, PhotoControlActivity.class);
                                        ArrayList<String> list = new ArrayList<>();
                                        if (event.getNeedPhotos() != null)
                                            for (CarPhotoType needPhoto : event.getNeedPhotos()) {
                                                list.add(needPhoto.name());
                                            }
                                        intent.putExtra("CarPhotoType", list.toArray(new String[list.size()]));
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelClick() {
                                        super.onCancelClick();
                                    }
                                }, R.string.Yes, R.string.No);
                    }
                });

                return null;
            }
        });
    }

    public boolean isChangeRouteEvent() {
        return mChangeRouteEvent;
    }

    public void setChangeRouteEvent(boolean changeRouteEvent) {
        mChangeRouteEvent = changeRouteEvent;
    }

    /**
     * The message holds the distance in metres. If a dialog is already open nothing happens,
     * including the sound. Confirming ends manual waiting when it is on, and otherwise switches
     * the order to Work with a progress dialog.
     */
    @Subscribe
    public void onDriveInWaitingStatus(MoveInWaiting info) {
        String msg = String.format("Вы начали движение и удалились от точки останова на %d м. Отключить ожидание сейчас?", info.getDistance());

        if (dialogMoveInWait != null && dialogMoveInWait.isShowing()) return;

        Ringtone ringtone = RingtoneManager.getRingtone(getBaseContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        ringtone.play();

        dialogMoveInWait = new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(R.string.ChangeStatus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TaximeterService2.getIsManualWaiting()) {
                            TaximeterService2.setManualWaiting(false);
                        } else {
                            SetOrderStatus(ClientStatus.Work, true);
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialogMoveInWait.show();
    }
}
