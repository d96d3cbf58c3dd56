/*
 * Keeps the active order list, current order id and driver status in one static instance, and
 * pushes each list change to an adapter on the main thread. addOrder replaces any entry with the
 * same id, re-sorts, and through checkConfirmation shows the assignment alert once per order id,
 * using the notified records. removeOrder clears those records again. cancelOrderWithFine and the
 * two completion paths call the server, and on success they remove the order: directly, or through
 * reset, which also returns the driver to Free. init must run first, because notifyAdapter and the
 * alert code use the adapter and context it sets.
 */
package sedi.android.orders;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IAction;
import sedi.android.async.IFunc;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.bourse.SortOrderManager;
import sedi.android.consts.ClientStatus;
import sedi.android.media.MediaHelper;
import sedi.android.net.remote_command.ErrorMessageHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.PageType;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.ui.adapters.ActiveOrdersAdapter;
import sedi.android.utils.BourseManager;
import sedi.android.utils.LogUtil;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.NotificationDriver;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.order_payment_activity.CompliteOrderData;

public class OrderManager {

    private static OrderManager ourInstance = new OrderManager();

    /**
     * -1 means no current order; accepting Free in setClientStatus and removing the current order
     * set it back to -1.
     */
    private int mCurrentOrderId = -1;
    private ActiveOrdersAdapter mAdapter;
    /**
     * The adapter built in init reads this same list object, so changes here appear once
     * notifyAdapter runs.
     */
    private QueryList<MobileOrderInfo> mOrders = new QueryList<>();
    private ClientStatus mCurrentStatus = ClientStatus.Free;
    /**
     * Bound to the main looper; UI work is posted through it so the public methods can be called
     * from server callbacks or worker threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    /**
     * Set by tryCompliteCardOrder when the card attempt succeeds, read by compliteCardOrder, and
     * cleared in reset.
     */
    private CompliteOrderData mCompliteOrderData;

    /**
     * Ids whose assignment alert was already raised; removeOrder drops them, clearOrders does not.
     */
    private QueryList<NotifiedOrder> mNotifiedOrders = new QueryList<>();


    public static OrderManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new OrderManager();
        }

        return ourInstance;
    }

    /**
     * Calling this again builds a new adapter over the same list; until it has run, mAdapter and
     * mContext are null.
     */
    public void init(Context context) {
        mContext = context;
        mAdapter = new sedi.android.ui.adapters.ActiveOrdersAdapter(mContext, mOrders);
    }


    /**
     * Добавляем заказ в список заказов
     *
     * @param o заказ
     */
    public void addOrder(MobileOrderInfo o, String msg) {
        // A null order is ignored.
        if (o != null) {
            // From here on, o.copy() is used: it is what goes into the list and what
            // checkConfirmation may change, not o.
            final MobileOrderInfo order = o.copy();

            // Flashes the orders button only when the view manager exists and another page is
            // showing.
            if (MainViewManager.GetInstance() != null && !MainViewManager.GetInstance().isOrdersPage()) {
                MainViewManager.GetInstance().flashOrderButton();
            }

            // Runs before the list update, so the alert can be posted even if the update below
            // then throws.
            checkConfirmation(order, msg);

            try {
                //Получаем уже имеющуюся версию заказа, чтоб удалить
                QueryList<MobileOrderInfo> list = mOrders.Where(new IWhere<MobileOrderInfo>() {
                    @Override
                    public boolean Condition(MobileOrderInfo item) {
                        return item.GetOrderId() == order.GetOrderId();
                    }
                });

                mOrders.removeAll(list);
                BourseManager.getInstance().removeOrder(order.OrderId, false);
                mOrders.add(order);
                // Re-sorted after each insert so the adapter always shows the sorted order.
                SortOrderManager.SortMyActiveOrders(mOrders);

                notifyAdapter();
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
    }

    /**
     * Alerts once per order id. An order asking for notification whose id is already recorded as
     * added has its flag cleared. Otherwise the id is recorded, a message is chosen, and a
     * notification and a dialog are shown. Building the default message needs mContext from init.
     */
    private void checkConfirmation(final MobileOrderInfo order, String msg) {
        if (order.GetNotifyDriverOfOrderAssigned()) {
            QueryList<NotifiedOrder> list = mNotifiedOrders.Where(new IWhere<NotifiedOrder>() {
                @Override
                public boolean Condition(NotifiedOrder item) {
                    return item.getId() == order.OrderId && item.isAdded();
                }
            });

            if (!list.isEmpty()) {
                order.SetNotifyDriverOfOrderAssigned(false);
            } else {
                mNotifiedOrders.add(new NotifiedOrder(order.GetOrderId(), true));

                // With no message from the caller, one is built: the appointed format filled with
                // the order id, or "<OrderWithNumber> 57 <Your>" for order 57 that was not
                // appointed.
                if (TextUtils.isEmpty(msg)) {
                    if (order.OrderAppointed) {
                        msg = String.format(mContext.getString(R.string.OrderAppointedMessageFormat), order.GetOrderId());
                    } else {
                        msg = String.format("%s %d %s", mContext.getString(R.string.OrderWithNumber), order.GetOrderId(), mContext.getString(R.string.Your));
                    }
                }

                final String finalMsg = msg;
                NotificationDriver.GetInstance().orderAssigned(msg);
                // The dialog is posted to the main thread. On OK it stops the appointed sound and
                // sends the read event through AsyncAction, so the server call is made off the UI
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertMessage.show(SeDiDriverClient.Instance, finalMsg, null, false, new UserChoiseListener() {
                            @Override
                            public void OnOkClick() {
                                super.OnOkClick();
                                MediaHelper.GetInstance().stopOrderAppointed();


                                AsyncAction.run(new IFunc<Object>() {
                                    @Override
                                    public Object Func() throws Exception {
                                        OrderManager.this.sendReceiveOrderEvent(order.OrderId);

                                        return null;
                                    }
                                });
                            }
                        }, new int[]{R.string.Ok});
                    }
                });
            }
        }
    }

    /**
     * Удаляем заказ из списка заказов
     *
     * @param orderId id заказа, который удаляем
     */
    public void removeOrder(final int orderId) {
        // Negative ids and an empty list do nothing at all, which also leaves that id's notified
        // records in place.
        if (orderId >= 0 && !mOrders.isEmpty()) {
            try {
                // Dropping the records lets a later add of the same id raise the alert again.
                QueryList<NotifiedOrder> list = mNotifiedOrders.Where(new IWhere<NotifiedOrder>() {
                    @Override
                    public boolean Condition(NotifiedOrder item) {
                        return item.getId() == orderId;
                    }
                });

                if (!list.isEmpty()) {
                    mNotifiedOrders.removeAll(list);
                }


                // Removes only the first match; addOrder keeps ids unique, so that is the only
                // one.
                MobileOrderInfo order = mOrders.FirstOrDefault(new IWhere<MobileOrderInfo>() {
                    @Override
                    public boolean Condition(MobileOrderInfo item) {
                        return item.GetOrderId() == orderId;
                    }
                });

                if (order != null) {
                    // Removing the current order also clears the current id and resets the
                    // taximeter.
                    if (order.GetOrderId() == mCurrentOrderId) {
                        mCurrentOrderId = -1;
                        TaximeterService2.Reset();
                    }

                    mOrders.remove(order);
                    SortOrderManager.SortMyActiveOrders(mOrders);
                    notifyAdapter();
                }
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
    }

    /**
     * Очищаем список заказов
     */
    public void clearOrders() {
        // Leaves the notified ids and the current order id unchanged.
        mOrders.clear();
        notifyAdapter();
    }

    /**
     * Оповещаем адаптер об изменениях в списке заказов
     */
    private void notifyAdapter() {
        // The adapter refresh and the badge update must run on the main thread, hence the post;
        // mAdapter is the one from init.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                MainViewManager.GetInstance().updateButtonBadge();
            }
        });
    }

    /**
     * Ищем заказ по его идентификатору
     */
    public MobileOrderInfo getOrderById(final int id) {
        // Matches on the OrderId field, while getCurrentOrder compares GetOrderId(); callers here
        // check the result for null.
        MobileOrderInfo order = mOrders.FirstOrDefault(new IWhere<MobileOrderInfo>() {
            @Override
            public boolean Condition(MobileOrderInfo item) {
                return (item.OrderId == id);
            }
        });

        return order;
    }

    public MobileOrderInfo getCurrentOrder() {
        // setCurrentOrderId does not check the list, so mCurrentOrderId may name an order that is
        // not here.
        MobileOrderInfo order = mOrders.FirstOrDefault(new IWhere<MobileOrderInfo>() {
            @Override
            public boolean Condition(MobileOrderInfo item) {
                return (item.GetOrderId() == mCurrentOrderId);
            }
        });

        return order;
    }

    public MobileOrderInfo[] getAllOrders() {
        // Returns a new array, so later list changes do not show in it.
        return mOrders.toArray(new MobileOrderInfo[mOrders.size()]);
    }


    /**
     * Устанавливаем статус водителя
     *
     * @param status статус водителя
     */
    public void setClientStatus(final ClientStatus status) {
        try {
            // Unsupported values are ignored, and Free is refused while a current order id above 0
            // is set: with current id 42, setting Free changes nothing. With current id 0 or -1,
            // Free is accepted.
            if (isSupportedStatus(status) && !(mCurrentOrderId > 0 && status == ClientStatus.Free)) {
                mCurrentStatus = status;
                // Free can only get here with no positive current id; the id is still normalised
                // to -1.
                if (mCurrentStatus == ClientStatus.Free) {
                    mCurrentOrderId = -1;
                }

                // Both status buttons are refreshed on the main thread; a failure there shows as
                // error toast 77.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MainViewManager.GetInstance().updateDriverStatusButton();
                            SeDiDriverClient.Instance.UpdateStatusButtonOnAnotherActvt();
                        } catch (final Exception e) {
                            ToastHelper.ShowError(77, e.getMessage());
                        }
                    }
                });
            }
        } catch (final Exception e) {
            ToastHelper.ShowError(78, e.getMessage());
        }
    }

    /**
     * Проверяем поддерживается ли выбранное значение статуса водителя
     *
     * @param status статус водителя
     */
    private boolean isSupportedStatus(ClientStatus status) {
        // Whitelist of nine statuses; any other value, and null, returns false.
        return status == ClientStatus.Alarm ||
                status == ClientStatus.Break ||
                status == ClientStatus.Busy ||
                status == ClientStatus.Work ||
                status == ClientStatus.InWay ||
                status == ClientStatus.DriverWaitCustomer ||
                status == ClientStatus.NearCustomer ||
                status == ClientStatus.WaitNextOrder ||
                status == ClientStatus.Free;
    }

    /**
     * Отменяем заказ с начислением штрафа
     *
     * @param orderId идентификатор заказа
     */
    public void cancelOrderWithFine(final int orderId) {
        // Shows a progress dialog and asks the server for the fine range. It then asks the driver
        // to confirm the refusal; on Yes it refuses the order on the server and, when the server
        // returns true, removes the order on the main thread.
        try {
            ProgressDialogHelper.Show("Расчет штрафа за отказ...");

            ServerProxy.GetInstance().GetFineSumRangeForRefusalOfOrder(orderId, new IRemoteCallback<String>() {
                @Override
                public void Callback(Exception ex, String result) throws Exception {
                    ProgressDialogHelper.Hide();

                    if (ex != null) {
                        MessageBox.show(ex.getMessage(), null);
                    } else {
                        String msg;

                        // An empty result means no fine, so the plain question gets only the order
                        // id. The penalty text gets order id, fine range and order id again, in
                        // that order.
                        if (TextUtils.isEmpty(result)) {
                            msg = String.format(AppContext.getInstance().getString(R.string.msg_RefuseOrderQuestion), orderId);
                        } else {
                            msg = String.format(AppContext.getInstance().getString(R.string.msg_RefuseOrderWithPenaltyQuery), orderId, result, orderId);
                        }

                        MessageBox.show(msg, null, new UserChoiseListener() {
                            @Override
                            public void OnOkClick() {
                                super.OnOkClick();
                                try {
                                    ServerProxy.GetInstance().RefuseDriverOrder(orderId, new IRemoteCallback<Boolean>() {
                                        @Override
                                        public void Callback(Exception ex, Boolean result) throws Exception {
                                            if (ex != null) {
                                                MessageBox.show(ex.getMessage(), null);
                                            } else {
                                                if (result) {
                                                    // Posted so the list and adapter change happen on
                                                    // the main thread, not in the server callback.
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            removeOrder(orderId);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtil.log(e);
                                }
                            }
                        }, true, new int[]{R.string.Yes, R.string.No});
                    }
                }
            });
        } catch (Exception e) {
            ToastHelper.showError(366, e);
        }
    }

    public void setCurrentOrderId(int currentOrderId) {
        this.mCurrentOrderId = currentOrderId;
    }

    public int getCurrentOrderId() {
        return mCurrentOrderId;
    }

    public ClientStatus getCurrentStatus() {
        return mCurrentStatus;
    }

    public ActiveOrdersAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Отправка события прочтения получения заказа
     */
    public void sendReceiveOrderEvent(int orderId) {
        // If the order is in the list, this switches to the orders page, clears its notify flag
        // and refreshes the list. The read event is sent to the server even when the id is not in
        // the list, and errors show as toasts 242 and 243.
        try {
            MobileOrderInfo orderInfo = getOrderById(orderId);
            if (orderInfo != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainViewManager.GetInstance().ShowPage(PageType.OrdersPage);
                    }
                });

                orderInfo.SetNotifyDriverOfOrderAssigned(false);

                notifyAdapter();
            }

            ServerProxy.GetInstance().SendReadReceiveOrder(orderId, new IRemoteCallback() {
                @Override
                public void Callback(Exception ex, Object result) throws Exception {
                    if (ex != null) {
                        ToastHelper.showError(242, ex);
                    }
                }
            });
        } catch (Exception e) {
            ToastHelper.showError(243, e);
        }
    }

    public void compliteOrder(Context context, CompliteOrderData data, IAction action) {
        // The progress dialog opened here is hidden in whichever server callback runs next.
        ProgressDialogHelper.Show(context.getString(R.string.FinishedOrder));

        if (data.isUseCard()) {
            tryCompliteCardOrder(context, data, action);
        } else {
            compliteStandartOrder(context, data, action);
        }
    }

    /**
     * On true, runs the caller's action and then reset. On false or error, only a message is shown
     * and the order stays in the list.
     */
    private void compliteStandartOrder(final Context context, final CompliteOrderData data, final IAction action) {
        ServerProxy.GetInstance().CompleteOrder(data.getOrderId(), data.getCost(), data.getChangeCost(), data.getTaximeterDetail(), new IRemoteCallback<Boolean>() {
            @Override
            public void Callback(Exception ex, Boolean result) throws Exception {
                ProgressDialogHelper.Hide();

                if (ex != null) {
                    ErrorMessageHelper.ShowMessage(ex);
                } else {
                    if (!result) {
                        MessageBox.show(context.getString(R.string.FineshedOrderError), R.string.Error);
                    } else {
                        if (action != null) {
                            action.Action(null);
                        }

                        reset(data.getOrderId());
                    }
                }
            }
        });
    }

    /**
     * A true result means payment is waiting for confirmation: the data is kept for
     * compliteCardOrder and the order is not removed yet, and the caller's action runs only when
     * OK is tapped. On false nothing is shown, apart from hiding the progress dialog.
     */
    private void tryCompliteCardOrder(final Context context, final CompliteOrderData data, final IAction action) {
        ServerProxy.GetInstance().TryCompleteOrderWithCard(data.getOrderId(), data.getCost(), new IRemoteCallback<Boolean>() {
            @Override
            public void Callback(Exception ex, Boolean result) throws Exception {
                ProgressDialogHelper.Hide();

                if (ex != null) {
                    ToastHelper.showLong(ex.getMessage());
                } else {
                    if (result) {
                        mCompliteOrderData = data;

                        AlertMessage.show(context, context.getString(R.string.msg_PaymentConfirmationWaitingMessage), null, false, new UserChoiseListener() {
                            @Override
                            public void OnOkClick() {
                                super.OnOkClick();
                                if (action != null) {
                                    action.Action(null);
                                }
                            }
                        }, new int[]{R.string.Ok});

                        SeDiDriverClient.Instance.setChangeRouteEvent(false);
                    }
                }
            }
        });
    }

    /**
     * Finishes the pending card payment with the data kept by tryCompliteCardOrder. With none
     * kept, it only shows a message and the progress dialog is left as is.
     */
    public void compliteCardOrder(final Context c) {
        if (mCompliteOrderData == null) {
            AlertMessage.show(c, "Нет данных для завершения платежа");
        } else {
            ServerProxy.GetInstance().CompleteOrderWithCard(mCompliteOrderData.getOrderId(), mCompliteOrderData.getCost(), mCompliteOrderData.getChangeCost(), new IRemoteCallback<Boolean>() {
                @Override
                public void Callback(Exception ex, Boolean result) throws Exception {
                    ProgressDialogHelper.Hide();

                    if (ex != null) {
                        ErrorMessageHelper.ShowMessage(ex);
                    } else {
                        if (!result) {
                            MessageBox.show(c.getString(R.string.FineshedOrderError), R.string.Error);
                        } else {
                            // reset clears mCompliteOrderData after the removal.
                            reset(mCompliteOrderData.getOrderId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Removes the order, sets the driver state to Free with order id -1, resets the taximeter,
     * refreshes the orders, clears the route-change flag and drops the kept card data. The
     * taximeter is reset even when removeOrder already did so.
     */
    private void reset(int orderId) {
        removeOrder(orderId);

        SeDiDriverClient.Instance.SetDriverState(-1, ClientStatus.Free);
        TaximeterService2.Reset();
        SeDiDriverClient.Instance.updateOrders(false);
        SeDiDriverClient.Instance.setChangeRouteEvent(false);

        mCompliteOrderData = null;
    }
}
