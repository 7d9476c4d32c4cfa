/*
 * Reacts to boot and locale-change broadcasts. After boot, it starts the uploaddatas service if
 * DBHelper.getData returns any rows. After a locale change, it schedules the splash screen to open
 * about 100 ms later and ends the process. The static preventtwice flag stops a second boot or
 * locale broadcast from being handled until some other action clears it.
 */
package rennetix.supercon.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.rennetix.supercon.splashScreen;

import rennetix.supercon.dbhelper.DBHelper;
import rennetix.supercon.service.uploaddatas;

public class DataUpload extends BroadcastReceiver{

	public static boolean preventtwice = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") && preventtwice == false) {
			DBHelper dbh = new DBHelper(context);
			Cursor data = dbh.getData();
			// The upload service is only started when at least one row is waiting.
			if(data.getCount() > 0) {
				Intent startServiceIntent = new Intent(context, uploaddatas.class);
				context.startService(startServiceIntent);
			}
			// The cursor and helper are closed whether or not the service was started.
			data.close();
			dbh.close();
			preventtwice = true;
		}
		else if(intent.getAction().equals("android.intent.action.LOCALE_CHANGED") && preventtwice == false){
			
			// restart the app from the splash screen shortly after exiting
		    PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, new Intent(context, splashScreen.class) , PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The RTC alarm fires the pending intent 100 ms from now, after System.exit ends the
            // current process.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
            preventtwice = true;
		}
		else 
			preventtwice = false;
	}
}
