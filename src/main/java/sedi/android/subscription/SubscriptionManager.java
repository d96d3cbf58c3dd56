/*
 * Keeps the driver's order subscriptions in one shared list, reached through an eagerly created
 * singleton, and mirrors that list into a list adapter and a save file. Server loads replace the
 * list through AddSubscriptions, which passes each item to AddSubscription. Each add or remove
 * notifies the adapter on the main thread and schedules SubscriptionSaveHelper.Save. Lookups
 * filter the same list by id, by Rush type or by TurnedOn, and SubscriptionCrossingTime checks a
 * proposed time range against enabled entries that are not Rush. Errors are caught locally and
 * shown as numbered toasts.
 */
package sedi.android.subscription;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.save_data_helpers.SubscriptionSaveHelper;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.SubscriptionAdapter;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;

public class SubscriptionManager {

    /**
     * Ten minutes in milliseconds (1000*60*10 = 600000). SubscriptionCrossingTime treats a start
     * or end this close to the range as crossing.
     */
    private final int INTERVAL = 1000 * 60 * 10;

    /**
     * Created when the class loads, so the adapter below exists before any caller asks for the
     * instance.
     */
    private static final SubscriptionManager m_instance = new SubscriptionManager();

    private QueryList<MobileDriverSubscriptionForOrder> mSubscriptions;

    /**
     * Static, but assigned by the private constructor, which runs once for m_instance. It is built
     * over mSubscriptions, the list that every change below mutates.
     */
    static SubscriptionAdapter adapter;

    private SubscriptionManager() {
        mSubscriptions = new QueryList<>();
        adapter = new SubscriptionAdapter(SeDiDriverClient.Instance, mSubscriptions);
    }

    public static SubscriptionManager GetInstance() {
        return m_instance;
    }

    /**
     * Fetches the current driver's subscriptions and, on success, replaces the local list with
     * them. A failed call leaves the list unchanged and shows toast 97. If a progress dialog was
     * shown, the callback hides it whether or not the call failed.
     */
    public void GetDriverSubscriptionFromServer(final boolean showProgress) {
        try{
            if (showProgress)
                ProgressDialogHelper.Show(AppContext.getInstance()
                        .getString(R.string.Load));
            ServerProxy.GetInstance().GetMobileDriverSubscriptionsForOrder(
                    new IRemoteCallback<MobileDriverSubscriptionForOrder[]>() {
                        @Override
                        public void Callback(Exception ex,
                                             MobileDriverSubscriptionForOrder[] r) throws Exception {
                            if (showProgress)
                                ProgressDialogHelper.Hide();
                            if (ex != null) {
                                ToastHelper.showError(97, ex);
                            } else {
                                // AddSubscriptions ignores a null array from the server, so the
                                // current list stays as it is.
                                AddSubscriptions(r);
                            }
                        }
                    }, SeDiDriverClient.Instance.getConnection().GetCurrentDriverId());
        }catch (Exception ex){
            ToastHelper.ShowError(98, ex.toString());
        }
    }

    /**
     * Searches the list linearly by SubscriptionId; if ids repeat, the first match in list order
     * is returned.
     */
    public MobileDriverSubscriptionForOrder GetSubscriptionById(final int subId) {
        return mSubscriptions.FirstOrDefault(new IWhere<MobileDriverSubscriptionForOrder>() {
            @Override
            public boolean Condition(MobileDriverSubscriptionForOrder item) {
                return item.SubscriptionId == subId;
            }
        });
    }

    /**
     * Returns the first Rush-type entry in list order.
     */
    public MobileDriverSubscriptionForOrder GetRushSubscription() {
        return mSubscriptions.FirstOrDefault(new IWhere<MobileDriverSubscriptionForOrder>() {
            @Override
            public boolean Condition(MobileDriverSubscriptionForOrder item) {
                return item.Type == DriverSubscriptionForOrderType.Rush;
            }
        });
    }

    public SubscriptionAdapter GetSubscriptionAdapter() {
        return adapter;
    }

    /**
     * Inserts or replaces a subscription: any entry with the same SubscriptionId is dropped first,
     * then the list is sorted again by Type. RemoveSubscription skips ids of zero or below, so
     * such entries can build up as duplicates. A null argument is ignored. Any exception, such as
     * a null Type during sorting, is shown as toast 96.
     */
    public void AddSubscription(MobileDriverSubscriptionForOrder subscription) {
        if (subscription != null) {
            try {

                // When the id is positive and the list is not empty, this call already notifies
                // the adapter and schedules a save, and the add below does both again.
                RemoveSubscription(subscription.SubscriptionId);

                mSubscriptions.add(subscription);

                Log.i("SubMngr", String.format("Подписка id: %d успешно добавлена",
                        subscription.SubscriptionId));

                final IOrderBy<MobileDriverSubscriptionForOrder> orderBy = new IOrderBy<MobileDriverSubscriptionForOrder>() {
                    @Override
                    public Comparable OrderBy(MobileDriverSubscriptionForOrder item) {
                        return item.Type;
                    }
                };

                // Collections.sort is stable, so entries with equal Type keep their insertion
                // order. Type compares by its class's natural order, which for an enum is
                // declaration order.
                Collections.sort(mSubscriptions, new Comparator<MobileDriverSubscriptionForOrder>() {
                    @Override
                    public int compare(MobileDriverSubscriptionForOrder value1,
                                       MobileDriverSubscriptionForOrder value2) {
                        return orderBy.OrderBy(value1).compareTo(orderBy.OrderBy(value2));
                    }
                });

                UpdateAdapterAndView();

                SaveSubscriptionInFile();

            } catch (Exception ex) {
                ToastHelper.ShowError(96, ex.toString());
            }
        }
    }

    /**
     * Replaces the whole list: it is cleared, then each element is added one at a time. So n items
     * schedule up to 2n saves, and repeated positive ids in the array collapse to the last one. An
     * empty array empties the list and refreshes the view but schedules no save; a null array
     * changes nothing.
     */
    public void AddSubscriptions(MobileDriverSubscriptionForOrder[] subscriptions) {
        if (subscriptions != null) {

            mSubscriptions.clear();

            for (MobileDriverSubscriptionForOrder s : Arrays.asList(subscriptions))
                this.AddSubscription(s);

            UpdateAdapterAndView();
        }
    }

    /**
     * Posts the adapter notification to the main thread, where Android list adapters must be
     * notified, so this method can be called from any thread.
     */
    private void UpdateAdapterAndView() {
        AsyncAction.runInMainThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes every entry with the given id. Non-positive ids and an empty list are skipped
     * without a notification or a save. Otherwise the adapter is notified and a save is scheduled
     * even when nothing matched. Failures show toast 99.
     */
    public void RemoveSubscription(final int subId) {
        if (subId > 0 && !mSubscriptions.isEmpty()) {
            try {
                mSubscriptions.RemoveAll(new IWhere<MobileDriverSubscriptionForOrder>() {
                    @Override
                    public boolean Condition(MobileDriverSubscriptionForOrder item) {
                        return item.SubscriptionId == subId;
                    }
                });

                Log.i("SubMngr", String.format("Подписка id: %d успешно удалена", subId));

                UpdateAdapterAndView();

                SaveSubscriptionInFile();

            } catch (Exception ex) {
                ToastHelper.ShowError(99, ex.toString());
            }
        }
    }

    /**
     * Определяет пересекается ли дата из диапазона
     * от fromDate до toDate, с какой-нибудь из подписок.
     *
     * @param fromDate - от какой даты
     * @param toDate - до какой даты
     * @param subscription - подписка, которую нужно исключить, при проверке пересечения (подписка при изменении должна быть исключена)
     *
     * @return true - если пересекается дата хоть с одной подпиской, иначе false
     */
    public boolean SubscriptionCrossingTime(DateTime fromDate,
                                            DateTime toDate,
                                            MobileDriverSubscriptionForOrder subscription) {

        boolean result = false;
        // Any failure, such as an unparsable TimeFrom or TimeTo, shows toast 100 and returns
        // false, because the loop stops as soon as a crossing is found.
        try {
            if (!mSubscriptions.isEmpty()) {

                for (MobileDriverSubscriptionForOrder s : mSubscriptions) {

                    // Compares references: only the passed instance is skipped, so a separate
                    // object with the same SubscriptionId is still checked.
                    if (s == subscription) {
                        continue;
                    }

                    // Rush entries and entries that are switched off never count as crossing.
                    if (s.Type == DriverSubscriptionForOrderType.Rush)
                    {
                        continue;
                    }

                    if (!s.TurnedOn) {
                        continue;
                    }

                    // Crossing when either bound of the range lies strictly inside s, or s lies
                    // within the range, or s starts within 10 minutes of toDate, or s ends within
                    // 10 minutes of fromDate.
                    // Example: s runs 10:00 to 12:00 and the range is 12:05 to 13:00; the gap of 5
                    // minutes is below 10, so the result is true.
                    if ((Utils.GetDateTimeFromString(s.TimeFrom).getMillis() < fromDate.getMillis()
                            && Utils.GetDateTimeFromString(s.TimeTo).getMillis() > fromDate.getMillis())

                            ||

                            (Utils.GetDateTimeFromString(s.TimeFrom).getMillis() < toDate.getMillis()
                                    && Utils.GetDateTimeFromString(s.TimeTo).getMillis() > toDate.getMillis())

                            ||

                            (Utils.GetDateTimeFromString(s.TimeFrom).getMillis() >= fromDate.getMillis()
                                    && Utils.GetDateTimeFromString(s.TimeTo).getMillis() <= toDate.getMillis())

                            ||

                            (Math.abs(Utils.GetDateTimeFromString(s.TimeFrom).getMillis() - toDate.getMillis()) < INTERVAL)

                            ||

                            (Math.abs(Utils.GetDateTimeFromString(s.TimeTo).getMillis() - fromDate.getMillis()) < INTERVAL))
                    {
                        result = true;
                        break;
                    }
                }


            }
        }catch (Exception ex){
            ToastHelper.ShowError(100, ex.toString());
        }
        return result;
    }

    /**
     * Returns the internal list itself, so changes made through it skip the adapter notification
     * and the save.
     */
    public QueryList<MobileDriverSubscriptionForOrder> GetAllSubscription() {
        return mSubscriptions;
    }

    /**
     * True if at least one entry has type Rush, whether or not it is TurnedOn.
     */
    public boolean HaveRushSubscription()
    {
        if (mSubscriptions != null && !mSubscriptions.isEmpty()) {
            return mSubscriptions.Contains(new IWhere<MobileDriverSubscriptionForOrder>() {
                @Override
                public boolean Condition(MobileDriverSubscriptionForOrder item) {
                    return item.Type == DriverSubscriptionForOrderType.Rush;
                }
            });
        }

        return false;
    }

    /**
     * Filters by TurnedOn only; time windows are not considered. An empty list yields a new empty
     * QueryList.
     */
    public QueryList<MobileDriverSubscriptionForOrder> GetActiveSubscription() {
        if (mSubscriptions != null && !mSubscriptions.isEmpty() ) {

            return mSubscriptions.Where(new IWhere<MobileDriverSubscriptionForOrder>() {
                @Override
                public boolean Condition(MobileDriverSubscriptionForOrder item) {
                    return item.TurnedOn;
                }
            });
        }

        return new QueryList<>();
    }

    /**
     * Hands SubscriptionSaveHelper.Save to AsyncAction.run. No data is passed, so that helper
     * decides what gets written.
     */
    private void SaveSubscriptionInFile()
    {
        AsyncAction.run(new IFunc<Object>() {
            @Override
            public Object Func() throws Exception {
                SubscriptionSaveHelper.Save();
                return null;
            }
        });
    }
}
