/*
 * Finds a native module by its getName value, as JS does. It reflects into ReactNativeHost's
 * protected getPackages on the running app's host, asks each package for its modules against a
 * fresh ReactApplicationContext, and returns the first name match. Each call builds new module
 * objects, so two calls give two separate instances.
 */
package com.elvono.iamaffirmations;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/** Reaches a native module as JS does: by name, from the packages of the app's ReactNativeHost. */
final class ReactModules {

  @SuppressWarnings("unchecked")
  static <T extends NativeModule> T get(String name) throws Exception {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    // getPackages is protected, so it is fetched from ReactNativeHost and opened; invoking it
    // still dispatches to the override in MainApplication's anonymous host.
    Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    ReactApplicationContext context = new ReactApplicationContext(app);
    for (ReactPackage reactPackage : (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost())) {
      List<NativeModule> modules;
      try {
        modules = reactPackage.createNativeModules(context);
      } catch (UnsupportedOperationException turboPackage) {
        continue;
      }
      for (NativeModule module : modules) {
        if (module.getName().equals(name)) {
          return (T) module;
        }
      }
    }
    // Reached when no package has a module with that name, which fails the test.
    throw new AssertionError("no native module " + name);
  }
}
