package com.elvono.iamaffirmations;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Receives alarms set by ReminderModule. It posts the next affirmation from the "data" list, but
 * only when the current time lies from startTime up to before endTime, on the alarm's weekday if it
 * has one.
 */
public class MyReceiver extends BroadcastReceiver {

    private String CHANNEL_ID = "IAmChannel";
    /** Notification ID. */
    private int notifyID = 1;
    private NotificationManagerCompat notificationManagerCompat;

    private SharedPreferences sharedPreferences;
    private int lastIndex = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            notificationManagerCompat = NotificationManagerCompat.from(context);
            Log.e("onReceive - Event for Reminder: ",intent.toString());

            ArrayList<String> data = intent.getStringArrayListExtra("data");
            String startTimeStr = intent.getStringExtra("startTime");
            String endTimeStr = intent.getStringExtra("endTime");
            int notifyID = intent.getIntExtra("notifyID", 1);
            // 0 for a daily alarm, else the Calendar weekday that the reminder was set for.
            int dayOfWeek = intent.getIntExtra("dayOfWeek", 0);


            String reminderSound = intent.getStringExtra("reminderSound");
            // Parsing only HH:mm puts all three times on the same epoch day, so only the time of
            // day is compared. The alarm's first trigger is exactly startTime, so that bound is
            // inclusive. A window crossing midnight, such as 22:00 to 06:00, never matches.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Date startTime = formatter.parse(startTimeStr);
            Date endTime = formatter.parse(endTimeStr);
            String dateString = formatter.format(new Date(System.currentTimeMillis()));
            Date currentTime = formatter.parse(dateString);

            if (!currentTime.before(startTime) && currentTime.before(endTime)
                    && (dayOfWeek == 0 || dayOfWeek == Calendar.getInstance().get(Calendar.DAY_OF_WEEK))) {
                Log.e("Time is inBetween","Sending Notification");

                sharedPreferences = context.getSharedPreferences("ALARM_DATA", Context.MODE_PRIVATE);
                // The index persists in ALARM_DATA across broadcasts, giving a round-robin through
                // data. With size 3 it goes 0, 1, 2, 0. An empty or missing list throws here,
                // since only ParseException is caught.
                lastIndex = sharedPreferences.getInt("lastIndex", -1);

                lastIndex = lastIndex+1;
                if(lastIndex >= data.size()){
                    lastIndex = 0;
                }
                String title = data.get(lastIndex);

                // Below API 26 nothing is posted and lastIndex is not saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManagerCompat.createNotificationChannel(notificationChannel);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
                    builder.setSmallIcon(R.mipmap.appic11)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(title)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.appic11));
                    Random rand = new Random(); //instance of random class
                    int upperbound = 5000;
                    // random notification id from 1-5000
                    int int_random = rand.nextInt(upperbound)+1 ;
                    notificationManagerCompat.notify(int_random, builder.build());

                    // The index is saved only after a notification was posted.
                    sharedPreferences = context.getSharedPreferences("ALARM_DATA", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("lastIndex", lastIndex);
                    editor.commit();
                }
            }else{
                Log.e("Time is Out of Given time","Not Sending Notification");
            }
        } catch (ParseException e){
        e.printStackTrace();
    }

    }
}
