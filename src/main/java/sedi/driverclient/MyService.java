/*
 * Keeps the app in the foreground with a notification whose tap reopens SeDiDriverClient, and
 * records this in the static isStarted flag. onStartCommand sets the flag and starts the
 * foreground state. stopService, which onDestroy also calls, clears the flag, drops both thread
 * references and removes the notification. Binding returns MyServiceBind, whose me method gives
 * back the service itself.
 */
package sedi.driverclient;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import ru.sedi.driver.blackcab.R;

public class MyService extends Service {

	public static boolean isStarted = false;
	public Thread mLocationThread;
	public Thread mBourseThread;
	public MyServiceBind mBind = new MyServiceBind();

	public class MyServiceBind extends Binder {
		MyService me() {return MyService.this;}
	}

	public void stopService(){

		isStarted = false;

		mLocationThread = null;
		mBourseThread = null;

		stopForeground(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		isStarted = true;

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getBaseContext());

		Intent notificationIntent = new Intent(this.getBaseContext(), SeDiDriverClient.class);
		// CLEAR_TOP makes a tap bring back an existing SeDiDriverClient instead of stacking a new
		// copy on top of other activities.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intent1 = PendingIntent.getActivity(this.getBaseContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setTicker(this.getString(R.string.app_name)).setSmallIcon(R.drawable.ic_icon).setContentIntent(intent1);

		startForeground(1233, builder.build());

		// START_NOT_STICKY: if the system kills the process, the service is not recreated until
		// something starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		stopService();
	}

	@Override
	public IBinder onBind(Intent arg0) {return mBind;}
}
