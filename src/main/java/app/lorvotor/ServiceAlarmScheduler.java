/*
 * Schedules a one-shot wake-up alarm that starts service T again one minute later. startAlarm and
 * resetAlarm both build the same PendingIntent with requestCode, so AlarmManager replaces any
 * alarm still pending for it instead of adding another.
 */
package app.lorvotor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class ServiceAlarmScheduler<T extends Service>{

    private static final int DEFAULT_INTERVAL_MS = 60000;

    /**
     * Identifies this scheduler's PendingIntent; it is 99 unless the constructor sets another
     * value.
     */
    private int requestCode = 99;


    public ServiceAlarmScheduler(){}

    public ServiceAlarmScheduler(int _requestCode){
        this.requestCode = _requestCode;
    }

    private void scheduleAlarm(T service){

        Intent intentAlarm = new Intent(service.getApplicationContext(), service.getClass());
        intentAlarm.setPackage(service.getPackageName());
        intentAlarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingItent = PendingIntent.getService(
                                        service,
                                        requestCode,
                                        intentAlarm,
                                        PendingIntent.FLAG_ONE_SHOT
                                    );

        AlarmManager alarm = (AlarmManager)service.getSystemService(Context.ALARM_SERVICE);
        // Fires at the current elapsed time plus 60000 ms, e.g. 1000000 gives 1060000, and wakes
        // the device if it is asleep.
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + DEFAULT_INTERVAL_MS, pendingItent);
    }

    public void startAlarm(T service){
        scheduleAlarm(service);
    }

    public void resetAlarm(T service){
        scheduleAlarm(service);
    }
}
