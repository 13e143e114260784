/*
 * Runs MainActivity under Robolectric, both on a plain launch and from a home-screen widget tap.
 * tapWidget places a NewAppWidget, feeds it JSON through the SharedStorage module as JS would,
 * clicks its background and returns the Intent that click started. The tests then launch or
 * re-deliver that Intent and read back, through getLikeData, the affirmation that reached the
 * module.
 */
package com.elvono.iamaffirmations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

  @Test
  public void launchSetsUpWithTheAppsReactNativeHost() {
    ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();

    assertEquals(Lifecycle.State.RESUMED, launch.get().getLifecycle().getCurrentState());
    // hasInstance turns true once the host has been asked for its ReactInstanceManager, so this
    // shows the launch went through the Application's host.
    assertTrue(app.getReactNativeHost().hasInstance());
  }

  private Intent tapWidget(String appIcon) throws Exception {
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    // The returned id is the one getViewFor reads back after the widget has been updated.
    int widgetId = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
    SharedStorage storage = ReactModules.get("SharedStorage");
    // Button rule "2" and background "#FFE0E0" are fixed; the icon argument decides which launch
    // target the tap names.
    storage.set(WidgetTest.widgetJson("#FFE0E0", "14", "2", appIcon));
    // Runs the work set left queued on the main looper, so the view read next reflects the new
    // JSON.
    idleMainLooper();
    View widget = widgets.getViewFor(widgetId);
    widget.findViewById(R.id.llbg).performClick();
    // getNextStartedActivity returns the Intent the click launched, or null if nothing was
    // started.
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void widgetTapOpensTheAppWithTheAffirmation() throws Exception {
    // Constant.isWidgetBackground is static app state, so it is set here instead of depending on
    // what ran earlier.
    Constant.isWidgetBackground = false;
    Intent tap = tapWidget("appic_main");
    // Copies the tap Intent's component, action and extras, then adds the affirmation a second tap
    // would carry, in the same text_ID form as the first.
    Intent nextTap = new Intent(tap).putExtra("clickedAffirmation", "I am loved_8");
    ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class, tap).setup();

    List<Object> answers = new ArrayList<>();
    SharedStorage storage = ReactModules.get("SharedStorage");
    storage.getLikeData(args -> answers.add(args[0]));
    assertEquals(List.of("I am enough_7"), answers);

    // Another tap once the app has been left, delivered after onStart as Android 10+ does: it takes
    // the new affirmation and emits at once, and the dropped event fails nothing.
    launch.pause().stop().restart().newIntent(nextTap).resume();
    assertEquals(Lifecycle.State.RESUMED, launch.get().getLifecycle().getCurrentState());
    // One line under this tag so far; the same count at the end shows that a resume without a new
    // Intent logs nothing more.
    assertEquals(1, ShadowLog.getLogsForTag("Timer check not in background===>").size());
    storage.getLikeData(args -> answers.add(args[0]));
    assertEquals(List.of("I am enough_7", "I am loved_8"), answers);

    // Coming back without a tap replays neither.
    launch.pause().stop().restart().resume();
    assertEquals(1, ShadowLog.getLogsForTag("Timer check not in background===>").size());
  }

  @Test
  public void otherIconOpensMainActivityThroughItsAlias() throws Exception {
    Intent tap = tapWidget("appic11");
    ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
    // For an activity-alias, ActivityInfo.targetActivity holds the real activity's class name,
    // while for a plain activity it is null.
    assertEquals(MainActivity.class.getName(), target.activityInfo.targetActivity);
  }
}
