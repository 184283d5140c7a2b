/*
 * Wraps one of the application's SharedPreferences files for typed reads and writes. getInstance
 * keeps a SoftReference to the SharedPreferences in a static map keyed by file name, and opens the
 * file through AdsManager's application only when no live reference is cached. Reads return 0,
 * 0.0f or false for absent keys; each put method writes with apply(), which does not wait for the
 * write to reach disk.
 */
package analytics;

import android.content.Context;
import android.content.SharedPreferences;

import ad.callbacks.AdsManager;
import util.StringDecoder;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class Prefs {
	
	public static final String defaultPrefsName = StringDecoder.decoder("", "");

	// the decoded values are not kept, only the calls are made
	static {
		StringDecoder.decoder("", "");
		StringDecoder.decoder("", "");
		StringDecoder.decoder("", "");
		StringDecoder.decoder("", "");
		StringDecoder.decoder("", "");
		StringDecoder.decoder("", "");
		StringDecoder.decoder("", "");
		StringDecoder.decoder("", "");
		StringDecoder.decoder("", "");
		StringDecoder.decoder("", "");
	}
	
	/**
	 * Built once when the class initializes, so the timestamp suffix stays the same for the whole
	 * process.
	 */
	public static final String interstitialShowsKey = StringDecoder.decoder("", "") + TimeStamp.INSTANCE.getTimestamp();

	public static final String splashShowsKey = StringDecoder.decoder("", "") + TimeStamp.INSTANCE.getTimestamp();

	public static final String cardShowsKey = StringDecoder.decoder("", "") + TimeStamp.INSTANCE.getTimestamp();

	public static HashMap instanceCache = new HashMap();

	public static Prefs getInstance() {
		
		String prefsName = defaultPrefsName;

		SharedPreferences prefs = null;
		
		if(instanceCache.containsKey(prefsName)) {
			SoftReference reference = (SoftReference)instanceCache.get(prefsName);
			if(reference != null) {
				prefs = (SharedPreferences)reference.get();
			}
		}
		// Also reached when the map has an entry but the garbage collector has cleared its
		// referent; the put replaces that stale entry.
		if(prefs == null) {
			prefs = AdsManager.INSTANCE.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			instanceCache.put(prefsName, new SoftReference(prefs));
		}
		return new Prefs(prefs);
	}

	public SharedPreferences prefs;

	public Prefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public final float getFloat(String key) {
		return this.prefs.getFloat(key, 0.0f);
	}

	public final int getInt(String key) {
		return this.prefs.getInt(key, 0);
	}

	/**
	 * Value comes before key here and in the int and boolean setters, but putString2 takes key
	 * first.
	 */
	public final void putFloat2(float value, String key) {
		this.prefs.edit().putFloat(key, value).apply();
	}

	public final void putInt2(int value, String key) {
		this.prefs.edit().putInt(key, value).apply();
	}

	public final void putString2(String key, String value) {
		this.prefs.edit().putString(key, value).apply();
	}

	public final void putBoolean2(boolean value, String key) {
		this.prefs.edit().putBoolean(key, value).apply();
	}

	public final boolean getBoolean(String key) {
		return this.prefs.getBoolean(key, false);
	}

}
