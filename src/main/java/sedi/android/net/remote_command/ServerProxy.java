/*
 * Turns typed driver requests into framed binary commands sent over the shared socket manager, in
 * three modes. Blocking calls tag the command with a fresh UUID, add a RemoteCommandSynchronizer
 * to the shared RemoteCommandSynchronizerCollection, send, wait on it and then remove it. Callback
 * calls add a synchronizer carrying the callback and result type, then return right after sending.
 * Fire-and-forget calls only send. Each path runs CheckAccess first, except the callback path when
 * its save-undeliverable flag is set and the driver is fully authorized; every send goes through
 * SendRemoteCommandData. The public methods only pick the command, its named parameters, the
 * result type and the mode, and one shared instance is reached through GetInstance.
 */
package sedi.android.net.remote_command;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.joda.time.DateTime;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.consts.ClientStatus;
import sedi.android.messaging.UserRoleType;
import sedi.android.net.remote_command.Exceptions.RemoteClientException;
import sedi.android.net.remote_command.Exceptions.ServiceConnectionException;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceDiagnosticsHelper;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceDiagnosticsItem;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceErrorType;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.transfer_object.AuctionOfferResult;
import sedi.android.net.transfer_object.AuctionUnit;
import sedi.android.net.transfer_object.ClientStatusResult;
import sedi.android.net.transfer_object.DistrictM;
import sedi.android.net.transfer_object.GPSStatus;
import sedi.android.net.transfer_object.LatLong;
import sedi.android.net.transfer_object.MobileAuction;
import sedi.android.net.transfer_object.MobileAuthenticationInfo;
import sedi.android.net.transfer_object.MobileDriverRating;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.OfferOrder;
import sedi.android.net.transfer_object.OrderConfirmationResultInfo;
import sedi.android.net.transfer_object.OrderStatus;
import sedi.android.net.transfer_object.ReasonChangeCost;
import sedi.android.net.transfer_object.RouteChangeType;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.DriverBadge;
import sedi.android.objects.DriverOrderRegistration;
import sedi.android.objects.MobileAuthenticationData;
import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.taximeter.MobileTariffInfo;
import sedi.android.ui.ToastHelper;
import sedi.configuration.MobileDriverFilter;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.activities.payment_activity.QiwiWalletDetailedPaymentInfo;
import sedi.driverclient.activities.photo_control_activity.CarPhotoType;
import sedi.tinytinarytormatter.BinaryConverter;

public class ServerProxy implements IServerProxy
{
	/**
	 * Wait limit shared by both blocking helpers and passed unchanged to waitSync and
	 * waitResultSync; the callback path never uses it.
	 */
	private final int Timeout = 40000;

	/**
	 * Frames and sends one command: four bytes reserved for the BinaryConverter form of the
	 * length, then the payload, so a 100-byte command becomes a 104-byte frame. Exceptions raised
	 * while sending are caught here, printed and the payload stored in diagnostics as
	 * ServerIsUnavailable. Callers therefore learn of a failed send only through a missing reply,
	 * and the blocking helpers still go on to wait.
	 */
	public void SendRemoteCommandData(byte[] commandData) throws Exception
	{
		try
		{
			// небольшая пауза перед отправкой
			Thread.sleep(10);

			// Sized exactly for header plus payload, so array() returns the whole frame with no
			// spare bytes; the header has to be written before the payload.
			ByteBuffer writer = ByteBuffer.allocate(commandData.length + 4);
			writer.put(BinaryConverter.ToBinary(commandData.length));
			writer.put(commandData);
			SocketManager.GetInstance().SendCommand(writer.array());
		}
		catch (Exception ex)
		{
			// Saving to diagnostics can itself fail; that error is only printed, so neither error
			// leaves the method.
			try
			{
				ex.printStackTrace();
				// при ошибке отправки сохраняем команду в диагностику
				ServiceDiagnosticsHelper.Save(commandData, ServiceErrorType.ServerIsUnavailable);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param commandData
	 *            данные команды
	 * @param commandId
	 *            уникальный id запроса
	 */
	private void SendRemoteCommandDataSynch(byte[] commandData, String commandId) throws Exception
	{
		// Blocking send with no result. When the socket is down it stores the payload in
		// diagnostics and throws ServiceConnectionException before any synchronizer exists, so
		// nothing needs cleanup on that path.
		if (!SocketManager.GetInstance().IsConnected())
		{
			ServiceDiagnosticsHelper.Save(commandData, ServiceErrorType.ServerIsUnavailable);
			throw new ServiceConnectionException();
		}

		// Added before the send, so the entry for commandId is already in the shared collection by
		// the time a reply can arrive.
		RemoteCommandSynchronizer synchronizer = new RemoteCommandSynchronizer(commandData, commandId);
		RemoteCommandSynchronizerCollection.GetInstance().Add(synchronizer);

		try
		{
			this.SendRemoteCommandData(commandData);
			synchronizer.waitSync(Timeout);
		}
		finally
		{
			// Removal in finally drops the entry whether the wait returned or threw, so finished
			// commands do not pile up in the shared collection.
			RemoteCommandSynchronizerCollection.GetInstance().Remove(synchronizer);
		}
	}

	/**
	 * Same flow as the void overload, but waitResultSync yields the reply converted to
	 * returnedValueType (Boolean.TYPE for Authentication, Long.class for Ping), which the caller
	 * casts.
	 */
	private Object SendRemoteCommandDataSynch(byte[] commandData, String commandId, Class<?> returnedValueType) throws Exception
	{
		if (!SocketManager.GetInstance().IsConnected())
		{
			ServiceDiagnosticsHelper.Save(commandData, ServiceErrorType.ServerIsUnavailable);
			throw new ServiceConnectionException();
		}

		RemoteCommandSynchronizer synchronizer = new RemoteCommandSynchronizer(commandData, commandId);
		RemoteCommandSynchronizerCollection.GetInstance().Add(synchronizer);

		try
		{
			this.SendRemoteCommandData(commandData);

			// Returning from inside try still runs the finally below, so the entry is removed
			// after the value is obtained.
			return synchronizer.waitResultSync(Timeout, returnedValueType);
		}
		finally
		{
			RemoteCommandSynchronizerCollection.GetInstance().Remove(synchronizer);
		}
	}

	/**
	 * Blocking entry point: a refused access check throws before anything is built or sent. The
	 * random UUID string is the command id that links the request to its synchronizer.
	 */
	private void ExecuteCommand(RemoteCommands command, RemoteParameter ... parameters) throws Exception
	{
		CheckAccess(command);

		String commandId = UUID.randomUUID().toString();
		byte[] data = RemoteCommandHelper.GetRemoteCommand(command, commandId, parameters);

		SendRemoteCommandDataSynch(data, commandId);
	}

	/**
	 * Result-returning variant; errors from the access check, the connection check or the wait all
	 * propagate to the caller.
	 */
	private Object ExecuteCommand(RemoteCommands command, Class<?> returnedValueType, RemoteParameter ... parameters) throws Exception
	{
		CheckAccess(command);

		String commandId = UUID.randomUUID().toString();
		byte[] data = RemoteCommandHelper.GetRemoteCommand(command, commandId, parameters);

		return SendRemoteCommandDataSynch(data, commandId, returnedValueType);
	}

	/**
	 * Callback mode: adds a synchronizer holding the callback, the result type and
	 * isSaveUnDeliverable, sends, and returns without waiting or removing the entry. It never
	 * throws to its caller: any exception below, including an access refusal, goes to callback as
	 * (ex, null).
	 */
	private void ExecuteCommandAsyncWithCallback(RemoteCommands command, Class<?> returnedValueType, IRemoteCallback callback, boolean isSaveUnDeliverable, RemoteParameter ... parameters)
	{
		try
		{
			// The access check is skipped only when isSaveUnDeliverable and IsFullAuthorized are
			// both true. Example: RefuseOrderOffer (flag true) from a driver who is not fully
			// authorized still runs CheckAccess and is refused, because it is not one of the
			// exempt commands.
			boolean skipAccessCheck = isSaveUnDeliverable && SeDiDriverClient.IsFullAuthorized;
			if (!skipAccessCheck)
				CheckAccess(command);

			String commandId = UUID.randomUUID().toString();
			byte[] data = RemoteCommandHelper.GetRemoteCommand(command, commandId, parameters);
			// Only commands with isSaveUnDeliverable false are rejected while offline; flagged
			// ones go on to registration and sending even without a connection.
			if (!SocketManager.GetInstance().IsConnected() && !isSaveUnDeliverable)
			{
				ServiceDiagnosticsHelper.Save(data, ServiceErrorType.ServerIsUnavailable);
				// Sets SeDiDriverClient.sDisconnectTime to 1 just before the throw, which lands in
				// the catch below.
				SeDiDriverClient.sDisconnectTime = 1;
				throw new ServiceConnectionException();
			}
			RemoteCommandSynchronizerCollection.GetInstance().Add(new RemoteCommandSynchronizer(data, commandId, returnedValueType, callback, isSaveUnDeliverable));

			SendRemoteCommandData(data);
		}
		catch (Exception ex)
		{
			try
			{
				// The failure is reported with a null result. A callback that throws, or a null
				// callback, ends in the inner catch and is only printed.
				callback.Callback(ex, null);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fire-and-forget: built with the GetRemoteCommand overload that takes no command id, with no
	 * connection check and no synchronizer, so no reply is matched. Only the access check or
	 * building can throw to the caller; send failures end in diagnostics.
	 */
	private void ExecuteCommandAsync(RemoteCommands command, RemoteParameter ... parameters) throws Exception
	{
		CheckAccess(command);

		byte[] data = RemoteCommandHelper.GetRemoteCommand(command, parameters);
		SendRemoteCommandData(data);
	}

	/**
	 * Waits for a connection and repeats the call until it returns a result.
	 * RemoteClientException is rethrown, other errors cause a retry.
	 */
	public static <T> T ExecuteUntilReturns(IFunc<T> serverProxyFunc) throws RemoteClientException
	{
		// This never gives up: if the connection never returns it loops forever, checking once per
		// second. An interrupt of the calling thread ends the loop: the interrupt status is
		// restored and null is returned.
		while (true)
		{
			try
			{
				// The connection is polled before every attempt, including after a failed one, so
				// a retry always waits for the socket first.
				while (!SocketManager.GetInstance().IsConnected())
				{
					Thread.sleep(1000);
				}

				// RemoteClientException and InterruptedException are matched before the generic
				// branch, so only other exceptions cause a retry. An InterruptedException thrown
				// by serverProxyFunc itself also ends the loop with null.
				return serverProxyFunc.Func();
			}
			catch (RemoteClientException e0)
			{
				throw e0;
			}
			catch (InterruptedException e3)
			{
				Thread.currentThread().interrupt();
				return null;
			}
			catch (Exception e1)
			{
				// Pause between attempts; afterwards the outer loop checks the connection again
				// and calls serverProxyFunc anew.
				try
				{
					// An interrupt during the retry pause is reported, the thread's interrupt
					// status is restored and the loop ends.
					Thread.sleep(1000);
				}
				catch (InterruptedException e2)
				{
					ToastHelper.showError(54, e2);
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
	}

	/**
	 * Volatile, so a thread that sees a non-null instance in the unlocked check also sees a fully
	 * constructed object.
	 */
	private static volatile ServerProxy instance;

	public static ServerProxy GetInstance()
	{
		// Double-checked locking: the outer check avoids taking the lock once the instance exists,
		// and the inner check under the class lock stops two racing threads from both creating
		// one.
		if (instance == null)
		{
			synchronized (ServerProxy.class)
			{
				if (instance == null)
					instance = new ServerProxy();
			}
		}
		return instance;
	}

	/**
	 * Throws a plain Exception with the localized NeedRegistration text when the driver is not
	 * fully authorized, unless the command is one of the ten listed. Example: SendStatus while
	 * IsFullAuthorized is false is refused, but Ping goes through.
	 */
	private void CheckAccess(final RemoteCommands command) throws Exception
	{
		if (command != RemoteCommands.Login && command != RemoteCommands.CheckDriverAndCorrectServer && command != RemoteCommands.Autorization
				&& command != RemoteCommands.CheckSession && command != RemoteCommands.GetCars && command != RemoteCommands.Ping
				&& command != RemoteCommands.SendOldCommand && command != RemoteCommands.Authentication
				&& command != RemoteCommands.SendRegistrationData && command != RemoteCommands.GetAuthenticationData)
		{
			if (!SeDiDriverClient.IsFullAuthorized)
				throw new Exception(AppContext.getInstance().getString(R.string.NeedRegistration));
		}
	}

	/**
	 * Login, GetCars, Authorization, CheckSession and the two registration calls are exempt from
	 * CheckAccess and pass false for isSaveUnDeliverable. They therefore run before authorization,
	 * but are rejected at once when the socket is down, with the error going to the callback.
	 */
	@Override
	public void Login(IRemoteCallback<ShortNameInfo[]> callback) throws Exception
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.Login, ShortNameInfo[].class, callback, false,
				new RemoteParameter("deviceId", SeDiDriverClient.GetDeviceId()), new RemoteParameter("platform", "Android"),
				new RemoteParameter("version", SeDiDriverClient.APP_VERSION), new RemoteParameter("clientType", "Mobile"));
	}

	@Override
	public void GetCars(final int driverId, final String licenceKey, IRemoteCallback<ShortCarInfo[]> callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetCars, ShortCarInfo[].class, callback, false,
				new RemoteParameter("driverId", driverId), new RemoteParameter("licenceKey", licenceKey));

	}

	/**
	 * Blocking; the (boolean) cast unboxes the returned Object, so a null result throws
	 * NullPointerException here.
	 */
	@Override
	public boolean Authentication(final String carNumber) throws Exception
	{
		return (boolean) ExecuteCommand(RemoteCommands.Authentication, Boolean.TYPE, new RemoteParameter("carNumber", carNumber));
	}

	/**
	 * Sends the same device, platform, version and client type fields as Login plus login and
	 * password, under the RemoteCommands.Autorization constant.
	 */
	@Override
	public void Authorization(final String login, final String password, IRemoteCallback<ShortNameInfo> callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.Autorization, ShortNameInfo.class, callback, false, new RemoteParameter("deviceId",
				SeDiDriverClient.GetDeviceId()),
				new RemoteParameter("platform", "Android"), new RemoteParameter("version", SeDiDriverClient.APP_VERSION), new RemoteParameter(
						"clientType", "Mobile"),
				new RemoteParameter("login", login), new RemoteParameter("password", password));

	}

	/**
	 * Reports the driver's last status and the offered order ids along with device, driver, car,
	 * version and licence key.
	 */
	@Override
	public void CheckSession(final int shortDriverInfoId, final String carNumber, final ClientStatus status, final Integer[] orderIds,
			final String licenceKey, IRemoteCallback<Boolean> callback) throws Exception
	{

		ExecuteCommandAsyncWithCallback(RemoteCommands.CheckSession, Boolean.TYPE, callback, false,
				new RemoteParameter("deviceId", SeDiDriverClient.GetDeviceId()), new RemoteParameter("driverId", shortDriverInfoId), new RemoteParameter(
						"carNumber", carNumber), new RemoteParameter("driverLastStatus", status), new RemoteParameter("offerOrderIds", orderIds),
				new RemoteParameter("version", SeDiDriverClient.APP_VERSION), new RemoteParameter("clientType", "Mobile"), new RemoteParameter(
						"licenceKey", licenceKey));
	}

	@Override
	public void SendRegistrationData(final String mobile, IRemoteCallback<Boolean> callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.SendRegistrationData, Boolean.TYPE, callback, false, new RemoteParameter("phoneNumber", mobile));
	}

	@Override
	public void GetAuthenticationData(final String activationKey, final String deviceId, final String version, IRemoteCallback<MobileAuthenticationData> callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetAuthenticationData, MobileAuthenticationData.class, callback, false,
				new RemoteParameter("activationKey", activationKey), new RemoteParameter("deviceId", deviceId), new RemoteParameter("version", version));
	}

	/**
	 * The status is sent as its toString() text; a null status throws here, before the helper's
	 * try, so it reaches the caller rather than the callback.
	 */
	@Override
	public void SendStatus(ClientStatus status, IRemoteCallback<Boolean> callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.SendStatus, Boolean.TYPE, callback, false, new RemoteParameter("status", status.toString()));
	}

	@Override
	public void CancelAlarm(IRemoteCallback<ClientStatusResult> callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.CancelAlarm, ClientStatusResult.class, callback, false);
	}

	/**
	 * Passes true, so the refusal is registered and sent even while offline, unlike SetOrderStatus
	 * below, which passes false.
	 */
	@Override
	public void RefuseOrderOffer(final int orderId, IRemoteCallback<Boolean> callback) throws Exception
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.RefuseOrderOffer, Boolean.TYPE, callback, true, new RemoteParameter("orderId", orderId));
	}

	@Override
	public void SetOrderStatus(final int orderId, final OrderStatus status, IRemoteCallback<Boolean> callback) throws Exception
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.SetOrderStatus, Boolean.TYPE, callback, false, new RemoteParameter("orderId", orderId),
				new RemoteParameter("status", status));
	}

	/**
	 * With isSaveUnDeliverable true, completion is not rejected offline; cost, reason and
	 * taximeterDetails are sent as given.
	 */
	@Override
	public void CompleteOrder(final int orderId, final double cost, final ReasonChangeCost reason, final String taximeterDetails, IRemoteCallback<Boolean> callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.CompleteOrder, Boolean.TYPE, callback, true, new RemoteParameter("orderId", orderId),
				new RemoteParameter("cost", cost), new RemoteParameter("reason", reason), new RemoteParameter("taximeterDetails", taximeterDetails));
	}

	/**
	 * Fire-and-forget with no parameters; nothing reports whether it arrived.
	 */
	@Override
	public void UpdateDriverState() throws Exception
	{
		ExecuteCommandAsync(RemoteCommands.UpdateDriverState);
	}

	@Override
	public void GetAllDriverOrders(IRemoteCallback<MobileOrderInfo[]> callback) throws Exception
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetAllDriverOrders, MobileOrderInfo[].class, callback, false);
	}

	@Override
	public void SendMessageToCustomer(IRemoteCallback<Boolean> callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.SendMessageToCustomer, Boolean.TYPE, callback, true);
	}

	/**
	 * Raw IRemoteCallback, so the reply type is fixed only by Boolean.class, not by the compiler.
	 */
	@Override
	public void TakeBourseOrder(final int orderId, final boolean filterByWorkingTime, final IRemoteCallback callback)
			throws Exception
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.TakeBourseOrder, Boolean.class, callback, true,
				new RemoteParameter("orderId", orderId), new RemoteParameter("filterByWorkingTime", filterByWorkingTime));
	}

	@Override
	public void MakeAuctionOfferNew(final int auctionId, final double value, final AuctionUnit unit, final String externalSystem, IRemoteCallback<AuctionOfferResult> callback)
			throws Exception
	{
		// value is sent under the name totalCharge and waitingTime is always 0, so callers cannot
		// set a waiting time here.
		ExecuteCommandAsyncWithCallback(RemoteCommands.MakeAuctionOfferNew, AuctionOfferResult.class, callback, true, new RemoteParameter("auctionId", auctionId),
				new RemoteParameter("totalCharge", value), new RemoteParameter("unit", unit), new RemoteParameter("waitingTime", 0),
				new RemoteParameter("externalSystem", externalSystem));
	}

	@Override
	public void LoadBourseOrderOffers(final int pageSize, final Integer[] incomeIds, IRemoteCallback<OfferOrder[]> callback) throws Exception
	{
		// pageSize is sent as maxBourseOrders together with the order ids passed in.
		ExecuteCommandAsyncWithCallback(RemoteCommands.LoadBourseOrderOffers, OfferOrder[].class, callback, false, new RemoteParameter("maxBourseOrders", pageSize),
				new RemoteParameter("orderIds", incomeIds));
	}

	@Override
	public void LoadAuctions(final int pageSize, IRemoteCallback<MobileAuction[]> callback) throws Exception
	{
		// pageSize is sent as maxAuctions.
		ExecuteCommandAsyncWithCallback(RemoteCommands.LoadAuctions, MobileAuction[].class, callback, false, new RemoteParameter("maxAuctions", pageSize));
	}

	@Override
	public void IssueQiwiBill(final double paymentSum) throws Exception
	{
		// The callback passed here is empty, so the String reply and any error, including an
		// access refusal, are dropped; the caller sees no outcome.
		ExecuteCommandAsyncWithCallback(RemoteCommands.IssueQiwiBill, String.class, new IRemoteCallback() {
			@Override
			public void Callback(Exception ex, Object result) throws Exception
			{ }
		}, true, new RemoteParameter("amount", paymentSum));
	}

	@Override
	public void SendServiceDiagnosticsData(final ServiceDiagnosticsItem[] commands) throws Exception
	{
		// Fire-and-forget upload of stored diagnostics items; if this send fails,
		// SendRemoteCommandData stores that payload in diagnostics as well.
		ExecuteCommandAsync(RemoteCommands.SendServiceDiagnosticsData, new RemoteParameter("diagnosticsItems", commands));
	}

	@Override
	public long Ping(final long millisecond, final boolean checkAuthorization) throws Exception
	{
		// Blocking and exempt from CheckAccess; the reply comes back as Long.class.
		Object result = ExecuteCommand(RemoteCommands.Ping, Long.class, new RemoteParameter("millisecond", millisecond), new RemoteParameter(
				"checkAuthorization", checkAuthorization));
		// Unboxing cast; a null result throws NullPointerException.
		return (long) result;
	}

	@Override
	public void SendOldCommand(final byte[] command) throws Exception
	{
		// Wraps the given raw command bytes as one parameter of a new fire-and-forget command;
		// exempt from CheckAccess.
		ExecuteCommandAsync(RemoteCommands.SendOldCommand, new RemoteParameter("command", command));
	}

	@Override
	public void RemoveDriverFromDevice() throws Exception
	{
		ExecuteCommandAsync(RemoteCommands.RemoveDriverFromDevice);
	}

	@Override
	public void UpdateGpsData2(final LatLong latLng, final int speed, final String gpsDate, final GPSStatus status, final int activeSatelites, final int accuracy) throws Exception
	{
		// Fire-and-forget position report: coordinates, speed, the date string as given, GPS
		// status, satellite count and accuracy.
		ExecuteCommandAsync(RemoteCommands.UpdateGpsData2, new RemoteParameter("position", latLng), new RemoteParameter("speed", speed),
				new RemoteParameter("gpsDate", gpsDate), new RemoteParameter("gpsStatus", status),
				new RemoteParameter("activeSatelites", activeSatelites), new RemoteParameter("accuracy", accuracy));
	}

	@Override
	public void GetDistrictsByIds(final int[] ids, IRemoteCallback<DistrictM[]> callback) throws Exception
	{
		// The int array of ids is sent as one parameter.
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetDistrictsByIds, DistrictM[].class, callback, true, new RemoteParameter("ids", ids));
	}

	@Override
	public void ConfirmOrderInWay(final int orderId, final IRemoteCallback callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.ConfirmOrderInWay, Boolean.class, callback, true, new RemoteParameter("orderId", orderId));
	}

	@Override
	public void SendReadReceiveOrder(final int orderId, final IRemoteCallback callback) throws Exception
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.SendReadReceiveOrder, Boolean.class, callback, true, new RemoteParameter("orderId", orderId));
	}

	@Override
	public void GetDriverFilter(final IRemoteCallback<MobileDriverFilter> iRemoteCallback)
	{
		// The helper call is made inside an IFunc given to AsyncAction.run, whose own return value
		// is null; results and errors still arrive only through iRemoteCallback.
		AsyncAction.run(new IFunc<Object>()
		{
			@Override
			public Object Func() throws Exception
			{
				ExecuteCommandAsyncWithCallback(RemoteCommands.GetDriverFilter, MobileDriverFilter.class, iRemoteCallback, true);
				return null;
			}
		});
	}

	@Override
	public void SaveDriverFilter(final MobileDriverFilter filter, final IRemoteCallback iRemoteCallback) throws Exception
	{
		AsyncAction.run(new IFunc<Object>()
		{
			@Override
			public Object Func() throws Exception
			{
				// Unlike GetDriverFilter, this passes false, so saving the filter while offline is
				// rejected and reported to iRemoteCallback.
				ExecuteCommandAsyncWithCallback(RemoteCommands.SaveDriverFilter, Boolean.class, iRemoteCallback, false,
						new RemoteParameter("filter", filter));
				return null;
			}
		});
	}

	@Override
	public void ChangeMobileDriverSubscriptionForOrder(final int driverId, final MobileDriverSubscriptionForOrder subscriptions) throws Exception
	{
		// Blocking with no result; access, connection and wait failures are thrown to the caller.
		ExecuteCommand(RemoteCommands.ChangeMobileDriverSubscriptionForOrder, new RemoteParameter("driverId", driverId), new RemoteParameter("subscription", subscriptions));
	}

	public void DeleteMobileDriverSubscriptionForOrder(final int subscriptionId, final IRemoteCallback callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.DeleteMobileDriverSubscriptionForOrder, Boolean.class, callback, true, new RemoteParameter("subscriptionId", subscriptionId));
	}

	@Override
	public void GetMobileDriverSubscriptionsForOrder(final IRemoteCallback iRemoteCallback, final int driverId) throws Exception
	{
		// The callback comes first in this signature; the reply type is an array of subscriptions.
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetMobileDriverSubscriptionsForOrder, MobileDriverSubscriptionForOrder[].class, iRemoteCallback, true, new RemoteParameter("driverId", driverId));
	}

	@Override
	public void MakeOrderOffer(final IRemoteCallback iRemoteCallback, final int orderId, final int offeredValue) throws Exception
	{
		// offeredValue is sent as an int, whereas MakeAuctionOfferNew sends a double.
		ExecuteCommandAsyncWithCallback(RemoteCommands.MakeOrderOffer, Boolean.class, iRemoteCallback, true, new RemoteParameter("orderId", orderId), new RemoteParameter("offeredValue", offeredValue));
	}

	@Override
	public void SendMessageForRoule(final UserRoleType type, final String message) throws Exception
	{
		// As with IssueQiwiBill, the callback is empty, so the outcome is discarded.
		ExecuteCommandAsyncWithCallback(RemoteCommands.SendMessageForRoule, Boolean.class, new IRemoteCallback() {
			@Override
			public void Callback(Exception ex, Object result) throws Exception {

			}
		}, true, new RemoteParameter("roleType", type), new RemoteParameter("message", message));
	}

	@Override
	public void TryCompleteOrderWithCard(final int orderId, final double cost, IRemoteCallback<Boolean> callback)
	{
		// Sends only orderId and cost; CompleteOrderWithCard below adds the reason and taximeter
		// details.
		ExecuteCommandAsyncWithCallback(RemoteCommands.TryCompleteOrderWithCard, Boolean.class, callback, true,
				new RemoteParameter("orderId", orderId), new RemoteParameter("cost", cost));
	}

	@Override
	public void CompleteOrderWithCard(final int orderId, final double cost, final ReasonChangeCost reason, IRemoteCallback callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.CompleteOrderWithCard, Boolean.class, callback, true, new RemoteParameter("orderId", orderId),
				new RemoteParameter("cost", cost), new RemoteParameter("reason", reason), new RemoteParameter("taximeterDetails", ""));
	}

	@Override
	public void GetFineSumRangeForRefusalOfOrder(int orderId, IRemoteCallback callback) throws Exception
	{
		// The fine range arrives as a String reply.
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetFineSumRangeForRefusalOfOrder, String.class, callback, true, new RemoteParameter("orderId", orderId));
	}

	@Override
	public void SendSms(String number, String text, IRemoteCallback<Boolean> callback) throws Exception
	{
		// заглушка
	}

	@Override
	public void GetDriverBadge(IRemoteCallback<DriverBadge> callback) throws Exception
	{
		// No parameters; the badge is returned through the callback.
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetDriverBadge, DriverBadge.class, callback, true);
	}

	@Override
	public void SetPhoto(final byte[] imageBytes, IRemoteCallback callback) throws Exception
	{
		// The image bytes travel as a single parameter inside one framed command, and
		// SendRemoteCommandData sizes the frame to fit them.
		ExecuteCommandAsyncWithCallback(RemoteCommands.SetPhoto, Boolean.class, callback, true, new RemoteParameter(
				"photo", imageBytes));
	}

    @Override
	public void RefuseDriverOrder(int orderId, IRemoteCallback< Boolean > callback) throws Exception
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.RefuseDriverOrder, Boolean.class, callback, true, new RemoteParameter("orderId", orderId));
	}

	@Override
	public void SaveEventDurationCallDriverToCustomer(IRemoteCallback callback, String phoneNumber, int duration,
											   int orderId, DateTime callStartTime, DateTime callEndTime) throws Exception
	{
		// The start and end times are sent as Joda DateTime values; duration is passed separately
		// and is not derived from them here.
		ExecuteCommandAsyncWithCallback(RemoteCommands.SaveEventDurationCallDriverToCustomer, Boolean.class,
				callback, true, new RemoteParameter("phoneNumber", phoneNumber),
				new RemoteParameter("duration", duration), new RemoteParameter("orderId", orderId),
				new RemoteParameter("callStartTime", callStartTime),
				new RemoteParameter("callEndTime", callEndTime));
	}

    @Override
    public void RegisterNewOrder(IRemoteCallback<Boolean> callback, DriverOrderRegistration dor) throws Exception
    {
        // The whole DriverOrderRegistration is sent as the single order parameter.
        ExecuteCommandAsyncWithCallback(RemoteCommands.RegisterNewOrder, Boolean.class, callback, true, new RemoteParameter("order", dor)  );
    }

	@Override
	public void GetQiwiPhoneForPaymentNew(IRemoteCallback<QiwiWalletDetailedPaymentInfo> callback, double amount, String clientPhone) throws Exception
	{
		// Sends the amount and the client's phone under phoneFrom.
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetQiwiPhoneForPaymentNew, QiwiWalletDetailedPaymentInfo.class,
				callback, true, new RemoteParameter("amount", amount),
				new RemoteParameter("phoneFrom", clientPhone));
	}

	@Override
	public void GetTariff2(IRemoteCallback<MobileTariffInfo> callback) throws Exception
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetTariff2, MobileTariffInfo.class, callback, true);
	}

	@Override
	public void ConfirmOrder(final int orderId, final int time, IRemoteCallback<OrderConfirmationResultInfo> callback) throws Exception
	{
		// time is sent as timeOfFilingCar.
		ExecuteCommandAsyncWithCallback(RemoteCommands.ConfirmOrder, OrderConfirmationResultInfo.class, callback, true, new RemoteParameter("orderId", orderId),
				new RemoteParameter("timeOfFilingCar", time));
	}

	@Override
	public void ConfirmExternalOrder(final int orderId, final String externalSystem, final int driverArrivalTime, IRemoteCallback<OrderConfirmationResultInfo> callback)
	{
		// Same reply type as ConfirmOrder, with the external system name sent as system.
		ExecuteCommandAsyncWithCallback(RemoteCommands.ConfirmExternalOrder, OrderConfirmationResultInfo.class, callback, true, new RemoteParameter("orderId", orderId),
				new RemoteParameter("system", externalSystem), new RemoteParameter("timeOfFilingCar", driverArrivalTime));
	}

	@Override
	public void GetCarPhotoId(final CarPhotoType photoType, IRemoteCallback<Integer> callback)
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetCarPhotoId, Integer.class, callback, true, new RemoteParameter("photoType", photoType));
	}

	@Override
	public void RequestPhotoControl() throws Exception
	{
		// Blocking request with no parameters and no result.
		ExecuteCommand(RemoteCommands.RequestPhotoControl);
	}

	@Override
	public void CheckDriverAndCorrectServer(final String phoneNumber, IRemoteCallback<MobileAuthenticationInfo> callback) throws Exception
	{
		// Exempt from CheckAccess, so it works before sign-in, and passes true for
		// isSaveUnDeliverable.
		ExecuteCommandAsyncWithCallback(RemoteCommands.CheckDriverAndCorrectServer, MobileAuthenticationInfo.class,
										callback, true, new RemoteParameter("phoneNumber", phoneNumber));
	}

	@Override
	public void ChangeOrderRouteEvent(int orderId, RouteChangeType reason) throws Exception
	{
		// reason is sent as its toString() text; a null reason throws before anything is sent.
		ExecuteCommandAsync(RemoteCommands.ChangeOrderRouteEvent, new RemoteParameter("orderId", orderId),
				new RemoteParameter("reason", reason.toString()));
	}

	@Override
	public void GetDriverCompanyInfo(final IRemoteCallback<MobileDriverRating> callback) throws Exception
	{
		ExecuteCommandAsyncWithCallback(RemoteCommands.GetDriverCompanyInfo, MobileDriverRating.class, callback, true);
	}

	@Override
	public void CancelQiwiWalletBill(int billId, IRemoteCallback<Boolean> callback) throws Exception
	{
		// Passes false, so cancelling a bill is rejected while offline, unlike IssueQiwiBill,
		// which passes true.
		ExecuteCommandAsyncWithCallback(RemoteCommands.CancelQiwiWalletBill, Boolean.class, callback, false, new RemoteParameter("billId", billId));
	}
}
