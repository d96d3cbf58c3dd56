/*
 * Keeps a queue of incoming order offers and shows them one at a time in a NewOrderForm. AddOffer,
 * ShowHideOffer and CloseLastOffer all end in Pulse. Pulse either does nothing, flashes the bourse
 * button, or posts the head of the queue to the UI thread. There the offer is shown, removed from
 * the queue and announced by a notification. The queue is guarded by locking on itself, while the
 * current form and the hide flag are shared static state that Pulse reads.
 */
package sedi.android.orders;

import android.widget.RelativeLayout;

import ru.sedi.driver.blackcab.R;

import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderType;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.BourseManager;
import sedi.android.utils.DateHelper;
import sedi.android.utils.Utils;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.configuration.Prefs;
import sedi.driverclient.NewOrderForm;
import sedi.driverclient.NotificationDriver;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;

public class OrdersOfferManager {

	/**
	 * Pulse takes the first item of this list, so offers are shown in the order they were added.
	 */
	private static final QueryList<OfferOrder> m_offerQueue = new QueryList<OfferOrder>();
	/**
	 * While true, a form that exists but is closed does not let Pulse open the next offer;
	 * ShowHideOffer and CloseLastOffer reset it to false.
	 */
	private static boolean m_hideToCompletionOrder = false;
	private static NewOrderForm m_orderOfferForm;

	public static void AddOffer(OfferOrder offerOrder) {
		synchronized (m_offerQueue) {
			m_offerQueue.add(offerOrder);
		}
		Pulse();
	}

	/**
	 * Removes every queued offer with this id, so duplicates added twice go together.
	 */
	public static void Remove(final int orderId) {
		synchronized (m_offerQueue) {
			QueryList<OfferOrder> orders = m_offerQueue.Where(new IWhere<OfferOrder>() {
				@Override
				public boolean Condition(OfferOrder item) {
					return item.OrderId == orderId;
				}
			});

			if (!orders.isEmpty()) {
				m_offerQueue.removeAll(orders);
			}
		}
	}

	public static void RemoveAllOffer() {
		synchronized (m_offerQueue) {
			m_offerQueue.clear();
		}
	}

	/**
	 * Keeps only offers whose id is in orderIds: with queued ids 1, 2, 3 and orderIds {2}, offers
	 * 1 and 3 are removed, and an empty array removes all. Matches are collected under the lock,
	 * then removed through Remove, which locks again for each id.
	 */
	public static void RemoveAllExceptedIds(int[] orderIds) {

		final QueryList<Integer> ids = new QueryList<Integer>();
		for (int id : orderIds) {
			ids.add(id);
		}

		QueryList<OfferOrder> bourseOrderInfo;
		synchronized (m_offerQueue) {
			bourseOrderInfo = m_offerQueue.Where(new IWhere<OfferOrder>() {
				@Override
				public boolean Condition(final OfferOrder orderInfo) {
					return !ids.Contains(new IWhere<Integer>() {
						@Override
						public boolean Condition(Integer id) {
							return orderInfo.OrderId == id;
						}
					});
				}
			});
		}

		if (!bourseOrderInfo.isEmpty()) {
			for (OfferOrder order : bourseOrderInfo) {
				Remove(order.OrderId);
			}
		}
	}

	public static void Pulse() {
		// Nothing is shown or flashed while the taximeter form is open; the queue is kept for
		// later.
		if (MainViewManager.GetInstance().GetTaximeterForm().isShowing()) {
			return;
		}

		// A new offer may open only when no form was made yet, or the last form is closed and not
		// held hidden.
		if (m_orderOfferForm == null || (m_hideToCompletionOrder == false && !m_orderOfferForm.isShowing())) {
			if (m_offerQueue.size() == 0) {
				return;
			}

			// With the offer-window preference on and the bourse page not open, the queue is left
			// as is and only the bourse button flashes.
			if (Prefs.getBool("SHOW_OFFER_WINDOW") && !MainViewManager.GetInstance().isBoursePage()) {
				RelativeLayout button = (RelativeLayout) SeDiDriverClient.Instance.findViewById(R.id.rlBourseButton);
				ThemeSelector.GetInstance().FlashingButton(button);
				return;
			}

			final OfferOrder offerOrder;
			synchronized (m_offerQueue) {
				offerOrder = m_offerQueue.FirstOrDefault();
			}
			if (offerOrder != null) {
				// An offer whose order BourseManager already holds is not shown and stays queued.
				if (!BourseManager.getInstance().ContainsOrderById(offerOrder.OrderId)) {
					SeDiDriverClient.Instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Checked again on the UI thread because another posted run may have
							// opened a form after Pulse tested it.
							if (m_orderOfferForm != null && m_orderOfferForm.isShowing())
								return;
							offerOrder.WasNotise = true;
							m_orderOfferForm = new NewOrderForm(BaseActivity.Instance, offerOrder);
							m_orderOfferForm.show();

							// The offer leaves the queue only once its form is open.
							OrdersOfferManager.Remove(offerOrder.OrderId);

							boolean preliminary = offerOrder.Type == OrderType.Preliminary;
							// True when the date text read from the offer message is today.
							boolean overPrExistsAnotherDay = DateHelper.isToday(Utils.GetTextByKey(offerOrder.OfferOrderMessage, 4));

							NotificationDriver.GetInstance().notification(offerOrder.OfferOrderMessage, preliminary,overPrExistsAnotherDay, offerOrder.IsDriverGroupOrder);
						}
					});
				}
			}
		}
	}

	public static void ChangeOrientation() {
		if (m_orderOfferForm != null) {
			try {
				m_orderOfferForm.ChangeOrientation();
			} catch (Exception e) {
				ToastHelper.showError(80, e);
			}
		}
	}

	public static void ShowHideOffer() {
		m_hideToCompletionOrder = false;
		Pulse();
	}

	/**
	 * Forgets the current form so that the following Pulse may show the next queued offer.
	 */
	public static synchronized void CloseLastOffer() {
		m_orderOfferForm = null;
		m_hideToCompletionOrder = false;
		Pulse();
	}
}
