/*
 * Drives the app's sound and status-bar alerts for messages, auctions, rush and preliminary
 * orders, assigned orders and auction offer results. One shared instance is used, and init must
 * run first: removeNotification relies on the stored manager, while minimaiseApp and the
 * duplicate-offer branch rely on the stored context. Each event method first calls soundNotify,
 * which filters by preferences, an active order and an ongoing call before picking a voice or tone
 * clip. Then, only while AppContext.PAUSE_NOW is set, it posts a status-bar notification through
 * callNotification. All notifications share one id, so a new one replaces the previous and
 * removeNotification clears it.
 */
package sedi.driverclient;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.consts.DriverNotificationType;
import sedi.android.media.MediaHelper;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;
import sedi.android.ui.PageType;
import sedi.android.ui.ToastHelper;
import sedi.configuration.Prefs;

public class NotificationDriver {

    /**
     * Eagerly created single instance; the private constructor forces all callers through
     * GetInstance.
     */
    private static final NotificationDriver m_instance = new NotificationDriver();
    private Context mContext;

    /**
     * Page tied to the most recent notified event; each posting event method overwrites it before
     * calling callNotification.
     */
    private PageType currentPage = PageType.OrdersPage;

    private NotificationDriver() {
    }

    public static NotificationDriver GetInstance() {
        return m_instance;
    }

    /**
     * Set by init and replaced on every callNotification with the manager for the context passed
     * there.
     */
    private NotificationManagerCompat mNotifyMgr;

    public void init(NotificationManagerCompat manager, Context context) {
        this.mNotifyMgr = manager;
        this.mContext = context;
    }

    /**
     * Work is posted to the main thread so that callers on background threads can raise
     * notifications. Tapping the notification opens the class of the given context. Any exception
     * while building or posting is shown as an error toast with code 168 instead of reaching the
     * caller.
     */
    private void callNotification(final String titleNotification, final String massageNotification, final int icon, final Context context) {
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mNotifyMgr = NotificationManagerCompat.from(context);

                    Intent notificationIntent = new Intent(context, context.getClass());

                    // уникальный action, чтобы каждый раз получать новый PendingIntent
                    int requestCode = ("requestCode" + System.currentTimeMillis()).hashCode();
                    // PendingIntent matching ignores extras but compares the action, so a
                    // time-derived action keeps FLAG_UPDATE_CURRENT from reusing and overwriting
                    // an earlier notification's intent.
                    notificationIntent.setAction(String.valueOf(requestCode));

                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // Message text may carry "|" separators, which are shown as spaces, so "Street
                    // 5|10 min" displays as "Street 5 10 min". The large icon is decoded from the
                    // same resource as the small one.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setContentIntent(contentIntent)
                            .setSmallIcon(icon)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(titleNotification)
                            .setContentText(massageNotification.replace("|", " "));

                    Notification notification = mBuilder.build();

                    // оповещение о текущем событии, не убирается пользователем
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;

                    // Fixed id 1 makes a later event replace the current notification instead of
                    // stacking, and removeNotification cancels by the same id.
                    mNotifyMgr.notify(1, notification);
                } catch (Exception e) {
                    ToastHelper.showError(168, e);
                }
            }
        });

    }

    public void messageNotification(String massageNotification) {
        soundNotify(DriverNotificationType.Message);

        // The sound plays whether or not the app is paused; the status-bar entry is added only
        // while it is.
        if (AppContext.PAUSE_NOW) {
            String titleNotification = AppContext.getInstance().getString(R.string.PersonalMessage);
            int icon = R.drawable.newmessage;
            currentPage = PageType.ContactPage;
            callNotification(titleNotification, massageNotification, icon, SeDiDriverClient.Instance);
        }
    }

    public void auctionNotification(String massageNotification) {
        soundNotify(DriverNotificationType.Auction);
        if (AppContext.PAUSE_NOW) {
            String titleNotification = AppContext.getInstance().getString(R.string.NewAuction);
            int icon = R.drawable.ic_auction;
            currentPage = PageType.BoursePage;
            callNotification(titleNotification, massageNotification, icon, SeDiDriverClient.Instance);
        }
    }

    /**
     * Routes an order event: preliminary orders go to preliminaryOrderNotification with both
     * flags, and other orders go to rushOrderNotification, which ignores isToday.
     */
    public void notification(String massageNotification, boolean isPreliminaty, boolean isToday, boolean isDriverGroup) {
        if (isPreliminaty) {
            preliminaryOrderNotification(massageNotification, isToday, isDriverGroup);
        } else {
            rushOrderNotification(massageNotification, isDriverGroup);
        }
    }

    public void rushOrderNotification(String massageNotification, boolean isDriverGroup) {
        // Group orders pick a different sound type; the notification title, icon and page are the
        // same either way.
        if (isDriverGroup)
            soundNotify(DriverNotificationType.RushOrderGroup);
        else
            soundNotify(DriverNotificationType.RushOrder);
        if (AppContext.PAUSE_NOW) {
            String titleNotification = AppContext.getInstance().getString(R.string.NewBourseOrder);
            int icon = R.drawable.ic_cadis;
            currentPage = PageType.BoursePage;
            callNotification(titleNotification, massageNotification, icon, SeDiDriverClient.Instance);
        }
    }

    public void preliminaryOrderNotification(String massageNotification, boolean isToday, boolean isDriverGroup) {
        // The two flags select one of four sound types; for example, isToday=false with
        // isDriverGroup=true gives PreliminaryAnotherDayGroup.
        if (isToday) {
            if (isDriverGroup)
                soundNotify(DriverNotificationType.PreliminaryTodayGroup);
            else
                soundNotify(DriverNotificationType.PreliminaryToday);
        } else {
            if (isDriverGroup)
                soundNotify(DriverNotificationType.PreliminaryAnotherDayGroup);
            else
                soundNotify(DriverNotificationType.PreliminaryAnotherDay);
        }
        if (AppContext.PAUSE_NOW) {
            String titleNotification = AppContext.getInstance().getString(R.string.PreliminaryOrder);
            int icon = R.drawable.dispatcherwork;
            currentPage = PageType.BoursePage;
            callNotification(titleNotification, massageNotification, icon, SeDiDriverClient.Instance);
        }
    }

    public void orderAssigned(String massageNotification) {
        soundNotify(DriverNotificationType.Assigned);

        if (AppContext.PAUSE_NOW) {
            String titleNotification = AppContext.getInstance().getString(R.string.YouTakeAppointedOrder);
            int icon = R.drawable.dispatcherwork;
            currentPage = PageType.OrdersPage;
            callNotification(titleNotification, massageNotification, icon, SeDiDriverClient.Instance);
        }
    }

    /**
     * Reacts to the server's answer to an auction offer with a toast. Only the best-offer result
     * can also play a sound, and only when both SOUND and AUCTION_NOTIFICATION are on. Other
     * result values produce no output.
     */
    public void notifyAuctionResult(AuctionOfferResult result) {
        Boolean isSound = Prefs.getBool("SOUND");
        Boolean isAuction = Prefs.getBool("AUCTION_NOTIFICATION");

        if (result == AuctionOfferResult.AcceptedAsTheBest) {
            ToastHelper.show(R.string.OfferBest);
            if (isSound && isAuction)
                MediaHelper.GetInstance().playMedia(R.raw.bestprice, false);
        } else if (result == AuctionOfferResult.Accepted) {
            ToastHelper.show(R.string.OfferMaked);
        } else if (result == AuctionOfferResult.DuplicateOffer) {
            // Reads mContext, so init or SetContext must have run before this result arrives.
            ToastHelper.showLong(mContext.getString(R.string.YouRateIsBest));
        }
    }

    /**
     * Posts the app-name notification with no sound and no PAUSE_NOW check, using the stored
     * context rather than the client instance.
     */
    public void minimaiseApp(String massageNotification) {
        String titleNotification = AppContext.getInstance().getString(R.string.app_name);
        int icon = R.drawable.ic_icon;
        currentPage = PageType.OrdersPage;
        callNotification(titleNotification, massageNotification, icon, mContext);
    }

    /**
     * Cancels the single id-1 notification; it needs mNotifyMgr, so init or an earlier
     * notification must have set it.
     */
    public void removeNotification() {
        mNotifyMgr.cancel(1);
    }

    private void soundNotify(DriverNotificationType type) {
        MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
        boolean withOrderPlay = false;
        // при активном заказе звук отключается (кроме назначенного заказа), если так задано в настройках
        if (order != null && order.GetOrderId() > 0 && Prefs.getBool("PROPERTY_MIN_SOUND_NOTIFY_WITH_ORDER")) {
            if (!type.equals(DriverNotificationType.Assigned)){
                withOrderPlay = true;
            }
        }

        // Three gates apply to every type: the master SOUND preference, no call in progress, and
        // the active-order rule above. isSoundNotify then chooses the voice clip over the plain
        // tone.
        if (Prefs.getBool("SOUND") && !SeDiDriverClient.Instance.GetIsCallNow() && !withOrderPlay) {
            boolean isSoundNotify = Prefs.getBool("SOUND_NOTIFYCATION");
            try {
                // Chat messages depend on CHAT_SOUND, assigned orders on APPOINTED_ORDER_SOUND,
                // and every other type on ALL_ORDER_SOUND. Group order types share one group tone,
                // while non-group orders and auctions share another.
                switch (type) {
                    case Message:
                        if (Prefs.getBool("CHAT_SOUND")) {
                            if (isSoundNotify)
                                MediaHelper.GetInstance().playMedia(R.raw.voice_message, false);
                            else
                                MediaHelper.GetInstance().playMedia(R.raw.sound_message, false);
                        }
                        break;
                    case RushOrder:
                        if (Prefs.getBool("ALL_ORDER_SOUND")) {
                            if (isSoundNotify)
                                MediaHelper.GetInstance().playMedia(R.raw.voice_new_rush_order, false);
                            else
                                MediaHelper.GetInstance().playMedia(R.raw.sound_newauction, false);
                        }
                        break;
                    case RushOrderGroup:
                        if (Prefs.getBool("ALL_ORDER_SOUND") ) {
                            if (isSoundNotify)
                                MediaHelper.GetInstance().playMedia(R.raw.voice_new_rush_order_group, false);
                            else
                                MediaHelper.GetInstance().playMedia(R.raw.sound_drivergroup_order, false);
                        }
                        break;
                    case PreliminaryToday:
                        if (Prefs.getBool("ALL_ORDER_SOUND")) {
                            if (isSoundNotify)
                                MediaHelper.GetInstance().playMedia(R.raw.voice_prelim_today, false);
                            else
                                MediaHelper.GetInstance().playMedia(R.raw.sound_newauction, false);
                        }
                        break;
                    case PreliminaryTodayGroup:
                        if (Prefs.getBool("ALL_ORDER_SOUND")) {
                            if (isSoundNotify)
                                MediaHelper.GetInstance().playMedia(R.raw.voice_prelim_today_group, false);
                            else
                                MediaHelper.GetInstance().playMedia(R.raw.sound_drivergroup_order, false);
                        }
                        break;
                    case PreliminaryAnotherDay:
                        if (Prefs.getBool("ALL_ORDER_SOUND") ) {
                            if (isSoundNotify)
                                MediaHelper.GetInstance().playMedia(R.raw.voice_prelim_anoter_day, false);
                            else
                                MediaHelper.GetInstance().playMedia(R.raw.sound_newauction, false);
                        }
                        break;
                    case PreliminaryAnotherDayGroup:
                        if (Prefs.getBool("ALL_ORDER_SOUND") ) {
                            if (isSoundNotify)
                                MediaHelper.GetInstance().playMedia(R.raw.voice_prelim_anoter_day_group, false);
                            else
                                MediaHelper.GetInstance().playMedia(R.raw.sound_drivergroup_order, false);
                        }
                        break;
                    case Auction:
                        if (Prefs.getBool("ALL_ORDER_SOUND")) {
                            if (isSoundNotify)
                                MediaHelper.GetInstance().playMedia(R.raw.voice_newauction, false);
                            else
                                MediaHelper.GetInstance().playMedia(R.raw.sound_newauction, false);
                        }
                        break;
                    // Assigned orders go through playOrderAppointed instead of playMedia; the tone
                    // variant passes true where the voice passes false.
                    case Assigned:
                        if (Prefs.getBool("APPOINTED_ORDER_SOUND") ) {
                            if (isSoundNotify)
                                MediaHelper.GetInstance().playOrderAppointed(R.raw.voice_appointed, false);
                            else
                                MediaHelper.GetInstance().playOrderAppointed(R.raw.sound_sirena, true);
                        }
                        break;
                }
            } catch (Exception ex) {
                // Playback failures are caught and shown as an error toast with code 169, so the
                // calling event method still goes on to post its notification.
                ToastHelper.showError(169, ex);
            }
        }
    }

    /**
     * Replaces the context used by minimaiseApp, the PendingIntent and the duplicate-offer toast.
     */
    public void SetContext(Context ctx) {
        this.mContext = ctx;
    }

}
