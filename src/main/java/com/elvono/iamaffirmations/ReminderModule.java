/*
 * Exposes createReminderEvent to JavaScript as ReminderModule; it turns one reminder's JSON into
 * repeating AlarmManager alarms aimed at MyReceiver, or cancels them. The JSON gives the HH:mm
 * window, a reminder count, weekday tokens, an enabled flag, a notifyID and the affirmation list;
 * the window length divided by the count becomes the repeat interval. Each recognized weekday goes
 * to setRepeatAlarmWeekWise with request code 1 to 7, and an empty day list goes to setEveryDay
 * with code 0. Both helpers read the reminderSound field, which createReminderEvent assigns first,
 * and put the list and window into the intent extras for MyReceiver.
 */
package com.elvono.iamaffirmations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderModule extends ReactContextBaseJavaModule  {
    /**
     * The React application context, used for the alarm service and for building the
     * PendingIntents.
     */
    private Context context;
    private int NOTIFICATION_REMINDER = 999;
    /**
     * Holds the sound from the most recent createReminderEvent; the helpers copy it into each
     * alarm intent, so it must be assigned before they run.
     */
    private String reminderSound = "";


    ReminderModule(ReactApplicationContext context) {
        super(context);
        this.context = context;
        Log.e("ReminderModule", "called: ");


    }

    @NonNull
    @Override
    public String getName() {
        return "ReminderModule";
    }

    /**
     * Every JSON read and time parse happens before the first alarm call, so a JSONException or
     * ParseException is logged and no alarm changes.
     */
    @ReactMethod
    public void createReminderEvent(String eventJson) {
        Log.e("createReminderEvent", "Create event called with name: " + eventJson);
        String startTimeStr ="";
        String endTimeStr = "";
        String reminderDays = "";
        boolean enabled = true;
        ArrayList<String> data = new ArrayList<String>();
        int notifyID = 1;
        float noOfRemindersPerDay = 0;
        long interval = 1;
        try {
            JSONObject jsonObj = new JSONObject(eventJson);
           startTimeStr = jsonObj.getString("startTime");
           endTimeStr = jsonObj.getString("endTime");
           reminderDays = jsonObj.getString("reminderDays");
           reminderSound = jsonObj.getString("reminderSound");
           Log.e("reminderDays",reminderDays+"");
            // Strips one leading comma, so ",MON,WED" becomes "MON,WED" and split yields no empty
            // first token.
            if (reminderDays.startsWith(",")){
                reminderDays = reminderDays.replaceFirst(",", "");
            }
            Log.e("reminderDays==>",reminderDays+"");
           // An empty string splits to a single empty token, which the check before the day loop
           // treats as no days.
           String[] daysArr = reminderDays.split(",");
           enabled =  jsonObj.getBoolean("enabled");
           notifyID =  jsonObj.getInt("notifyID");
            // getString also accepts a JSON number and returns its text; a value Float.parseFloat
            // cannot read throws NumberFormatException, which neither catch below handles.
            noOfRemindersPerDay =  Float.parseFloat(jsonObj.getString("noOfRemindersPerDay"));


            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Date startTime = formatter.parse(startTimeStr);
            Date endTime = formatter.parse(endTimeStr);

            // Both times sit on the same epoch day, so this is the window length in ms; an end
            // before the start makes it negative.
            long difference = endTime.getTime() - startTime.getTime();
           // Long divided by float is float division, then truncated: 09:00 to 17:00 with 4 gives
           // 28,800,000 / 4 = 7,200,000 ms, two hours. A count of 0 gives Long.MAX_VALUE for a
           // positive window, 0 for an empty one and Long.MIN_VALUE for a negative one.
           interval = (long)(difference / noOfRemindersPerDay) ;
            Log.e("difference",difference+"");
            Log.e("interval",interval+"");

           JSONArray arr = jsonObj.getJSONArray("affirmationData");
            for (int j = 0; j < arr.length(); j++) {
                // Copied in JSON order; MyReceiver walks this list by a stored index.
                data.add(arr.getString(j));
            }

            // Only days named in this call are armed or cancelled; unrecognized tokens are
            // skipped, and alarms under other request codes stay as they were.
            if (daysArr.length > 0 && !daysArr[0].equals("")) {
                for (int i = 0; i < daysArr.length; i++) {
                        if (daysArr[i].equals("SUN")) {
                            // Setting DAY_OF_WEEK moves the calendar to that day of the current
                            // week, which may already be past; AlarmManager fires a past start
                            // time at once.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                            // Request codes 1..7 give each weekday of a reminder its own
                            // PendingIntent, so a later call updates or cancels just that day.
                            setRepeatAlarmWeekWise(calendar,startTime,enabled,interval,data,startTimeStr,endTimeStr,notifyID,1);

                        } else if (daysArr[i].equals("MON")) {
                              Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                            setRepeatAlarmWeekWise(calendar,startTime,enabled,interval,data,startTimeStr,endTimeStr,notifyID,2);
                        } else if (daysArr[i].equals("TUE")) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                            setRepeatAlarmWeekWise(calendar,startTime,enabled,interval,data,startTimeStr,endTimeStr,notifyID,3);
                        } else if (daysArr[i].equals("WED")) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                            setRepeatAlarmWeekWise(calendar,startTime,enabled,interval,data,startTimeStr,endTimeStr,notifyID,4);
                        } else if (daysArr[i].equals("THU")) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                            setRepeatAlarmWeekWise(calendar,startTime,enabled,interval,data,startTimeStr,endTimeStr,notifyID,5);
                        } else if (daysArr[i].equals("FRI")) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                            setRepeatAlarmWeekWise(calendar,startTime,enabled,interval,data,startTimeStr,endTimeStr,notifyID,6);
                        } else if (daysArr[i].equals("SAT")) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            setRepeatAlarmWeekWise(calendar,startTime,enabled,interval,data,startTimeStr,endTimeStr,notifyID,7);
                        }

                }
            } else {

                // Request code 0 stays clear of the weekday codes 1..7, so a later call updates or
                // cancels this alarm.
                setEveryDay(startTime, enabled, interval, data, startTimeStr, endTimeStr, notifyID, 0) ;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Error Parsing JSON:",e.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the broadcast intent and either arms a repeating alarm or cancels it. Cancel matches
     * on the request code and intent, not on extras, so the same requestId and notifyID (the
     * intent's action) remove the earlier alarm. MyReceiver posts only on the calendar's weekday.
     */
    private void setRepeatAlarmWeekWise(Calendar calendar, Date startDate, Boolean enabled, Long interval, ArrayList<String> data, String startTime, String endTime, int notifyID, int requestId) {
        try{
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentAlarm = new Intent(context, MyReceiver.class);
            PendingIntent pending;
            intentAlarm.putStringArrayListExtra("data", data);
            intentAlarm.putExtra("startTime", startTime);
            intentAlarm.putExtra("endTime", endTime);
            intentAlarm.putExtra("notifyID", notifyID);
            intentAlarm.putExtra("reminderSound", reminderSound);
            // MyReceiver compares this Calendar weekday with today's and posts nothing on other
            // days.
            intentAlarm.putExtra("dayOfWeek", calendar.get(Calendar.DAY_OF_WEEK));
            // The action makes intents for different notifyIDs unequal, so reminders sharing a
            // request code still get separate PendingIntents.
            intentAlarm.setAction("reminder" + notifyID);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
                // so new times and affirmations reach the receiver; FLAG_IMMUTABLE exists from API
                // 23.
                pending = PendingIntent.getBroadcast(context, requestId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pending = PendingIntent.getBroadcast(context, requestId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // getHours and getMinutes read the parsed time in the default time zone, the same zone
            // the formatter used, so 09:00 stays 09:00.
            calendar.set(Calendar.HOUR_OF_DAY, startDate.getHours());
            calendar.set(Calendar.MINUTE, startDate.getMinutes());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Long alarmStartTime = calendar.getTimeInMillis();

            Log.e("Exact Alarm time",""+calendar.getTimeInMillis());

            if(enabled){
                // A negative interval, as from an end time before the start, becomes one minute;
                // zero passes through unchanged.
                if(interval < 0 ){
                    interval = DateUtils.MINUTE_IN_MILLIS;
                }
                // The alarm repeats every interval around the clock and on every day; MyReceiver
                // drops firings outside the window or on other weekdays.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,alarmStartTime,interval,pending);
                Log.e("createReminderEvent", "Alarm generated");
            }else{
                alarmManager.cancel(pending);
                Log.e("createReminderEvent", "Alarm cancel");
            }

        }catch (Exception e){
            Log.e("Exception alarm==>",e.toString());
        }
    }
    /**
     * Same as setRepeatAlarmWeekWise, except that the first trigger is today at startTime.
     */
    private void setEveryDay(Date startDate,Boolean enabled,Long interval, ArrayList<String> data,String startTime,String endTime,int notifyID, int requestId ){
        try{
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentAlarm = new Intent(context, MyReceiver.class);
            PendingIntent pending;
            intentAlarm.putStringArrayListExtra("data", data);
            intentAlarm.putExtra("startTime", startTime);
            intentAlarm.putExtra("endTime", endTime);
            intentAlarm.putExtra("notifyID", notifyID);
            intentAlarm.putExtra("reminderSound", reminderSound);
            // No dayOfWeek extra is added, so MyReceiver reads 0 and posts on any day.
            intentAlarm.setAction("reminder" + notifyID);



            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pending = PendingIntent.getBroadcast(context, requestId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pending = PendingIntent.getBroadcast(context, requestId, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Today's date at startTime, even if that time has already passed.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, startDate.getHours());
            calendar.set(Calendar.MINUTE, startDate.getMinutes());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Long alarmStartTime = calendar.getTimeInMillis();

            Log.e("Exact Every Week Alarm time",""+calendar.getTimeInMillis());

            if(enabled){
                if(interval < 0 ){
                    interval = DateUtils.MINUTE_IN_MILLIS;
                }
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,alarmStartTime,interval,pending);
                Log.e("createReminderEvent", "Alarm generated Every Week");
            }else{
                alarmManager.cancel(pending);
                Log.e("createReminderEvent Every Week", "Alarm cancel Every Week");
            }

        }catch (Exception e){
            Log.e("Exception alarm Every Week==>",e.toString());
        }
    }
}
