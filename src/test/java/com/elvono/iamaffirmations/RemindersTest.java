/*
 * Checks the alarms and notifications that ReminderModule.createReminderEvent produces from a JSON
 * reminder config, using Robolectric's shadow AlarmManager and NotificationManager. setUp shifts
 * the default time zone so that the real clock reads about noon, then fetches the module as JS
 * would. Each test builds a config, sometimes edits its text, and reads back the scheduled alarms,
 * their saved Intents or the posted notifications. fireOnlyAlarm always fires the first scheduled
 * alarm, so the notification tests disable one reminder before enabling the next.
 */
package com.elvono.iamaffirmations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
  private static final long HOUR = 3600_000L;
  private final TimeZone zone = TimeZone.getDefault();
  private Context app;
  private AlarmManager alarms;
  private ReminderModule reminders;

  @Before
  public void setUp() throws Exception {
    // A zone in which it is now about noon, so that a 09:00-17:00 window holds the real clock.
    long sinceMidnightUtc = System.currentTimeMillis() % (24 * HOUR);
    // The offset is 12 h minus the time since UTC midnight. At 08:30 UTC it is +3:30, so local
    // time reads 12:00; at 20:00 UTC it is -8 h, again 12:00. It stays within ±12 h, which fits an
    // int.
    TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - sinceMidnightUtc), "noon"));
    app = RuntimeEnvironment.getApplication();
    alarms = app.getSystemService(AlarmManager.class);
    reminders = ReactModules.get("ReminderModule");
  }

  @After
  public void tearDown() {
    // The default time zone is JVM-wide; restoring it keeps later tests out of the shifted zone.
    TimeZone.setDefault(zone);
  }

  /**
   * Only the days, times and enabled flag vary; notifyID 3, the sound, four reminders per day and
   * the two affirmations stay fixed.
   */
  private static String config(String days, String start, String end, boolean enabled) {
    return "{\"startTime\":\"" + start + "\",\"endTime\":\"" + end + "\",\"reminderDays\":\"" + days
        + "\",\"reminderSound\":\"bell\",\"enabled\":" + enabled + ",\"notifyID\":3,"
        + "\"noOfRemindersPerDay\":\"4\",\"affirmationData\":[\"I am calm\",\"I am strong\"]}";
  }

  @Test
  public void weekdaysGetOneRepeatingAlarmEachAndDisablingCancelsThem() {
    // The leading comma leaves an empty first entry, which gets no alarm: two alarms result, one
    // for each named day.
    reminders.createReminderEvent(config(",MON,WED", "09:00", "17:00", true));

    List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
    assertEquals(2, scheduled.size());
    for (ScheduledAlarm alarm : scheduled) {
      int requestCode = shadowOf(alarm.operation).getRequestCode();
      // 2 and 4 are Calendar.MONDAY and Calendar.WEDNESDAY, so each day's PendingIntent has its
      // own request code.
      assertTrue(requestCode == 2 || requestCode == 4);
      assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
      // Two hours is the 8 h window from 09:00 to 17:00 divided by the config's 4 reminders per
      // day.
      assertEquals(2 * HOUR, alarm.getIntervalMs());
      Calendar first = Calendar.getInstance();
      first.setTimeInMillis(alarm.getTriggerAtMs());
      assertEquals(requestCode == 2 ? Calendar.MONDAY : Calendar.WEDNESDAY, first.get(Calendar.DAY_OF_WEEK));
      assertEquals(9, first.get(Calendar.HOUR_OF_DAY));
      assertEquals(0, first.get(Calendar.MINUTE));
      // The saved Intent carries the config's fields to MyReceiver, which runs when the alarm
      // fires.
      Intent intent = shadowOf(alarm.operation).getSavedIntent();
      assertEquals(MyReceiver.class.getName(), intent.getComponent().getClassName());
      assertEquals(Arrays.asList("I am calm", "I am strong"), intent.getStringArrayListExtra("data"));
      assertEquals("09:00", intent.getStringExtra("startTime"));
      assertEquals("17:00", intent.getStringExtra("endTime"));
      assertEquals(3, intent.getIntExtra("notifyID", 0));
      assertEquals("bell", intent.getStringExtra("reminderSound"));
    }

    // Another reminder on Monday keeps its own alarm when the first one is disabled.
    reminders.createReminderEvent(config("MON", "09:00", "17:00", true).replace("\"notifyID\":3", "\"notifyID\":4"));
    // AlarmManager replaces an alarm whose PendingIntent is equal, so three alarms means the new
    // Monday one differs from the first config's.
    assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
    reminders.createReminderEvent(config(",MON,WED", "09:00", "17:00", false));
    scheduled = shadowOf(alarms).getScheduledAlarms();
    assertEquals(1, scheduled.size());
    assertEquals(4, shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("notifyID", 0));
  }

  @Test
  public void noDaysGivesOneDailyAlarmFirstTodayAtStart() {
    reminders.createReminderEvent(config("", "09:00", "17:00", true));

    List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
    assertEquals(1, scheduled.size());
    Calendar today = Calendar.getInstance();
    today.set(Calendar.HOUR_OF_DAY, 9);
    today.set(Calendar.MINUTE, 0);
    today.set(Calendar.SECOND, 0);
    today.set(Calendar.MILLISECOND, 0);
    // Today's 09:00 is already past, because setUp made it about noon, yet the first trigger is
    // not moved to tomorrow; AlarmManager fires a past trigger at once.
    assertEquals(today.getTimeInMillis(), scheduled.get(0).getTriggerAtMs());
    assertEquals(2 * HOUR, scheduled.get(0).getIntervalMs());

    reminders.createReminderEvent(config("", "09:00", "17:00", false));
    assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
  }

  @Test
  public void endBeforeStartRepeatsEveryMinute() {
    reminders.createReminderEvent(config("SUN", "17:00", "09:00", true));

    // With 17:00 to 09:00 the repeat is one minute, not a length taken from the window.
    assertEquals(60_000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
  }

  @Test
  public void missingKeySetsNoAlarm() {
    // Renaming enabled to on removes the enabled key: nothing is scheduled and no exception leaves
    // createReminderEvent.
    reminders.createReminderEvent(config("MON", "09:00", "17:00", true).replace("\"enabled\"", "\"on\""));

    assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
  }

  private List<Notification> fireOnlyAlarm(NotificationManager notifications) {
    shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
    // Lets the work queued by the fired PendingIntent run before the notifications are read.
    idleMainLooper();
    return shadowOf(notifications).getAllNotifications();
  }

  @Test
  public void firedAlarmPostsEachItemInTurn() {
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    reminders.createReminderEvent(config("", "09:00", "17:00", true));

    // Three firings go calm, strong, calm: the next item is remembered between firings and wraps
    // after the last.
    for (String expected : new String[] {"I am calm", "I am strong", "I am calm"}) {
      List<Notification> posted = fireOnlyAlarm(notifications);
      assertEquals(1, posted.size());
      assertEquals("IAmChannel", posted.get(0).getChannelId());
      assertEquals("I am Affirmations", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
      assertEquals(expected, posted.get(0).extras.getString(Notification.EXTRA_TEXT));
      // Cleared each round so getAllNotifications holds only this firing's post.
      notifications.cancelAll();
    }
  }

  @Test
  public void firedAlarmOutsideTheWindowOrOnAnotherDayPostsNothing() {
    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    reminders.createReminderEvent(config("", "13:00", "17:00", true));

    // About noon is before the 13:00 start, so this firing falls outside the window.
    assertTrue(fireOnlyAlarm(notifications).isEmpty());

    String[] days = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so days[today % 7] names tomorrow and
    // days[today - 1] names today; on Saturday, 7 % 7 = 0 gives SUN.
    int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    // Disabled first so that the next config's alarm is the only one at index 0.
    reminders.createReminderEvent(config("", "13:00", "17:00", false));
    reminders.createReminderEvent(config(days[today % 7], "09:00", "17:00", true));
    // fireOnlyAlarm fires regardless of the trigger time, so only the receiver's own day check can
    // keep this silent.
    assertTrue(fireOnlyAlarm(notifications).isEmpty());
    reminders.createReminderEvent(config(days[today % 7], "09:00", "17:00", false));
    reminders.createReminderEvent(config(days[today - 1], "09:00", "17:00", true));
    assertEquals(1, fireOnlyAlarm(notifications).size());
  }
}
