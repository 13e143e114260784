/*
 * Gives React Native this app's two native modules, each built on the context it is handed, and no
 * view managers. MainApplication lists this package after MainReactPackage, so JS reaches both
 * modules through their getName values.
 */
package com.elvono.iamaffirmations;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's JS-callable modules, ReminderModule and SharedStorage, with React Native.
 */
public class AffirmationsPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new ReminderModule(reactContext), new SharedStorage(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
