/*
 * Keeps the server connection alive with a background loop that wakes every seven seconds and
 * reconnects when the link is down or has been silent too long. Start resets the timestamps and
 * hands the loop to AsyncAction; ResetTimeouts records the latest network activity, and Stop sets
 * a flag that ends the loop after its current sleep. The loop, ResetTimeouts and Stop share the
 * static volatile fields. A silent but connected link first gets a single ping; only if it is
 * still silent one round later is the socket dropped and the connection reinitialised.
 */
package sedi.android.timer_tasks;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import sedi.android.async.AsyncAction;
import sedi.android.async.IFunc;
import sedi.android.net.remote_command.ServerProxy;
import sedi.android.net.socket_helper.SocketManager;
import sedi.android.ui.ToastHelper;
import sedi.driverclient.SeDiDriverClient;

/**
 * Класс следит за соединением с сервером и в случае обнаружения его обрыва производит переподключение
 */
public class NetworkStateObserver {
	private static volatile boolean m_stopped = false;
	
	private static volatile DateTime lastNetworkEventTime = DateTime.now();
	/**
	 * True once a ping has been sent for the current silence; only ResetTimeouts clears it.
	 */
	private static volatile boolean m_TimeoutDetected = false;
	
	private static void run(){
		SeDiDriverClient instance = SeDiDriverClient.Instance;
		while (!m_stopped) {
			try {
				Thread.sleep(7000);

				if (!instance.isServerConnected()) {
					SocketManager.GetInstance().Disconnect();
					instance.initConnection();
				} else {					
					// The argument order yields a negative count, hence the absolute value: a last
					// event 10 s ago gives -10, so 10 > 7 counts as silent.
					if (Math.abs(Seconds.secondsBetween(DateTime.now(), lastNetworkEventTime).getSeconds()) > 7)
					{
						if (m_TimeoutDetected)
						{
							SocketManager.GetInstance().Disconnect();
							instance.initConnection();
						}else
						{
							m_TimeoutDetected = true;
							try {
								ServerProxy.GetInstance().Ping(0L, SeDiDriverClient.IsFullAuthorized);
							} catch (Exception e) {
								SocketManager.GetInstance().Disconnect();
								instance.initConnection();								
							}
							// A fully authorized client resets the deadline right after the ping.
							// Otherwise the flag stays set, and the next round reconnects unless
							// ResetTimeouts runs first.
							if (SeDiDriverClient.IsFullAuthorized)
								ResetTimeouts();
						}
					}
				}
			} catch (Exception e) {
				// An exception ends only the current round; it is reported with this code and the
				// loop goes on.
				ToastHelper.showError(112, e);
			}
		}
	}
	
	/**
	 * Обновляет время последней сетевой операции
	 */
	public static synchronized void ResetTimeouts()
	{
		lastNetworkEventTime = DateTime.now();
		m_TimeoutDetected = false;
	}
	
	/**
	 * Запуск отслеживания состояния соединения с сервером
	 */
	public static void Start(){
		ResetTimeouts();
		
		AsyncAction.run(new IFunc<Object>() {
			
			@Override
			public Object Func() throws Exception {
				NetworkStateObserver.run();
				return null;
			}
		});
	}
	
	/**
	 * Остановка отслеживания состояния соединения
	 */
	public static void Stop(){
		// The loop sees this only after its current seven-second sleep ends.
		m_stopped = true;
	}
}
