/*
 * Builds a right-side drawer from element_right_menu over the given activity and binds its rows to
 * one shared click handler. Visibility is recomputed each time the drawer opens. showMenu chooses
 * which rows appear from the driver's order status, the current MainViewManager page and the
 * authorization flag. EventHandler dispatches by view id, skips the server actions while
 * isServerConnected is false, and closes the drawer after every click.
 */
package sedi.android.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.navdrawer.SimpleSideDrawer;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.consts.ClientStatus;
import sedi.android.messaging.Contact;
import sedi.android.messaging.ContactManager;
import sedi.android.orders.OrderManager;
import sedi.android.utils.BourseManager;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.GroupingActivity.GroupingActivity;
import sedi.driverclient.activities.balance_activity.BalanceMainActivity;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.settings.SettingActivity;

public class SlidingMenu {

	private EventHandler eventHandler = new EventHandler();

	private boolean mShowTestItems = false;

	private LinearLayout menu_sendMessageToCustomer;
	private LinearLayout menu_qiwiBill;
	private LinearLayout menu_changeUser;
	private LinearLayout menu_updateOrders;
	private LinearLayout menu_showHelpGroup;
	private LinearLayout menu_showServicesGroup;
	private LinearLayout menu_showOptionsActvivty;
	private LinearLayout menu_exit;
	private LinearLayout menu_sendPersonalMessage;

	private final SimpleSideDrawer mSlidingMenu;

	private BaseActivity mActivity;

	public SlidingMenu(BaseActivity activity, boolean showTestItems) {
		mActivity = activity;
		mShowTestItems = showTestItems;

		// initializeMenu runs after the drawer layout is attached, so the rows can be found
		// through the activity.
		mSlidingMenu = new SimpleSideDrawer(mActivity);
		mSlidingMenu.setRightBehindContentView(R.layout.element_right_menu);

		initializeMenu();
	}

	/**
	 * Инициализация меню
	 */
	private void initializeMenu() {
		// Each row is cast to LinearLayout and given the same handler. A missing id would give
		// null and fail at the listener call.
		menu_sendMessageToCustomer = (LinearLayout) mActivity.findViewById(R.id.menu_llOfferSendMessageToCustomer);
		menu_sendMessageToCustomer.setOnClickListener(eventHandler);

		menu_sendPersonalMessage = (LinearLayout) mActivity.findViewById(R.id.menu_llSendMessage);
		menu_sendPersonalMessage.setOnClickListener(eventHandler);

		menu_qiwiBill = (LinearLayout) mActivity.findViewById(R.id.menu_llQiwiBill);
		menu_qiwiBill.setOnClickListener(eventHandler);

		menu_updateOrders = (LinearLayout) mActivity.findViewById(R.id.menu_llUpdateOrders);
		menu_updateOrders.setOnClickListener(eventHandler);

		menu_showOptionsActvivty = (LinearLayout) mActivity.findViewById(R.id.menu_llOptions);
		menu_showOptionsActvivty.setOnClickListener(eventHandler);

		menu_changeUser = (LinearLayout) mActivity.findViewById(R.id.menu_llChangeUser);
		menu_changeUser.setOnClickListener(eventHandler);

		menu_showServicesGroup = (LinearLayout) mActivity.findViewById(R.id.menu_llServices);
		menu_showServicesGroup.setOnClickListener(eventHandler);

		menu_showHelpGroup = (LinearLayout) mActivity.findViewById(R.id.menu_llHelp);
		menu_showHelpGroup.setOnClickListener(eventHandler);

		menu_exit = (LinearLayout) mActivity.findViewById(R.id.menu_llExit);
		menu_exit.setOnClickListener(eventHandler);
	}

	/**
	 * Закрытие меню после клика по элементу
	 */
	private void actionAfterClick() {
		if (!mSlidingMenu.isClosed())
			mSlidingMenu.closeRightSide();
	}

	/**
	 * Появление меню
	 * 
	 * @param isAutorized
	 *            флаг показа кнопок в активности без авторизации
	 */
	public void showMenu(boolean isAutorized) {
		// Opening is the only moment visibility is refreshed; calling this while the drawer is
		// open does nothing.
		if (mSlidingMenu.isClosed()) {
			ClientStatus currentStatus = OrderManager.getInstance().getCurrentStatus();
			// Видимость кнопки "Сообщение клиенту" зависит от состояния
			// водителя
			menu_sendMessageToCustomer
					.setVisibility((currentStatus == ClientStatus.NearCustomer
							|| currentStatus == ClientStatus.DriverWaitCustomer) ? View.VISIBLE : View.GONE);

			// Видимость кнометки "Написать сообщение" зависит от того , на какой
			// странице интерфейса мы находимся
			menu_sendPersonalMessage.setVisibility(
					(!MainViewManager.GetInstance().isMessagePage() && !MainViewManager.GetInstance().isContactPage()) ? View.GONE :
							View.VISIBLE);

			// The bill, services and order-update rows are shown only when authorized.
			menu_qiwiBill.setVisibility((isAutorized) ? View.VISIBLE : View.GONE);
			menu_showServicesGroup.setVisibility((isAutorized) ? View.VISIBLE : View.GONE);
			menu_updateOrders.setVisibility((!isAutorized) ? View.GONE : View.VISIBLE);
			mSlidingMenu.openRightSide();

		}
	}

	public boolean isClosed() {
		return mSlidingMenu.isClosed();
	}

	public void closeRightSide() {
		mSlidingMenu.closeRightSide();
	}

	/**
	 * Показать активность с меню Помощь или Дополнительные услуги
	 * 
	 * @param helpOrServices
	 *            - строка,указывающая какую группу меню показать: GroupingActivity.HELP или GroupingActivity.SERVICES
	 */
	private void showGroupingActivity(String helpOrServices) {
		// The START_FRAGMENT extra tells GroupingActivity which group to show.
		Intent help = new Intent(mActivity, GroupingActivity.class);
		help.putExtra(GroupingActivity.START_FRAGMENT, helpOrServices);
		mActivity.startActivity(help);
	}

	private class EventHandler implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Unmatched ids fall to default, and the drawer is still closed afterwards.
			switch (view.getId()) {
			case R.id.menu_llOfferSendMessageToCustomer:
				// checkConnect returns true when disconnected, so while offline the action is
				// skipped silently.
				if (!checkConnect())
					SeDiDriverClient.Instance.OfferSendMessageToCustomer();
				break;
			case R.id.menu_llSendMessage:
				if (!checkConnect()) {
					// On the contact page it opens recipient selection with null; otherwise it
					// writes to the contact selected in ContactManager.
					if (MainViewManager.GetInstance().isContactPage())
						SeDiDriverClient.Instance.showRecepientsForm(null);
					else {
						Contact contact = ContactManager.GetInstance().GetSelectedContact();
						SeDiDriverClient.Instance.writeMessage(contact);
					}
				}
				break;
			case R.id.menu_llQiwiBill:
				if (!checkConnect())
					mActivity.startNewActivity(BalanceMainActivity.class);
				break;
			case R.id.menu_llUpdateOrders:
				if (!checkConnect()) {
					AsyncAction.run(new IFunc<Object>() {
						@Override
						public Object Func() throws Exception {
							// Orders are refreshed first, then bourse orders and auctions, all
							// inside one AsyncAction task.
							SeDiDriverClient.Instance.updateOrders(true);
							BourseManager.getInstance().fillBourseOrders(null);
							BourseManager.getInstance().fillAuctions();
							return null;
						}
					});

				}
				break;
			// Options, services and help open without a connection check.
			case R.id.menu_llOptions:
				mActivity.startNewActivity(SettingActivity.class);
				break;
			case R.id.menu_llServices:
				showGroupingActivity(GroupingActivity.SERVICES);
				break;
			case R.id.menu_llHelp:
				showGroupingActivity(GroupingActivity.HELP);
				break;
			case R.id.menu_llChangeUser:
				try {
					// After the first authorization, switching users needs confirmation in an
					// Ok/Cancel box; during the first authorization it switches at once. An
					// interruption inside the dialog callback is only printed, while one on the
					// direct path is shown with this code.
					if (!SeDiDriverClient.IsFirstAuthorization)
						MessageBox.show(AppContext.getInstance().getString(R.string.ChangeUserQuery), null,
								new UserChoiseListener() {

							@Override
							public void OnOkClick() {
								try {
									SeDiDriverClient.Instance.changeUser(true);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								super.OnOkClick();
							}
						}, true);
					else
						SeDiDriverClient.Instance.changeUser(true);
				} catch (InterruptedException e) {
					ToastHelper.showError(211, e);
					e.printStackTrace();
				}
				break;
			case R.id.menu_llExit:
				SeDiDriverClient.Instance.exit();
				break;
			default:
				break;
			}
			// Runs after every branch, including skipped offline actions and the confirmation
			// path, whose dialog appears separately.
			actionAfterClick();
		}

		/**
		 * Проверка соединения с сервером
		 * 
		 * @return true если нет соединения с сервером
		 */
		private boolean checkConnect() {
			// Inverted sense: returns true when there is no server connection.
			return !SeDiDriverClient.Instance.isServerConnected();
		}

	}

}
