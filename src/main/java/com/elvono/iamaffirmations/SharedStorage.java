/*
 * Native module SharedStorage lets JavaScript store a string for the home-screen widget and read
 * back the affirmation last tapped on it. set saves the value under DATA/appData and then
 * broadcasts an APPWIDGET_UPDATE to NewAppWidget with its widget IDs; getLikeData returns what
 * MainActivity saved under LikeData/Like.
 */
package com.elvono.iamaffirmations;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SharedStorage extends ReactContextBaseJavaModule {
    /**
     * Used for the preferences and as the broadcast context when no activity is current.
     */
    ReactApplicationContext context;

    public SharedStorage(ReactApplicationContext reactContext) {
        super(reactContext); //required by React Native
        this.context = reactContext;

    }

    @Override
    //getName is required to define the name of the module represented in JavaScript
    public String getName() {
        return "SharedStorage";
    }

    /**
     * Overwrites any earlier value; commit finishes the write before the update broadcast goes
     * out.
     */
    @ReactMethod
    public void set(String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString ("appData", value);
        editor.commit();
        Log.e("Widget","===="+value);
        try {
            // Both branches send the same broadcast; they differ only in which context builds it,
            // the module's own when no activity is current.
            if(getCurrentActivity()==null){
                Log.e("getCurrentActivityInner","null");
                Intent intent = new Intent(context, NewAppWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);

                ComponentName cn = new ComponentName(context, NewAppWidget.class);
                // With no widget placed, getAppWidgetIds gives an empty array and the broadcast
                // still goes out.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mgr.getAppWidgetIds(cn));
                context.sendBroadcast (intent);
                Log.e("getCurrentActivity() == null","==== sendBroadcast");
            } else {
                Log.e("getCurrentActivityInner","not null");
                Intent intent = new Intent(getCurrentActivity().getApplicationContext(), NewAppWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                AppWidgetManager mgr = AppWidgetManager.getInstance(getCurrentActivity().getApplicationContext());

                ComponentName cn = new ComponentName(getCurrentActivity().getApplicationContext(), NewAppWidget.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mgr.getAppWidgetIds(cn));
                getCurrentActivity().getApplicationContext().sendBroadcast (intent);
                Log.e("getCurrentActivity() == not null","==== sendBroadcast");
            }


        }catch(Exception e){
            Log.e("AppWidgetEX==not null",""+e.toString());
        }
        
    }

    @ReactMethod
    public void getLikeData(Callback callback) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LikeData", Context.MODE_PRIVATE);
        String value = sharedPreferences.getString("Like", "");
        callback.invoke(value);
    }

    //if you don't add @ReactMethod, method won't be exposed to React
}
