/*
 * Keeps the app-wide list of exchange orders and auctions that backs the bourse list adapter,
 * reached through a single eagerly created instance. Incoming OfferOrder and MobileAuction objects
 * are converted to BourseOrderInfo and funnelled into addOrder, which replaces matching entries,
 * flags unread orders, re-sorts, saves in the background and refreshes the map screen. Every
 * change to the list is posted to the UI thread through notifyAdapter, and mSyncObject guards the
 * list both on the calling thread and inside those posted tasks. initialize must run first,
 * because notifyAdapter drops tasks while the adapter is null, so nothing gets added before it.
 */
package sedi.android.utils;

import android.content.Context;
import android.widget.RelativeLayout;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.bourse.BourseOrderInfo;
import sedi.android.bourse.BourseOrderType;
import sedi.android.bourse.SortOrderManager;
import sedi.android.media.MediaHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.save_data_helpers.MobileOrderSaveHelper;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.PageType;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.BourseOrdersAdapter;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.ISelect;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.NotificationDriver;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.osm_map_screen_activity.AllOfferPointActivity;

public class BourseManager{
    /**
     * The adapter is built on this same list object, so it is only changed inside UI-thread tasks
     * followed by notifyDataSetChanged.
     */
    private QueryList<BourseOrderInfo> m_bourseOrders = new QueryList<BourseOrderInfo>();
    private BourseOrdersAdapter m_adapter;
    private Context mContext;

    /**
     * Set when an order arrives while the bourse page is not shown; cleared only by
     * SetReadOrderFlag.
     */
    private boolean m_hasNonReadOrder =false;
    private final Object mSyncObject = new Object();
    private static BourseManager bourseManager = new BourseManager();
    public static BourseManager getInstance()
    {
        return bourseManager;
    }

    /**
     * Must be called before any order is added; until then m_adapter is null and notifyAdapter
     * discards every list change.
     */
    public void initialize(Context context) {
        mContext = context;
        m_adapter = new BourseOrdersAdapter(context, m_bourseOrders);
    }

    /**
     * Merges one entry into the list: a new one is inserted at the top, while a matching one is
     * replaced in place and inherits its visibility, fixed-cost and staked-green flags.
     */
    public void addOrder(final BourseOrderInfo order)
    {
        synchronized (mSyncObject) {
            try {
                if (order == null)
                    return;
                final BourseOrderInfo orderInfo = m_bourseOrders.FirstOrDefault(new IWhere<BourseOrderInfo>() {
                    @Override
                    public boolean Condition(BourseOrderInfo item) {
                        // A match needs equal auction id, order id and external flag, so the same
                        // order id from the external system is a different entry.
                        return order.GetAuctionID() == item.GetAuctionID() && item.GetOrderId() == order.GetOrderId() && order.IsExternalOrder() == item.IsExternalOrder();
                    }
                });

                if (orderInfo == null) {
                    // Clears stale entries first: any internal entry with this order id, plus the
                    // first entry with this auction id and external type.
                    removeOrder(order.GetOrderId(), false);
                    removeAuction(order.GetAuctionID(), order.GetExternalOrderType());

                    notifyAdapter(new Runnable() {
                        public void run() {
                            synchronized (mSyncObject) {
                                try {
                                    m_bourseOrders.add(0, order);
                                    m_adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    LogUtil.log(2, e.getMessage());
                                }
                            }
                        }
                    });
                } else {
                    order.VisibleOnBourseList = orderInfo.VisibleOnBourseList;
                    // Once fixed cost was taken it stays taken, and a GeneralOrder always gets it.
                    order.SetTakeFixedCost(orderInfo.GetTakeFixedCost() || order.GetBourseOrderType() == BourseOrderType.GeneralOrder);
                    order.SetStakedGreenOrder(orderInfo.IsStakedGreenOrder());
                    notifyAdapter(new Runnable() {
                        public void run() {
                            synchronized (mSyncObject) {
                                try {
                                    // indexOf gives -1 if the entry was removed in the meantime.
                                    // The order is then added first, as a new order is.
                                    int index = m_bourseOrders.indexOf(orderInfo);
                                    if (index >= 0)
                                        m_bourseOrders.set(index, order);
                                    else
                                        m_bourseOrders.add(0, order);
                                    m_adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    LogUtil.log(2, e.getMessage());
                                }
                            }
                        }
                    });
                }



                if (MainViewManager.GetInstance() != null) {
                    // Only the first unread order while another page is shown starts the flashing,
                    // so repeated orders don't restart it.
                    if (!MainViewManager.GetInstance().isBoursePage() && !m_hasNonReadOrder) {
                        m_hasNonReadOrder = true;
                        hasNewOrder();
                    }
                }

                sortBourseOrder();

                // The save is started without waiting for the posted insert, so it can run before
                // the UI thread has changed the list.
                saveOrdersInFile();
                try {
                    if(AllOfferPointActivity.Instance != null)
                        AllOfferPointActivity.Instance.updateBoursePoint();
                } catch (Exception ex) {
                    ToastHelper.showError(132, ex);
                }
            } catch (Exception ex) {
                ToastHelper.showError(133, ex);
            }
        }
    }

    /**
     * Converts a server offer and adds it, raising a driver notification only for an order not yet
     * listed that has an OrderTime and has not been notified before.
     */
    public void addOrder(OfferOrder offerOrder) {
        try {
            BourseOrderInfo order = offerOrder.toBourserOrder();
            if (!ContainsOrderById(offerOrder.OrderId) && offerOrder.OrderTime != null && !offerOrder.WasNotise){
                boolean isPrelimOrder = offerOrder.Type == OrderType.Preliminary;
                // Checks whether the date text found under key 4 of the offer message is today.
                boolean isPrelimDay = DateHelper.isToday(Utils.GetTextByKey(offerOrder.OfferOrderMessage, 4));
                NotificationDriver.GetInstance().notification(offerOrder.OfferOrderMessage, isPrelimOrder, isPrelimDay, offerOrder.IsDriverGroupOrder);
            }
            addOrder(order);

            String value = Prefs.getString("AUTO_MOVE_BOURSE_PAGE");
            // Boolean.valueOf gives true only for "true" in any letter case; null or other text
            // gives false.
            Boolean autoMove = Boolean.valueOf(value);
            if (autoMove)
                MainViewManager.GetInstance().ShowPage(PageType.BoursePage);
        }catch(Exception ex){
            ToastHelper.ShowError(177, ex.getMessage());
        }
    }

    /**
     * Removes every entry with this order id and external flag; ids below 1 are ignored.
     */
    public void removeOrder(final int orderId, final boolean isExternalOrder) {
        if (orderId < 1)
            return;
        synchronized (mSyncObject) {

            try {
                // Internal orders are also dropped from the pending offers kept by
                // OrdersOfferManager.
                if (!isExternalOrder)
                    OrdersOfferManager.Remove(orderId);
                // The matches are gathered now and removed later on the UI thread by reference, so
                // entries added meanwhile are not touched.
                final QueryList<BourseOrderInfo> orders = m_bourseOrders.Where(new IWhere<BourseOrderInfo>() {
                    @Override
                    public boolean Condition(BourseOrderInfo item) {
                        return item.GetOrderId() == orderId && item.IsExternalOrder() == isExternalOrder;
                    }
                });

                int count = orders.size();
                if (count > 0) {
                    notifyAdapter(new Runnable() {
                        public void run() {
                            synchronized (mSyncObject) {
                                m_bourseOrders.removeAll(orders);
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    saveOrdersInFile();
                    try {
                        if(AllOfferPointActivity.Instance != null)
                            AllOfferPointActivity.Instance.updateBoursePoint();

                    } catch (Exception ex) {
                        ToastHelper.showError(137, ex);
                    }
                }
            } catch (Exception ex) {
                ToastHelper.showError(138, ex);
            }
        }
    }

    public void removeAuction(final int auctionId, final String externalSystem) {
        if (auctionId < 1)
            return;
        synchronized (mSyncObject) {

            try {
                final BourseOrderInfo bourseOrderInfo = m_bourseOrders.FirstOrDefault(new IWhere<BourseOrderInfo>() {
                    @Override
                    public boolean Condition(BourseOrderInfo item) {
                        // A null externalSystem never matches, and only the first matching entry
                        // is removed.
                        return item.GetAuctionID() == auctionId && externalSystem != null && item.GetExternalOrderType().equals(externalSystem);
                    }
                });

                if (bourseOrderInfo != null) {
                    notifyAdapter(new Runnable() {
                        public void run() {
                            synchronized (mSyncObject) {
                                m_bourseOrders.remove(bourseOrderInfo);
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    saveOrdersInFile();
                    if(AllOfferPointActivity.Instance != null)
                        AllOfferPointActivity.Instance.updateBoursePoint();
                }
            } catch (Exception ex) {
                ToastHelper.showError(136, ex);
            }
        }
    }

    public BourseOrderInfo getOrderById(final int orderId)
    {
        synchronized (mSyncObject) {

            return m_bourseOrders.FirstOrDefault(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(BourseOrderInfo item) {
                    return item.GetOrderId() == orderId;
                }
            });
        }
    }

    /**
     * Matches on auction id, despite the parameter name.
     */
    public BourseOrderInfo getAuctionById(final int orderId)
    {
        synchronized (mSyncObject) {

            return m_bourseOrders.FirstOrDefault(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(BourseOrderInfo item) {
                    return item.GetAuctionID() == orderId;
                }
            });
        }
    }

    private boolean containsAuctionById(final int auctionId) {
        synchronized (mSyncObject) {
            return m_bourseOrders.Contains(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(BourseOrderInfo item) {
                    return item.GetAuctionID() == auctionId;
                }
            });
        }
    }

    public boolean ContainsOrderById(final int orderId) {
        synchronized (mSyncObject) {

            return m_bourseOrders.Contains(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(BourseOrderInfo item) {
                    return item.GetOrderId() == orderId;
                }
            });
        }
    }

    /**
     * Removes internal BourseOrder and GeneralOrder entries, leaving external ones; the lock is
     * re-entered inside removeOrder, which Java allows.
     */
    public void RemoveAllOrders() {
        synchronized (mSyncObject) {
            final QueryList<BourseOrderInfo> bourseOrderInfo = m_bourseOrders.Where(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(BourseOrderInfo item) {
                    return ((item.GetBourseOrderType() == BourseOrderType.BourseOrder
                            || item.GetBourseOrderType() == BourseOrderType.GeneralOrder) && item.IsExternalOrder() == false);
                }
            });

            for (BourseOrderInfo order : bourseOrderInfo) {
                removeOrder(order.GetOrderId(), false);
            }
        }
    }

    public void RemoveAllExternalOrders() {
        synchronized (mSyncObject) {
            final QueryList<BourseOrderInfo> bourseOrderInfo = m_bourseOrders.Where(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(BourseOrderInfo item) {
                    return item.IsExternalOrder();
                }
            });
            for (BourseOrderInfo order : bourseOrderInfo) {
                removeOrder(order.GetOrderId(), true);
            }
        }
    }

    /**
     * Removes internal bourse and general orders whose id is not in orderIds. Example: internal
     * ids 5, 7 and 9 with orderIds [7] remove 5 and 9; external entries and other types stay.
     */
    public void RemoveAllExceptOrderIds(int[] orderIds) {
        final QueryList<Integer> ids = new QueryList<Integer>();
        for (int i : orderIds) {
            ids.add(i);
        }

        synchronized (mSyncObject) {
            final QueryList<BourseOrderInfo> bourseOrderInfo = m_bourseOrders.Where(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(final BourseOrderInfo orderInfo) {
                    return (orderInfo.GetBourseOrderType() == BourseOrderType.BourseOrder
                            || orderInfo.GetBourseOrderType() == BourseOrderType.GeneralOrder) && orderInfo.IsExternalOrder() == false && !ids.Contains(new IWhere<Integer>() {
                        @Override
                        public boolean Condition(Integer id) {
                            // The Integer is unboxed, so the comparison is by value.
                            return orderInfo.GetOrderId() == id;
                        }
                    });
                }
            });

            for (BourseOrderInfo order : bourseOrderInfo) {
                removeOrder(order.GetOrderId(), false);
            }
        }
    }


    /**
     * Same as RemoveAllExceptOrderIds but only for external entries, whatever their type.
     */
    public void RemoveAllExternalOrdersExceptOrderIds(int[] orderIds) {
        final QueryList<Integer> ids = new QueryList<Integer>();
        for (int i : orderIds) {
            ids.add(i);
        }
        synchronized (mSyncObject) {
            final QueryList<BourseOrderInfo> bourseOrderInfo = m_bourseOrders.Where(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(final BourseOrderInfo orderInfo) {
                    return (orderInfo.IsExternalOrder()) && !ids.Contains(new IWhere<Integer>() {
                        @Override
                        public boolean Condition(Integer id) {
                            return orderInfo.GetOrderId() == id;
                        }
                    });
                }

            });

            for (BourseOrderInfo order : bourseOrderInfo) {
                removeOrder(order.GetOrderId(), true);
            }
        }
    }

    /**
     * An exception on one id stops the loop, so the remaining ids are not processed.
     */
    public void removeExternalOrders(int[] deletedIds)
    {
        try {
            for (int x : deletedIds) {
                OrdersOfferManager.Remove(x);
                removeOrder(x, true);
            }
        }
        catch(Exception ex){
            ToastHelper.ShowError(182,ex.getMessage());
        }
    }

    /**
     * Posts a list change to the UI thread. runOnUiThread runs the task at once only on the UI
     * thread, so elsewhere the badge is updated before the list change is applied.
     */
    public void notifyAdapter(Runnable task) {
        if (m_adapter != null) {
            try {
                SeDiDriverClient.Instance.runOnUiThread(task);
                MainViewManager.GetInstance().updateButtonBadge();
            } catch (Exception e) {
                ToastHelper.showError(134, e);
            }
        }
    }

    /**
     * Sorted by order id descending, independent of the list's own sort order.
     */
    public BourseOrderInfo[] GetAllOrders() {
        synchronized (mSyncObject) {
            return m_bourseOrders.OrderByDescending(new IOrderBy<BourseOrderInfo>() {
                @Override
                public Comparable OrderBy(BourseOrderInfo item) {
                    return item.GetOrderId();
                }
            }).toArray(new BourseOrderInfo[m_bourseOrders.size()]);
        }
    }

    /**
     * Returns only entries whose visibility flag equals isVisible, newest order id first.
     */
    public BourseOrderInfo[] GetAllOrders(final boolean isVisible) {
        synchronized (mSyncObject) {
            QueryList<BourseOrderInfo> orders = m_bourseOrders.Where(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(BourseOrderInfo item) {
                    return item.VisibleOnBourseList == isVisible;
                }
            });

            orders = orders.OrderByDescending(new IOrderBy<BourseOrderInfo>() {
                @Override
                public Comparable OrderBy(BourseOrderInfo item) {
                    return item.GetOrderId();
                }
            });

            return orders.toArray(new BourseOrderInfo[orders.size()]);
        }
    }

    /**
     * Runs the save off the calling thread; MobileOrderSaveHelper.Save reads the current state
     * itself.
     */
    private void saveOrdersInFile() {
        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                MobileOrderSaveHelper.Save();
                return null;
            }
        });
    }

    /**
     * Flashes the bourse button only while the unread flag is set and the button exists in the
     * current layout.
     */
    public void hasNewOrder() {
        if (m_hasNonReadOrder) {
            RelativeLayout button = (RelativeLayout) SeDiDriverClient.Instance.findViewById(R.id.rlBourseButton);
            if (button != null)
                ThemeSelector.GetInstance().FlashingButton(button);
        }
    }

    public void SetReadOrderFlag() {
        m_hasNonReadOrder = false;
    }

    /**
     * Applies to the first entry whose order id or auction id equals itemId; the flag is changed
     * inside the UI-thread task, not at once.
     */
    public void setVisibilityOrderById(final int itemId, final boolean isVisible) {
        synchronized (mSyncObject) {
            final BourseOrderInfo orderInfo = m_bourseOrders.FirstOrDefault(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(BourseOrderInfo item) {
                    return item.GetOrderId() == itemId || item.GetAuctionID() == itemId;
                }
            });

            if (orderInfo == null)
                return;

            notifyAdapter(new Runnable() {
                @Override
                public void run() {
                    orderInfo.VisibleOnBourseList = isVisible;
                    m_adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Calls setVisibilityOrderById per entry, and that lookup also matches on auction id, so each
     * call changes the first entry it finds.
     */
    public void setVisibilityAllOrder(boolean isVisible) {
        synchronized (mSyncObject) {
            if (m_bourseOrders == null || m_bourseOrders.size() < 1)
                return;

            for (BourseOrderInfo order : m_bourseOrders) {
                setVisibilityOrderById(order.GetOrderId(), isVisible);
            }
        }
    }

    /**
     * Returns the order ids of internal entries in the current list order.
     */
    public Integer[] GetBourseOrderIds() {
        synchronized (mSyncObject) {
            final QueryList<Integer> selectedIds = m_bourseOrders.Where(new IWhere<BourseOrderInfo>() {
                @Override
                public boolean Condition(final BourseOrderInfo item) {
                    return item.IsExternalOrder() == false;
                }
            }).Select(new ISelect<BourseOrderInfo, Integer>() {
                @Override
                public Integer Select(final BourseOrderInfo item) {
                    return item.GetOrderId();
                }
            });

            return selectedIds.toArray(new Integer[selectedIds.size()]);
        }
    }

    /**
     * Removes the internal order, then tells the driver with a dialog showing the order id.
     */
    public void RemoveGreenOrder(final int orderId) {
        removeOrder(orderId, false);

        SeDiDriverClient.Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBox.show(String.format(AppContext.getInstance().getString(R.string.mag_GreenOrderSendOtherDriver), orderId), null);
            }
        });
    }

    /**
     * Requests from the server the ids that have no internal entry in the list. Example: orderIds
     * [3, 4] with internal 3 present fetches only [4]; an empty or null array does nothing.
     */
    public void GetMissingOrders(final int[] orderIds) {
        synchronized (mSyncObject) {
            if (orderIds == null || orderIds.length < 1)
                return;
            final QueryList<Integer> ids = new QueryList<Integer>();
            for (int i : orderIds) {
                ids.add(i);
            }

            final QueryList<Integer> missingIdList = ids.Where(new IWhere<Integer>() {
                @Override
                public boolean Condition(final Integer item) {
                    return !m_bourseOrders.Contains(new IWhere<BourseOrderInfo>() {
                        @Override
                        public boolean Condition(BourseOrderInfo bourseOrderInfo) {
                            return bourseOrderInfo.GetOrderId() == item && bourseOrderInfo.IsExternalOrder() == false;
                        }
                    });
                }
            });

            if (!missingIdList.isEmpty()) {
                final Integer[] missingIds = missingIdList.toArray(new Integer[missingIdList.size()]);
                fillBourseOrders(missingIds);
            }
        }
    }

    /**
     * Each returned offer goes through addOrder(OfferOrder), so notifications and the automatic
     * page switch apply, and one failing offer doesn't stop the rest.
     */
    public void fillBourseOrders(Integer[] orderIds) {
        try {
            ServerProxy.GetInstance().LoadBourseOrderOffers(20, orderIds, new IRemoteCallback<OfferOrder[]>() {
                @Override
                public void Callback(Exception ex, OfferOrder[] result) {
                    if (ex != null)
                        ToastHelper.showError(187, ex);
                    else if (result != null && result.length > 0) {
                        for (OfferOrder order : result) {
                            try {
                                addOrder(order);
                            } catch (Exception ex2) {
                                ToastHelper.showError(188, ex2);
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ToastHelper.ShowError(189, ex.getMessage());
        }
    }

    /**
     * Each loaded auction is passed to addAuction, with the same notification and page rules as a
     * pushed auction.
     */
    public void fillAuctions() {
        try {
            ServerProxy.GetInstance().LoadAuctions(10, new IRemoteCallback<MobileAuction[]>() {
                @Override
                public void Callback(Exception ex, MobileAuction[] result) {
                    if (ex != null)
                        ToastHelper.showError(184, ex);
                    else if (result != null && result.length > 0) {
                        for (MobileAuction auction : result) {
                            addAuction(auction);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ToastHelper.ShowError(186, ex.getMessage());
        }
    }

    /**
     * Sends the offer to the list when it is hidden and auto-adding is on, when its id is already
     * listed, or when it is a bourse order; otherwise it goes to the offer manager. Example: a
     * visible non-bourse offer that is not yet listed becomes a pending offer.
     */
    public void onOrderRecieved(OfferOrder offerOrder) {
        try {
            boolean contain = getInstance().ContainsOrderById(offerOrder.OrderId);
            boolean autoadding = Prefs.getBool("AUTOADD_ON_LIST");

            if (offerOrder.HideOffer && autoadding || contain || offerOrder.IsBourseOrder)
                addOrder(offerOrder);
            else
                OrdersOfferManager.AddOffer(offerOrder);
        } catch (Exception ex) {
            ToastHelper.showError(215, ex);
        }
    }

    /**
     * Sounds play only with the SOUND setting on: a new auction id gets an auction notification,
     * while a known one where the driver takes part plays the not-best-price sound unless the last
     * offer came from this driver.
     */
    public void addAuction(MobileAuction auction) {
        try {
            BourseOrderInfo order = auction.toBourseOrder();
            if (Prefs.getBool("SOUND")) {
                if (!containsAuctionById(order.GetAuctionID()))
                    NotificationDriver.GetInstance().auctionNotification(auction.Description);
                else if (auction.TakingPart && Prefs.getBool("AUCTION_NOTIFICATION") && !auction.WasOfferFromDriver)
                    MediaHelper.GetInstance().playMedia(R.raw.notbestprice, false);
            }

            addOrder(order);

            // Any letter case of "true" switches to the bourse page, as in addOrder(OfferOrder).
            if (Prefs.getString("AUTO_MOVE_BOURSE_PAGE").equalsIgnoreCase("true")){
                MainViewManager.GetInstance().ShowPage(PageType.BoursePage);
            }
        }catch(Exception ex){

            ToastHelper.ShowError(176, ex.getMessage());
        }
    }

    public BourseOrdersAdapter getAdapter() {
        return m_adapter;
    }

    /**
     * The sort runs on the main thread under the same lock that guards the posted list changes,
     * then refreshes the adapter.
     */
    public void sortBourseOrder() {
        try {
            synchronized (mSyncObject) {
                if (m_bourseOrders != null)
                    AsyncAction.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (mSyncObject) {
                                SortOrderManager.Sort(m_bourseOrders);
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
            }
        }catch (Exception e){
            ToastHelper.showError(141, e);
        }
    }


}
