/*
 * Runs the driver app's login handshake with the server and passes server commands on to a UI
 * Handler as short string codes wrapped in MessageObject. Socket connect and disconnect events
 * from SocketManager arrive through the handler set in the constructor. On connect,
 * onServerConnect takes one of three paths: a saved auto-login, a first-time driver list request,
 * or a session check for the current selection. HandleOldCommand parses binary frames into
 * ServerCommandData, and receiveCommand dispatches them; it fills the drivers and cars vectors
 * that selectedDriver and selectedCar index into. Each send method builds its request in one
 * shared builder, holding the Utils.SENDING_SYNC lock.
 */
package sedi.android.net;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.async.IActionFeedback;
import sedi.android.async.IFunc;
import sedi.android.async.ProgressDialogHelper;
import sedi.android.consts.AuthenticationForbiddenReason;
import sedi.android.net.remote_command.ErrorMessageHelper;
import sedi.android.net.remote_command.Exceptions.RemoteClientException;
import sedi.android.net.remote_command.IRemoteCallback;
import sedi.android.net.remote_command.RemoteCommandSynchronizerCollection;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceDiagnosticsHelper;
import sedi.android.net.remote_command.ServiceDiagnostics.ServiceDiagnosticsItem;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.net.socket_helper.SocketWrapperEvents;
import sedi.android.net.transfer_object.ShortCarInfo;
import sedi.android.net.transfer_object.ShortNameInfo;
import sedi.android.objects.Driver;
import sedi.android.timer_tasks.NetworkStateObserver;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.AutoLoginInfo;
import sedi.android.utils.BourseManager;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;
import sedi.driverclient.SeDiDriverClient;

/***
 * Класс логина и отправки уникального номера на сервер, также обработка полученных команд
 * 
 */
public final class ServerConnection implements ICommandReceiver {

	/**
	 * Set by reset and sent by doDriverLogin as the uniqueNumber argument of the getdrivers
	 * request.
	 */
	private String uniqueNumber;
	private String userLogin;
	private String userPassword;
	/**
	 * Appended to by the drivers and AutoAuthorization commands, refilled by onServerConnect, and
	 * replaced outright by setSelectedDriver with the client's list.
	 */
	private Vector<ShortNameInfo> drivers = new Vector<ShortNameInfo>();
	/**
	 * Index into drivers; -1 means no driver chosen yet. Later calls use elementAt with it, so a
	 * stale or -1 value throws there.
	 */
	private int selectedDriver = -1;
	private Vector<ShortCarInfo> cars = new Vector<ShortCarInfo>();
	private int selectedCar = -1;

	/**
	 * Target for every SendMsg; while it is null, posted codes are silently dropped.
	 */
	private Handler messageHandler;

	/**
	 * Picks device-registration texts over login texts for the number reply; Disconnect sets it
	 * back to true.
	 */
	private boolean isFirstConnect = true;

	/**
	 * The two choice flags make receiveCommand post ISD or ISC only once until a selection or
	 * reset clears them.
	 */
	public boolean waitingForLoginData = false;
	public boolean waitingForDriverChoise = false;
	public boolean waitingForCarChoise = false;

	/**
	 * One builder shared by all send methods, so each one holds the Utils.SENDING_SYNC lock while
	 * it runs clean, set, add and build.
	 */
	private ServerCommandBuilder commandBuilder = new ServerCommandBuilder();

	/**
	 * Registers this instance as the socket event sink. After onServerConnect runs, Connected also
	 * zeroes the client's disconnect time and resets network timeouts.
	 */
	public ServerConnection() {
		SocketManager.GetInstance().SetSocketEventHandler(new SocketWrapperEvents() {

			@Override
			public void Connected() {
				onServerConnect();
				SeDiDriverClient.sDisconnectTime = 0;
				NetworkStateObserver.ResetTimeouts();
			}

			@Override
			public void Disconnected() {
				onServerDisconnect();
			}
		});
	}

	/**
	 * Must run before messages can reach the UI, since it supplies the Handler. It clears only the
	 * driver and car choice flags; waitingForLoginData is left as it was.
	 */
	public void reset(String number, Handler handler) {
		uniqueNumber = number;
		messageHandler = handler;

		waitingForDriverChoise = false;
		waitingForCarChoise = false;
	}

	@Override
	public void onConnectionError() {
		// Only posts the ICERR code to the UI handler; no state changes here.
		SendMsg("ICERR");
	}

	/**
	 * установлена связь с сервером - функция из интерфейса ICommandReceiver
	 *
	 */
	@Override
	public void onServerConnect() {
		try {
			// Tells pending remote command synchronizers the link is up before any login request
			// goes out.
			RemoteCommandSynchronizerCollection.GetInstance().ServerConnected();

			final AutoLoginInfo login = AutoLoginInfo.Load();

			// A saved AutoLoginInfo wins over the other branches. Both vectors are rebuilt with
			// one entry each, so index 0 is valid for later CheckSession and ChangeAutoLogin
			// calls.
			if (login != null) {

				if(!SeDiDriverClient.IsFullAuthorized)
					ProgressDialogHelper.Show("Автовход");

				selectedCar = 0;
				selectedDriver = 0;

				drivers.clear();
				cars.clear();
				drivers.add(new ShortNameInfo(login.DriverId, login.DriverName, login.Licence));
				cars.add(new ShortCarInfo(-1, login.CarNumber));
				// A new ShortNameInfo is built from the same login values and stored in the Driver
				// singleton along with the car number.
				Driver.getInstance().setDriver(new ShortNameInfo(login.DriverId, login.DriverName, login.Licence));
				Driver.getInstance().setCarNumber(login.CarNumber);

				// Reports the current driver status and the bourse order ids with the session
				// check. The callback always hides the progress dialog first, then handles the
				// error or the result.
				ServerProxy.GetInstance().CheckSession(login.DriverId, login.CarNumber, SeDiDriverClient.Instance.getDriverStatus(), BourseManager.getInstance().GetBourseOrderIds(),login.Licence, new IRemoteCallback<Boolean>() {
					@Override
					public void Callback(Exception ex, Boolean result)
					{
						ProgressDialogHelper.Hide();

						if(ex != null)
						{
							// This message text and any RemoteClientException both wipe the saved
							// login, so the next connect falls to another branch.
							if(ex.getMessage().equalsIgnoreCase("Need licence key")) {
								AutoLoginInfo.Clear();
							}

							if (ex.getMessage().equalsIgnoreCase("YouNeedUpdateProgramm")){//требуется обновить программу
								showUpdateDialog();
							}

							if(ex instanceof RemoteClientException)
								AutoLoginInfo.Clear();

							ErrorMessageHelper.ShowMessage(ex);
						}
						else
						{
							// A false result also clears the saved login. Only a true result calls
							// onServerConnected on the client.
							SeDiDriverClient.IsFullAuthorized = result;

							if (!result) {
								AutoLoginInfo.Clear();
							} else
							{
								SeDiDriverClient.Instance.onServerConnected();
							}
						}
					}
				});
			} else if (SeDiDriverClient.IsFirstAuthorization) {
				// First authorization: asks for the driver list. A null result still triggers
				// onDriversReceived, with an empty vector.
				ServerProxy.GetInstance().Login(new IRemoteCallback<ShortNameInfo[]>() {
					@Override
					public void Callback(Exception ex, ShortNameInfo[] result) {
						ProgressDialogHelper.Hide();

						if (ex != null) {
							// The "no connection" message text is only logged; any other error
							// text is shown in a message box.
							if (ex.getMessage().equalsIgnoreCase("YouNeedUpdateProgramm")){//требуется обновить программу
								showUpdateDialog();
							}else if(!ex.getMessage().equals("Нет соединения с сервером!"))
								MessageBox.show(ex.getMessage(), AppContext.getInstance().getString(R.string.Error));
							else
								LogUtil.log(1,ex.getMessage());
						} else {
							drivers.clear();
							if (result != null) {
								for (ShortNameInfo driver : result) {
									drivers.add(driver);
								}
							}

							SeDiDriverClient.Instance.onDriversReceived(drivers, true);
						}
					}
				});
			} else {
				// Reconnect after an earlier manual choice. It reads drivers and cars through
				// selectedDriver and selectedCar, so both must still be valid indices, or the
				// catch below shows an error.
				ServerProxy.GetInstance().CheckSession(drivers.elementAt(selectedDriver).Id,
						cars.elementAt(selectedCar).CarNumber, SeDiDriverClient.Instance.getDriverStatus(), BourseManager.getInstance().GetBourseOrderIds(), SeDiDriverClient.Instance.getLicence(drivers.elementAt(selectedDriver).Id),
						new IRemoteCallback<Boolean>() {
							@Override
							public void Callback(Exception ex, Boolean result) {
								ProgressDialogHelper.Hide();

								if (ex != null) {
									if (ex.getMessage().equalsIgnoreCase("YouNeedUpdateProgramm")){//требуется обновить программу
										showUpdateDialog();
									}else
										ErrorMessageHelper.ShowMessage(ex);
								} else {
									SeDiDriverClient.IsFullAuthorized = result;
									if (!result) {
										// On a false session result, the user sees an error box
										// and NAT is posted.
										MessageBox.show("Ошибка авторизации", R.string.Error);
										SendMsg("NAT");
									}
								}
							}
						});
			}
		} catch (Exception e) {

			ToastHelper.showError(43,e);
		}

	}

	/**
	 * Two-button dialog; only Update acts.
	 */
	private void showUpdateDialog(){
		MessageBox.show(getString(R.string.incorrect_app_version),
				getString(R.string.Error),
				new UserChoiseListener() {
					@Override
					public void OnOkClick() {
						super.OnOkClick();
						try {
							// Tries the market: URI first. If startActivity throws, for example
							// because no app handles that scheme, it opens the store's https page
							// instead.
							String MARKET_URI = "market://details?id=";
							SeDiDriverClient.Instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(MARKET_URI+AppContext.getInstance().getPackageName())));
						} catch (Exception e) {
							String MARKET_URL = "https://play.google.com/store/apps/details?id=";
							SeDiDriverClient.Instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(MARKET_URL + AppContext.getInstance().getPackageName())));
						}
					}

					@Override
					public void onCancelClick() {
						super.onCancelClick();
					}

				}
				, true
				, new int[]{R.string.Update,R.string.Close});
	}

	/**
	 * Разрыв соединения с сервером - функция из интерфейса ICommandReceiver
	 *
	 */
	@Override
	public void onServerDisconnect() {
		// Synchronizers are told first, then OD is posted; Disconnect posts OD the same way.
		RemoteCommandSynchronizerCollection.GetInstance().ServerDisconnected();
		SendMsg("OD");
	}

	public void onError(Exception e) {

	}

	/**
	 * отправка сообщения в вызвавший поток
	 * 
	 * @param message
	 *            команда
	 * @param params
	 *            аргументы
	 */

	private void SendMsg(String message, Object... params) {
		// obtainMessage ties the message to this handler, so sendMessage delivers it on that
		// handler's thread.
		if (messageHandler != null) {
			Message msg = messageHandler.obtainMessage();
			msg.obj = new MessageObject(message, params);
			messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Функция логина водителя
	 * @throws Exception 
	 * 
	 */

	public void doDriverLogin() throws Exception {
		// With no driver chosen, the list is emptied and fetched again over getdrivers; the reply
		// arrives later as a drivers command. Otherwise the existing choice is replayed.
		if (selectedDriver == -1) {
			drivers.removeAllElements();
			try {
				sendDataGetDriver(uniqueNumber);
			} catch (Exception e) {
				ToastHelper.showError(41, e);
			}
		} else {
			setSelectedDriver(selectedDriver);
		}
	}

	/**
	 * В MainActivity позволяет выбрать водителя и затем машину
	 * 
	 * @param selected
	 *            -1 водитель не выбран, иначе - номер водителя в списке
	 * 
	 * @throws Exception
	 */

	public void setSelectedDriver(int selected) throws Exception {
		// The flag is cleared before the index is stored, so a later drivers command can post ISD
		// again.
		waitingForDriverChoise = false;
		this.selectedDriver = selected;

		// Swaps in the client's list, so the index refers to the list the user actually saw.
		drivers = SeDiDriverClient.Instance.getDeviceDrivers();

		// An index one past the end means the extra entry was picked. For example, with 3 drivers,
		// selected == 3 posts NAT. With -1 nothing is requested.
		if (selectedDriver == drivers.size()) {
			SendMsg("NAT");
		} else {
			if (selectedDriver != -1) {
				GetDriverCars(drivers.elementAt(selectedDriver).Id, SeDiDriverClient.Instance.getLicence(drivers.elementAt(selectedDriver).Id));
				Driver.getInstance().setName(drivers.elementAt(selectedDriver).Name);
				Driver.getInstance().setId(drivers.elementAt(selectedDriver).Id);
			}
		}
	}

	/**
	 *  В MainActivity, позволяет выбрать машину, как только мы выбрали машину - отправляем отчет серверу
	 *  Вызывается с обратной связи о выборе машины
	 * @param selected 
	 * @throws IOException 
	 */

	public void setSelectedCar(int selected) throws IOException {
		// -1 means no car was chosen and drops the connection. Any other index starts
		// authentication.
		waitingForCarChoise = false;

		this.selectedCar = selected;

		if (this.selectedCar != -1) {
			sendRegistrationResponce();
		} else {
			Disconnect();
		}
	}

	/**
	 * Authenticates the chosen car off the UI thread; the outcome is handled in FeedbackUiThread.
	 */
	private void sendRegistrationResponce() throws IOException {
		try {
			// This local reads the client's car list, not the cars field, and selectedCar must
			// index into it.
			Vector<ShortCarInfo> cars = SeDiDriverClient.Instance.getDriverCars();
			final String carNumber = cars.elementAt(selectedCar).CarNumber;

			ProgressDialogHelper.Show();

			// Authentication runs in the background; FeedbackUiThread receives either the
			// exception or the Boolean result.
			AsyncAction.run(new IFunc<Boolean>() {

						@Override
						public Boolean Func() throws Exception {
							return ServerProxy.GetInstance().Authentication(carNumber);
						}

					}, new IActionFeedback<Boolean>() {

				@Override
				public void FeedbackUiThread(
						Exception actionException,
						Boolean result) {
					ProgressDialogHelper.Hide();
					// Any failure disconnects. A RemoteClientException or a false result also
					// forgets the saved login.
					if(actionException!=null){
						ErrorMessageHelper.ShowMessage(actionException);
						if(actionException instanceof RemoteClientException)
							AutoLoginInfo.Clear();
						
						Disconnect();
					}else{
						final boolean authenticated = result;
						if(!authenticated){
							AutoLoginInfo.Clear();
							Disconnect();
						}else{
							// Marks the session as fully authorized, so later connects skip the
							// first-authorization branch.
							SeDiDriverClient.IsFullAuthorized = true;
							SeDiDriverClient.IsFirstAuthorization = false;
							
							try {
								// Stored service diagnostics are uploaded once, then cleared, so
								// they are not sent twice.
								ServiceDiagnosticsItem[] diagnostic = ServiceDiagnosticsHelper.Load();

								if (diagnostic.length > 0) {
									ServerProxy.GetInstance().SendServiceDiagnosticsData(diagnostic);
									ServiceDiagnosticsHelper.Clear();
								}

								// A background task sleeps 5000 ms and then requests balance info;
								// the UI flow carries on without waiting.
								AsyncAction.run(new IFunc<Object>() {

									@Override
									public Object Func()
											throws Exception {
										Thread.sleep(5000);
										sendGetBalanceInfo();
										return null;
									}
								});


								if (authenticated) {
									// OC is posted before the car number is stored in the Driver
									// singleton.
									SendMsg("OC");
									Driver.getInstance().setCarNumber(carNumber);


								} else {
									SendMsg("OD");
								}
							} catch (Exception e) {
								ToastHelper.showError(48,e);
							}
						}
					}
					
				}
			});
			
		} catch (Exception e) {
			ToastHelper.showError(49,e);
		}
	}

	/**
	 * Shows a loading dialog until GetCars calls back. The cars field is refilled only on success.
	 */
	private void GetDriverCars(int driverId, String licence) {

		ProgressDialogHelper.Show(AppContext.getInstance()
				.getString(R.string.msg_LoadCarList));

		ServerProxy.GetInstance().GetCars(driverId, licence, new IRemoteCallback<ShortCarInfo[]>() {

			@Override
			public void Callback(Exception ex, ShortCarInfo[] result) {
				ProgressDialogHelper.Hide();
				if (ex != null) {
					// A missing licence key opens the SMS auth dialog instead of showing an error;
					// the comparison is null-safe.
					if("Need licence key".equalsIgnoreCase(ex.getMessage())){
						SeDiDriverClient.Instance.showSmsAuthDialog();
					} else {
						MessageBox.show(ex.getMessage() != null ? ex.getMessage() : getString(R.string.ServerResponceError));
						ErrorMessageHelper.ShowMessage(ex);
					}
				} else {
					// Replaces the previous car list. A null result gives an empty list, which is
					// still passed to onCarsReceived.
					cars.removeAllElements();
					if (result != null) {
						for (ShortCarInfo car : result) {
							cars.add(car);
						}
					}

					SeDiDriverClient.Instance.onCarsReceived(cars, true);
				}
			}
		});
	}

	/**
	 * Разрыв соединения с сервером
	 */
	public void Disconnect() {
		// Posts OD and resets isFirstConnect before closing the socket. The socket's Disconnected
		// event may then post OD again through onServerDisconnect.
		SendMsg("OD");
		isFirstConnect = true;
		SocketManager.GetInstance().Disconnect();
	}

	private String getString(int id) {
		return AppContext.getInstance().getString(id);
	}
	
	/**
	 * принимает команду с сервера и отсылает сообщения соответствующие на нее
	 */
	@Override
	public void receiveCommand(ServerCommandData command) {

		// Drops null commands and commands with an empty name.
		if (command == null || command.getCommandName().length() == 0) {
			return;
		}
		if (command.isCommand("number")) { // включение режима ввода пароля
			if (command.getParams().length > 0) {
				// Boolean.valueOf gives true only for "true", ignoring case; any other text counts
				// as failure.
				final boolean success = Boolean.valueOf(command.getParams()[0]);
				if (!success) {
					SendMsg("IM", (isFirstConnect ? getString(R.string.DeviceFail) : getString(R.string.LoginFail)));
					// On failure, the message is shown, waitingForLoginData is set, and IANIM and
					// IL are posted in that order.
					waitingForLoginData = true;
					SendMsg("IANIM");
					SendMsg("IL");
				} else {
					SendMsg("IM", (isFirstConnect ? getString(R.string.DeviceRegistrationOk) : getString(R.string.LoginOk)));
					try {

						// The AUTO_AUTHORIZATION preference picks between the AutoAuthorization
						// request and the normal driver list flow.
						if(Prefs.getBool("AUTO_AUTHORIZATION"))
							sendAutoAuthorization();
						else
							doDriverLogin();
					} catch (Exception e) {
						onError(e);
						ToastHelper.showError(44,e);
					}
				}
			}
		} else if (command.isCommand("drivers")) {
			// параметры идут тройками: id, имя, лицензия
			for (int i = 0; i + 2 < command.getParams().length; i += 3) {
				// Groups of three parameters (id, name, licence) are appended to the existing
				// list. For example, 7 parameters give two drivers, because at i=6 the check 8 < 7
				// fails, so the last parameter is ignored. A non-numeric id throws
				// NumberFormatException.
				drivers.addElement(new ShortNameInfo(Integer.parseInt(command.getParams()[i]), command.getParams()[i + 1], command.getParams()[i + 2]));
			}
			if (!waitingForDriverChoise) {
				waitingForDriverChoise = true;
				SendMsg("ISD", drivers);
			}
		} else if (command.isCommand("cars")) {
			// Pairs of parameters (id, number). The i++ inside the call skips the consumed number.
			// For example, [12, A1, 15] adds car 12 "A1", and the lone 15 is ignored.
			for (int i = 0; i < command.getParams().length; i++) {
				if (i + 1 < command.getParams().length) {
					cars.addElement(new ShortCarInfo(Integer.parseInt(command.getParams()[i++]), command.getParams()[i]));
				}
			}
			if (!waitingForCarChoise) {
				waitingForCarChoise = true;
				SendMsg("ISC", cars);
			}
		} else if (command.isCommand("registration")) {
			// connected stays false unless the first parameter is "ok", so every other reply ends
			// by posting OD.
			boolean connected = false;
			// Reads params[0] without a length check; an empty parameter list throws here.
			if (command.getParams()[0].equalsIgnoreCase("authenticationfail")) {
				int flags = Integer.parseInt(command.getParams()[1]);
				String msg = "";
				// The flag value from params[1] is tested against 32 and 16, and the message texts
				// are joined. If neither test passes, IM is posted with an empty string.
				if (AuthenticationForbiddenReason.CheckFlag(flags, 32)) {
					msg += AppContext.getInstance()
							.getString(R.string.msg_RoleFailure) + "\r\n";
				}

				if (AuthenticationForbiddenReason.CheckFlag(flags, 16)) {
					msg += AppContext.getInstance().getString(R.string.msg_DeniedByAdmin);
				}

				SendMsg("IM", msg);

			} else if ("ok".equalsIgnoreCase(command.getParams()[0])) {
				// Same success steps as in sendRegistrationResponce: set the authorization flags,
				// upload diagnostics, then request the balance after a delay.
				connected = true;

				SeDiDriverClient.IsFullAuthorized = true;
				SeDiDriverClient.IsFirstAuthorization = false;
				try {
					ServiceDiagnosticsItem[] diagnostic = ServiceDiagnosticsHelper.Load();

					if (diagnostic.length > 0) {
						ServerProxy.GetInstance().SendServiceDiagnosticsData(diagnostic);
						ServiceDiagnosticsHelper.Clear();
					}

					AsyncAction.run(new IFunc<Object>() {

						@Override
						public Object Func()
								throws Exception {
							Thread.sleep(5000);
							sendGetBalanceInfo();
							return null;
						}
					});
					
				} catch (Exception e) {
					ToastHelper.showError(45,e);
				}
			} else if ("driver".equalsIgnoreCase(command.getParams()[0])) {
				// Builds the status text from the current selection, so selectedDriver must be a
				// valid index.
				SendMsg("IM", AppContext.getInstance().getString(R.string.Driver) + " " + drivers.elementAt(selectedDriver).Name + " " + AppContext.getInstance().getString(R.string.Online));
			} else if ("car".equalsIgnoreCase(command.getParams()[0])) {
				SendMsg("IM", AppContext.getInstance().getString(R.string.Car) + " " + cars.elementAt(selectedCar).CarNumber + " " + AppContext.getInstance().getString(R.string.Online));
			} else if ("fail".equalsIgnoreCase(command.getParams()[0])) {
				SendMsg("IM", AppContext.getInstance().getString(R.string.RegistrationFail));

			}
			// OC follows only the ok reply; every other registration reply posts OD.
			if (connected) {
				SendMsg("OC");
			} else {
				SendMsg("OD");
			}
		} else if (command.isCommand("AutoAuthorization")) {
			// Needs more than two parameters; shorter replies are ignored without any message.
			String[] params = command.getParams();
			if (params != null && params.length > 2) {
				// при пустом параметре переходим к обычному логину водителя
				for (int i = 0; i < params.length; i++) {
					// A single null or empty parameter falls back to the normal driver login and
					// ends handling.
					if (params[i] == null || params[i].length() == 0) {
						try {
							doDriverLogin();
						} catch (Exception e) {
							onError(e);
							ToastHelper.showError(46,e);
						}
						return;
					}
				}
				// Appends one driver from the first three parameters and one car with id -1 built
				// from the third parameter. The index 0 set below assumes these lists were empty
				// before.
				drivers.addElement(new ShortNameInfo(Integer.parseInt(params[0]), params[1], params[2]));
				cars.addElement(new ShortCarInfo(-1, params[2]));

				SeDiDriverClient.Instance.onDriversReceived(drivers, false);
				SeDiDriverClient.Instance.onCarsReceived(cars, false);

				selectedDriver = 0;
				selectedCar = 0;

				try {

					// Authenticates straight away with index 0, so no driver or car choice is
					// shown to the user.
					sendRegistrationResponce();

				} catch (IOException e) {
					ToastHelper.showError(47,e);
				}
			}
		} else {
			// Any other command goes to the UI unchanged, as its name, parameters and binary data.
			SendMsg("ISDA", command.getCommandName(), command.getParams(), command.getBinaryData());
		}
	}

	/**
	 * Отправляет уникальный номер
	 * 
	 * @throws Exception
	 * 
	 */

	public void sendDataGetDriver(String uniqueNumber) throws Exception {
		// Sends the unique number under the shared lock; the driver list returns as a drivers
		// command.
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("getdrivers");
			commandBuilder.addArgument("uniqueNumber", uniqueNumber);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}

	}

	/**
	 * Отправляет id водителя, и номер его машины
	 * 
	 * @param driverID
	 * @param carID
	 * 
	 * @throws Exception
	 */
	public void sendDataGetRegistration(int driverID, String carID) throws Exception {
		// Like every sender below, it resets the shared builder before use, so no arguments carry
		// over from the previous command.
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("getregistration");
			commandBuilder.addArgument("driverID", Integer.toString(driverID));
			commandBuilder.addArgument("carID", carID);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());

		}
	}

	/**
	 * Отправка GPS координат водителя
	 * 
	 * @param latitude
	 * @param longitude
	 * @param speed
	 * @param timestamp
	 * 
	 * @throws Exception
	 */
	public void sendDataGPSGood(String latitude, String longitude, String speed, String timestamp) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("gps");
			commandBuilder.addArgument("latitude", latitude);
			commandBuilder.addArgument("longitude", longitude);
			commandBuilder.addArgument("speed", speed);
			commandBuilder.addArgument("timestamp", timestamp);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());

		}
	}

	/**
	 * Посылает на сервер статутс gps
	 * 
	 * @param status
	 * 
	 * @throws Exception
	 */
	public void sendDataGPSBad(String status) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("gpsbad");
			commandBuilder.addArgument("status", status);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());

		}
	}

	/**
	 * Посылаем статус водителя
	 * 
	 * @param status
	 * 
	 * @throws Exception
	 */

	public void sendDataStatus(String status) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("status");
			commandBuilder.addArgument("status", status);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());

		}
	}

	/**
	 * Отправляет на сервер номер заявки, которую отменили
	 *
	 * @param orderId
	 *            номер заявка
	 * @throws Exception
	 * 
	 */

	public void sendDataCancel(int orderId) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("cancel");
			commandBuilder.addArgument("order", Integer.toString(orderId));
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	/**
	 * Функция регистрации машины водителя
	 * 
	 * @param driverID
	 * @param carID
	 * 
	 * @throws Exception
	 */

	public void sendDataRegistrationCar(int driverID, String carID) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("registrationcar");
			commandBuilder.addArgument("driverID", Integer.toString(driverID));
			commandBuilder.addArgument("carID", carID);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	/***
	 * получение всех активных для авторизации водителей
	 * 
	 * @throws Exception
	 */
	public void sendDataActiveDrivers() throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("activedrivers");
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	/**
	 * Отправляет текстовое сообщение с пустыми голосовыми данными
	 * 
	 * @param driverId
	 * @param message
	 * 
	 * @throws Exception
	 */
	public void sendTextVoiceMessage(int driverId, String message) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("TextVoiceMessage");
			commandBuilder.addArgument("driverID", String.valueOf(driverId));
			commandBuilder.addArgument("message", message);
			// Attaches a zero-length voice payload with the text message.
			commandBuilder.addBinaryData("voice", new byte[0]);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	/**
	 * Has no arguments; the server answers with an AutoAuthorization command, handled in
	 * receiveCommand.
	 */
	public void sendAutoAuthorization() throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("AutoAuthorization");
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendDataMessageStatus(String messageID, String status) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("messagestatus");
			commandBuilder.addArgument("messageID", messageID);
			commandBuilder.addArgument("status", status);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	/**
	 * Отправляет серверу запрос на разрыв соединения
	 * 
	 * @throws Exception
	 */
	public void sendDataDisconnect() throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("disconnect");
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendAddress(String country, String city, String street, String houseNumber) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("currentAddress");
			commandBuilder.addArgument("country", country);
			commandBuilder.addArgument("city", city);
			commandBuilder.addArgument("street", street);
			commandBuilder.addArgument("houseNumber", houseNumber);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendPostcode(String country, String postcode) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("currentPostCode");
			commandBuilder.addArgument("country", country);
			commandBuilder.addArgument("postcode", postcode);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendObjectName(String country, String city, String objectName) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("currentLocationObject");
			commandBuilder.addArgument("country", country);
			commandBuilder.addArgument("city", city);
			commandBuilder.addArgument("objectName", objectName);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendQueryAllowWorkWithoutGPS() throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("CanNOGPS");
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendGetBalanceInfo() throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("getbalanceinfo");
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendGetBourseOrders(String latitude, String longitude, String radius,
			String maxOrderCount, String filterByWorkingTime) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("GetBourceOrders");
			commandBuilder.addArgument("latitude", latitude);
			commandBuilder.addArgument("longitude", longitude);
			commandBuilder.addArgument("radius", radius);
			commandBuilder.addArgument("maxOrderCount", maxOrderCount);
			commandBuilder.addArgument("filterByWorkingTime", filterByWorkingTime);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendGetOrderContactPhones(String orderId) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("GetContactPhones");
			commandBuilder.addArgument("orderId", orderId);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendGetActiveDispatchers() throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("getactivedispatchers");
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendGetChangeFare() throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("GetCanChangeFare");
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendParkingGeoMarks(String radius, String maxCount) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("GetParkingGeoMarks");
			commandBuilder.addArgument("radius", radius);
			commandBuilder.addArgument("maxCount", maxCount);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	public void sendReminderAnswer(String answer, String orderId) throws Exception {
		synchronized (Utils.SENDING_SYNC) {
			commandBuilder.clean();
			commandBuilder.setCommandName("sendorderreminder");
			commandBuilder.addArgument("answer", answer);
			commandBuilder.addArgument("order", orderId);
			ServerProxy.GetInstance().SendOldCommand(commandBuilder.buildCommand());
		}
	}

	@Override
	public void onRegistrationComplete() {

	}

	/**
	 * Frame layout: a parameter count byte, then for each entry a 4-byte length and that many
	 * UTF-8 bytes. The first entry is the command name. Any exception is caught and shown as an
	 * error.
	 */
	public void HandleOldCommand(byte[] message) {
		try {
			ByteBuffer reader = ByteBuffer.wrap(message);
			// get() returns a signed byte, so counts above 127 come back negative.
			int nums = reader.get();
			// Нулевой первый байт: количество параметров берется из следующего байта
			if (nums == 0) {
				nums = reader.get();
			}
			// Приводим кол-во к положительному числу
			if (nums <= 0){
				// For example, byte 0xC8 reads as -56 and becomes 200. A zero first byte makes the
				// next byte the count, and if that one is also 0 the count becomes 256.
				nums += 256;
			}
			String cmd = "";
			// One slot per entry after the command name. For example, a count of 3 gives a name
			// and 2 parameters.
			String[] params = new String[nums - 1];
			byte[] binaryData = null;

			if (nums > 0) {
				for (int i = 0; i < nums; i++) {
					// ByteBuffer reads big-endian by default. A length outside 0 to 1048576 ends
					// the whole frame with no dispatch.
					int len = reader.getInt();
					if (len >= 0 && len <= 1048576) { // Max 1mb (0x100000)
						byte[] str = new byte[len];
						reader.get(str);
						String res = null;
						// Zero-length entries become empty strings, which is what the
						// AutoAuthorization check treats as missing.
						if (str.length == 0)
							res = new String("");
						else
							res = new String(str, "UTF-8");
						if (i == 0)
							cmd = res;
						else
							params[i - 1] = res;
					} else {
						return;
					}
				}
			}

			// The frame carries no binary section, so the command is built with null binary data.
			// Empty names are not dispatched.
			ServerCommandData serverCommand = new ServerCommandData(cmd, params, binaryData);
			if (serverCommand != null && serverCommand.getCommandName().length() > 0) {
				Log.i("HandleOldCommand", cmd);
				// Обработка полученных команд
				receiveCommand(serverCommand);
			}
		} catch (Exception e) {
			ToastHelper.showError(42,e);
		}
	}

	/**
	 * сохранение или удаление информации для авторизации
	 * @param autoLogin
	 */
	public void ChangeAutoLogin(boolean autoLogin) {
		// Saving needs selectedDriver and selectedCar to be valid indices; otherwise elementAt
		// throws. The licence is looked up again from the client by driver id.
		if (autoLogin)
			AutoLoginInfo.Save(new AutoLoginInfo(drivers.elementAt(selectedDriver).Id, cars
					.elementAt(selectedCar).CarNumber, drivers.elementAt(selectedDriver).Name, SeDiDriverClient.Instance.getLicence(drivers.elementAt(selectedDriver).Id)));
		else
			AutoLoginInfo.Clear();

	}

	/**
	 * вернет id активного водителя
	 * @return
	 */
	public int GetCurrentDriverId() {
		// Returns -1 when selectedDriver does not index into drivers, for example while it is
		// still -1, and shows the error.
		int id = -1;
		try {
			id = drivers.elementAt(selectedDriver).Id;
		} catch (Exception e) {
			ToastHelper.showError(369,e);
		}
		return id;
	}
}
