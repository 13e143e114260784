/*
 * Hosts the React Native component I_am_Affirmations and relays home-screen widget taps to
 * JavaScript. Each start reads two extras from the current intent: clickedAffirmation is saved to
 * the LikeData preferences for SharedStorage.getLikeData, and isclickWidget triggers a clickWidget
 * device event. onNewIntent swaps in the new intent and reruns onStart when the activity is
 * already started, and both extras are removed once handled. onPause sets
 * Constant.isWidgetBackground, which decides whether the event is emitted at once or after a
 * ten-second timer.
 */
package com.elvono.iamaffirmations;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ReactActivity {

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivityDelegate(this, getMainComponentName());
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // onStart reads getIntent(). From Android 10 a widget tap into a stopped activity arrives here
    // only after onStart, so it is handled now.
    setIntent(intent);
    // Below STARTED, the system's own onStart still follows and reads the intent set above.
    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
        onStart();
    }
    if(intent != null) {
        // Only logged here; the event itself is emitted from onStart.
        String clickWidget = intent.getStringExtra("isclickWidget");
        if(!TextUtils.isEmpty(clickWidget)){
            Log.e("isclickWidget===>",clickWidget);
        }
    }
  }

  @Override
  protected void onStart() {
      super.onStart();
      Log.e("onStart===>","onStart");
      Intent intent = getIntent();

      if(intent != null) {
          String clickWidget = intent.getStringExtra("isclickWidget");
          String clickedAffirmation = intent.getStringExtra("clickedAffirmation");

          // A null or empty extra is skipped, since TextUtils.isEmpty is true for both.
          if(!TextUtils.isEmpty(clickedAffirmation)){

              // Written to LikeData/Like so that SharedStorage.getLikeData can return it to JS.
              SharedPreferences sharedPreferences = getSharedPreferences("LikeData", MODE_PRIVATE);
              SharedPreferences.Editor editor = sharedPreferences.edit();
              editor.putString ("Like", clickedAffirmation);
              // commit writes synchronously, so the value is stored before JavaScript can ask for
              // it.
              editor.commit();
              Log.e("clickedAffirmation===>",clickedAffirmation);
              // Handled once: a later onStart without a new tap does not store it again.
              intent.removeExtra("clickedAffirmation");
          }

          if(!TextUtils.isEmpty(clickWidget)){
              Log.e("isclickWidget===>",clickWidget);
              // Removed before emitting so a later onStart on the same intent sends no second
              // event.
              intent.removeExtra("isclickWidget");

              WritableMap params = Arguments.createMap();
              // The payload is always the fixed string isclickWidget, whatever the extra held.
              params.putString("clickWidget", "isclickWidget");
              // Before the first onPause the flag is false, so the emit is delayed by 10000 ms on
              // a Timer thread; after any pause it happens at once on the calling thread.
              if(!Constant.isWidgetBackground){
                  Timer timer = new Timer();
                  timer.schedule(new TimerTask() {
                      @Override
                      public void run() {
                          try {
                              Log.e("Timer===>","Timer 5 second");
                              ReactInstanceManager reactInstanceManager = getReactInstanceManager();
                              // getCurrentReactContext returns null while no context exists yet;
                              // the resulting exception is caught and only logged, so that event
                              // is dropped.
                              ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
                              reactContext
                                      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                      .emit("clickWidget", params);
                          } catch (Exception e) {
                              Log.e("ReactNative", "Caught Exception: " + e.getMessage());
                          }
                          // The single task has run: end the Timer's thread.
                          timer.cancel();
                      }
                  },10000);
              } else{
                  try {
                      Log.e("Timer check not in background===>","Timer 5 second");
                      ReactInstanceManager reactInstanceManager = getReactInstanceManager();
                      ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
                      reactContext
                              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                              .emit("clickWidget", params);
                  } catch (Exception e) {
                      Log.e("ReactNative", "Caught Exception: " + e.getMessage());
                  }
              }
          }
      }
  }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume===>","onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause===>","onPause");
        // Set on each pause; widget taps handled by later onStart calls take the immediate branch.
        Constant.isWidgetBackground = true;
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
  protected String getMainComponentName() {
    return "I_am_Affirmations";
  }

  /**
   * Delegate whose root view and concurrent-root setting both follow
   * BuildConfig.IS_NEW_ARCHITECTURE_ENABLED.
   */
  public static class MainActivityDelegate extends ReactActivityDelegate {
    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }

    @Override
    protected ReactRootView createRootView() {
      ReactRootView reactRootView = new ReactRootView(getContext());
      // If you opted-in for the New Architecture, we enable the Fabric Renderer.
      reactRootView.setIsFabric(BuildConfig.IS_NEW_ARCHITECTURE_ENABLED);
      return reactRootView;
    }

    @Override
    protected boolean isConcurrentRootEnabled() {
      // If you opted-in for the New Architecture, we enable Concurrent Root (i.e. React 18).
      return BuildConfig.IS_NEW_ARCHITECTURE_ENABLED;
    }
  }
}
