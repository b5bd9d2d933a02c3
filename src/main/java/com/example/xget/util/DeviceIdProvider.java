/*
 * Reads the id from the injected preferences and makes one only when the key is absent.
 */
package com.example.xget.util;

import android.content.SharedPreferences;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A random id made on first use and kept in the app's preferences, so it stays the same for this
 * install. Written in Java so that Kotlin callers can use both getDeviceId() and .deviceId.
 */
@Singleton
public class DeviceIdProvider {
  private static final String KEY_DEVICE_ID = "device_id";

  private final SharedPreferences prefs;

  @Inject
  public DeviceIdProvider(SharedPreferences prefs) {
    this.prefs = prefs;
  }

  /**
   * synchronized so that two first calls can't each create and store a different id.
   */
  public synchronized String getDeviceId() {
    String id = prefs.getString(KEY_DEVICE_ID, null);
    if (id == null) {
      // A random UUID without dashes, which is 32 hex characters.
      id = UUID.randomUUID().toString().replace("-", "");
      // apply() writes to disk in the background but updates the in-memory preferences at once, so
      // the next call finds the id.
      prefs.edit().putString(KEY_DEVICE_ID, id).apply();
    }
    return id;
  }
}
