/*
 * Shows the driver's subscriptions and lets the driver add or delete them. Each resume reloads the
 * subscriptions from the server on a background thread, then binds SubscriptionManager's adapter
 * to the list on the UI thread. Two buttons open the rush and preliminary editors. The rush button
 * creates a rush subscription, reopens a turned-off one for editing, or refuses when one is
 * already on. A long press on a row builds a one-item context menu whose item id carries the
 * subscription id. Choosing that item asks the server to delete the subscription, and it is
 * dropped from the local cache only after success.
 */
package sedi.driverclient.activities.subscription_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.Vector;

import ru.sedi.driver.blackcab.R;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.consts.ContextMenuIds;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.base_activity.BaseActivity;
import sedi.driverclient.activities.web_help_screen.WebHelpManager;

/**
 * Активити со списком преварительных и быстрых подписок
 */
public class SubscriptionListActivity extends BaseActivity {
	/**
	 * Set in onCreate to the most recently created list screen and returned by GetInstance.
	 */
	public static SubscriptionListActivity instance;

	public static SubscriptionListActivity GetInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.subscriptions_mainform_activity);
		updateTitleInfoWithBack(R.drawable.ic_note_book,
				R.string.YourSubscription);
		Init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The server fetch runs off the UI thread, and SetAdapter is called only after it returns,
		// so the list is bound to the refreshed data.
		AsyncAction.run(new IFunc<Object>() {
			@Override
			public Object Func() throws Exception {
				SubscriptionManager.GetInstance().GetDriverSubscriptionFromServer(false);
				SetAdapter();
				return null;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_subscription, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.menu_subscription_help:
				WebHelpManager.GetHelpSubscription(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void Init() {
		try {
			Button btnSetRushSubs = (Button) findViewById(R.id.btnSetRushSubs);
			if (btnSetRushSubs != null)
				btnSetRushSubs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// There are three cases. With no rush subscription, a blank editor
							// opens. An existing but turned-off one opens the editor with its id
							// so it loads for editing. A turned-on one shows a message instead, so
							// a second rush subscription cannot be started here.
							boolean haveRushSubscription = SubscriptionManager.GetInstance().HaveRushSubscription();
							if (!haveRushSubscription)
								startActivity(new Intent(SubscriptionListActivity.this,
										SubscriptionRushActivity.class));
							else if (haveRushSubscription &&
									!SubscriptionManager.GetInstance().GetRushSubscription().TurnedOn) {
								Intent i = new Intent(SeDiDriverClient.Instance, SubscriptionRushActivity.class);
								// The id extra makes SubscriptionRushActivity load this
								// subscription instead of starting a new one.
								i.putExtra("id", SubscriptionManager.GetInstance().GetRushSubscription().SubscriptionId);
								SeDiDriverClient.Instance.startActivity(i);
							} else
								MessageBox.show(getString(R.string.msg_MakeOnlyOneSubscription), null);
						} catch (Exception e) {
							ToastHelper.showError(357, e);
						}
					}
				});
			Button btnSetReservSubs = (Button) findViewById(R.id.btnSetReservSubs);
			if (btnSetReservSubs != null)
				btnSetReservSubs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							startActivity(new Intent(
									SubscriptionListActivity.this,
									SubscriptionPrelimActivity.class));
						} catch (Exception e) {
							ToastHelper.showError(358, e);
						}
					}
				});
		} catch (Exception e) {
			ToastHelper.showError(359, e);
		}
	}

	/**
	 * Привязать адаптер с данными к списку подписок
	 */
	private void SetAdapter() {
		// Posted to the UI thread because it is called from the background task in onResume and
		// touches the ListView.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListView lvSubList = (ListView) findViewById(R.id.lvSubList);
				if (lvSubList != null)
					lvSubList.setAdapter(SubscriptionManager.GetInstance().
												GetSubscriptionAdapter()
					);
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		try {
			// Each row's tag must be an Object[] with the subscription at index 1. Any other tag
			// throws, so error 360 is shown and no menu item is added.
			Object[] objects = (Object[]) v.getTag();
			MobileDriverSubscriptionForOrder subscr = (MobileDriverSubscriptionForOrder) objects[1];
			int orderId = subscr.SubscriptionId;
			Vector<MenuItem> groupItemList = new Vector<MenuItem>();
			// The group id marks the item as a delete command, and the item id carries
			// SubscriptionId, which onContextItemSelected reads back as the id to delete.
			groupItemList.add(menu.add(ContextMenuIds.DeleteSubscription, orderId, android.view.Menu.NONE, getString(R.string.Delete)));
		} catch (Exception err) {
			ToastHelper.ShowError(
					360, err.toString());
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Only delete items are handled here; items from any other group go to the base class.
		if (item.getGroupId() != ContextMenuIds.DeleteSubscription)
			return super.onContextItemSelected(item);
		// The local list changes only after the server confirms. On failure the subscription stays
		// in SubscriptionManager and error 361 is shown.
		ServerProxy.GetInstance().DeleteMobileDriverSubscriptionForOrder(item.getItemId(), new IRemoteCallback() {
			@Override
			public void Callback(Exception ex, Object result) {
				if (ex != null)
					ToastHelper.showError(361, ex);
				else
					SubscriptionManager.GetInstance().RemoveSubscription(item.getItemId());
			}
		});
		// Returns at once, before the server replies, marking the selection as handled.
		return true;
	}
}
