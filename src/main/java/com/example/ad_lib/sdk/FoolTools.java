/*
 * Exposes four static native boolean checks, each taking a Context and a String; calling any of
 * them first runs the static library load.
 */
package com.example.ad_lib.sdk;

import decoder.StringDecoder;

import android.content.Context;

public class FoolTools {
  // Loads the native library that implements the checks below.
  static {
    System.loadLibrary(StringDecoder.decode("", ""));
  }
  public static native boolean isCute(Context context, String lang);

  public static native boolean isFool(Context context, String lang);

  public static native boolean isGarbage(Context context, String lang);
  public static native boolean isYou(Context context, String key);
}
