/*
 * Dialog that lists drivers and dispatchers and lets the user pick one of them. Showing the dialog
 * only raises a cancelable progress indicator. Receivers arrive later through onCommandReceived,
 * which reaches this form because the constructor registers it with the client's message handler;
 * the dismiss listener unregisters it. Each reply is added to one shared list, filtered by the
 * search text held in FindMessageReciverForm and bound to the list view. A tap passes the chosen
 * entry to sendMessage.
 */
package sedi.android.messaging;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.ui.ChoiceDialog;
import sedi.android.ui.CommandReceiver;
import sedi.android.ui.MainViewManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ThemeSelector;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.adapters.MessageReciverAdapter;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;
import sedi.driverclient.SeDiDriverClient;

public class SelectMessageReceiverForm extends ChoiceDialog implements
		CommandReceiver {
	/**
	 * Every receiver parsed from replies. Entries from both commands pile up here, and only the
	 * constructor clears the list.
	 */
	private QueryList<MessageReceiver> m_messageReceivers = new QueryList<MessageReceiver>();
	/**
	 * Filtered subset that backs the list adapter, so click positions index into it.
	 */
	QueryList<MessageReceiver> reciversAfterFilters = new QueryList<MessageReceiver>();
	/**
	 * Message to send on selection; when it is null, a tap opens a conversation page instead.
	 */
	private MessageInfo savedMessage = null;
	ListView lvRecivers;

	public SelectMessageReceiverForm(MessageInfo message) {
		super(SeDiDriverClient.Instance, R.style.TitleDialog);

		try {
			m_messageReceivers.clear();
			// Registering here lets replies reach onCommandReceived; the dismiss listener below
			// undoes it.
			SeDiDriverClient.Instance.getMessageHandler().addReceiver(this);
			this.savedMessage = message;
			this.setDialogTitle(R.string.Receivers);
			this.setDialogView(R.layout.receiversform);

			RelativeLayout view = (RelativeLayout) findViewById(R.id.receiversLayout);
			view.setBackgroundColor(ThemeSelector.GetBackgroundColor());

			lvRecivers = (ListView) this.findViewById(R.id.rf_lvResivers);
			lvRecivers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					sendMessage(reciversAfterFilters.get(position));
				}
			});

			final SelectMessageReceiverForm form = this;
			this.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					try {
						SeDiDriverClient.Instance.getMessageHandler()
								.removeReceiver(form);
					} catch (Exception e) {
						ToastHelper.showError(34, e);
					}
				}
			});

		} catch (Exception e) {
			ToastHelper.showError(35, e);
		}
	}

	@Override
	public void show() {

		super.show();
		this.loadReceivers();
	}

	/**
	 * With a stored message and a non-null receiver, the message is sent through the client and
	 * the form stays open. With no stored message, the form closes, a contact is created from the
	 * receiver's id and name if none exists, and that contact's message page opens. Ids go through
	 * Integer.parseInt, so a non-numeric id ends in the outer error toast; the "-2" entry parses
	 * to -2.
	 */
	protected void sendMessage(MessageReceiver messageReceiver) {
		try {
			if (this.savedMessage != null) {
				if (messageReceiver != null) // если сообщение кому то
												// адресовано (конкретному
												// получателю)
				{

						try {
							SeDiDriverClient.Instance.sendMessage(
									this.savedMessage, messageReceiver);
						} catch (Exception e) {
							ToastHelper.showError(36, e);
						}
					}
				} 
			
			else {
				this.dismiss();
				Contact contact = ContactManager.GetInstance().GetContactById(
						Integer.parseInt(messageReceiver.getReceiverId()));
				if (contact == null) {
					ContactManager.GetInstance().AddContact(
							Integer.parseInt(messageReceiver.getReceiverId()),
							messageReceiver.getReceiverName());
				}
				MainViewManager.GetInstance().ShowMessagePage(
						ContactManager.GetInstance().GetContactById(
								Integer.parseInt(messageReceiver
										.getReceiverId())));
			}

		} catch (Exception e) {
			ToastHelper.showError(37, e);
		}
	}

	/**
	 * Only shows the progress dialog; the list itself is filled in onCommandReceived.
	 */
	public void loadReceivers() {
		ProgressDialogHelper.ShowCanceleble(AppContext.getInstance()
				.getString(R.string.LoadRecivers), true);
	}

	@Override
	public boolean canHandleCommand(String commandName) {
		return commandName.equalsIgnoreCase("activedrivers")
				|| commandName.equalsIgnoreCase("getactivedispatchers");
	}

	@Override
	public void onCommandReceived(String commandName, String[] attrs,
			byte[] byteMessage) {

		try {
			if (m_messageReceivers != null) {
				// получаем список водителей
				if (commandName.equalsIgnoreCase("activedrivers"))
				{
					// Drivers come as flat id,name pairs: ["12","A","15","B"] adds two drivers
					// with an empty status. An odd count drops the whole reply.
					if ((attrs.length % 2) == 0) {// проверяем количество
							for (int i = 0; i < attrs.length; i += 2) {
								if (i + 1 < attrs.length) {
									m_messageReceivers
											.add(new MessageReceiver(attrs[i],
													attrs[i + 1], true, ""));
								}
							}
						}
					}
				// получаем диспатчеров
				else if (commandName.equalsIgnoreCase("getactivedispatchers"))
				{
					// обрабатываем список диспетчеров
					if ((attrs.length % 3) == 0) {// проверяем количество
													// диспетчеров

							for (int i = 0; i < attrs.length; i += 3) {
								if (i + 1 < attrs.length)
								{

									// Dispatchers come as id,name,status triples:
									// ["3","Desk","busy"] adds one dispatcher with status "busy".
									// A count not divisible by three drops the reply.
									m_messageReceivers.add(new MessageReceiver(
											attrs[i], attrs[i + 1], false,
											attrs[i + 2]));
								}
							}

							// The "-2" entry labelled AllDispatchers is appended on every
							// dispatchers reply while the shared list is non-empty, even if it
							// holds only drivers.
							if (!m_messageReceivers.isEmpty()) {
								String allDispatchers = AppContext.getInstance()
										.getString(R.string.AllDispatchers);
								m_messageReceivers
										.add(new MessageReceiver(
												"-2",
												allDispatchers,
												false, ""));
							}
						}
						}

					// Case-insensitive substring match over the whole accumulated list: a search
					// text of "an" keeps both "Anna" and "Ivan".
					reciversAfterFilters =  m_messageReceivers
							.Where(new IWhere<MessageReceiver>() {
								@Override
								public boolean Condition(final MessageReceiver item) {
									return item
											.getReceiverName()
											.toLowerCase()
											.contains(
												FindMessageReciverForm.m_searchText.toLowerCase());
								}
							});
					// An empty result after the drivers command changes nothing here. After the
					// dispatchers command, an empty result hides the progress, shows a not-found
					// message and closes the form.
					if (!reciversAfterFilters.isEmpty()) {
						lvRecivers.setAdapter(new MessageReciverAdapter(
								getContext(), reciversAfterFilters));
						ProgressDialogHelper.Hide();
					} else if (reciversAfterFilters.isEmpty()
							&& commandName
									.equalsIgnoreCase("getactivedispatchers")) {
						ProgressDialogHelper.Hide();
						MessageBox
								.show(AppContext.getInstance().getString(
								R.string.msg_ContactNotFinded),
							null);
						this.dismiss();
					}
			}
		} catch (Exception e) {
			ToastHelper.showError(33, e);
		}
	}
}
