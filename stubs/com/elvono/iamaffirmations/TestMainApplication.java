package com.elvono.iamaffirmations;

import com.facebook.soloader.SoLoader;

/**
 * Stand-in for Android's native library loader under Robolectric, which runs this class in place of
 * MainApplication (its name is "Test" + the manifest's Application). The JVM gives the app no
 * native library directory and cannot load React Native's .so files: this gives SoLoader a real
 * directory before MainApplication.onCreate initialises it, then turns every library load into a
 * no-op.
 */
public class TestMainApplication extends MainApplication {

  @Override
  public void onCreate() {
    getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
    super.onCreate();
    SoLoader.setInTestMode();
  }
}
