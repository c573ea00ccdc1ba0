/*
 * Every store opens through the context saved by initialize, so initialize must run before any ID
 * is fetched.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

/**
 * Stand-in for Tencent's MMKV, whose native library cannot load on the JVM: each ID is its own
 * persistent store, a SharedPreferences file of that name. A Parcelable is kept as the Base64 of
 * its Parcel bytes and read back through its class's CREATOR.
 */
public class MMKV {
   public static final int MULTI_PROCESS_MODE = 2;
   public static Context context;
   public final SharedPreferences preferences;

   public MMKV(SharedPreferences preferences) {
      this.preferences = preferences;
   }

   /**
    * Returns nothing here, while MMKV's initialize returns its root directory path.
    */
   public static void initialize(Context context) {
      MMKV.context = context.getApplicationContext();
   }

   public static MMKV defaultMMKV() {
      return mmkvWithID("mmkv.default");
   }

   public static MMKV mmkvWithID(String id) {
      return mmkvWithID(id, 0);
   }

   /**
    * Before initialize, context is null and this throws NullPointerException, unlike MMKV, which
    * throws IllegalStateException.
    */
   public static MMKV mmkvWithID(String id, int mode) {
      return new MMKV(context.getSharedPreferences(id, mode == MULTI_PROCESS_MODE ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE));
   }

   public boolean encode(String key, boolean value) {
      return this.preferences.edit().putBoolean(key, value).commit();
   }

   public boolean encode(String key, int value) {
      return this.preferences.edit().putInt(key, value).commit();
   }

   public boolean encode(String key, long value) {
      return this.preferences.edit().putLong(key, value).commit();
   }

   public boolean encode(String key, String value) {
      return this.preferences.edit().putString(key, value).commit();
   }

   public boolean encode(String key, Parcelable value) {
      Parcel parcel = Parcel.obtain();
      try {
         value.writeToParcel(parcel, 0);
         return this.encode(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
      } finally {
         parcel.recycle();
      }
   }

   public boolean decodeBool(String key, boolean defaultValue) {
      return this.preferences.getBoolean(key, defaultValue);
   }

   public int decodeInt(String key, int defaultValue) {
      return this.preferences.getInt(key, defaultValue);
   }

   public long decodeLong(String key, long defaultValue) {
      return this.preferences.getLong(key, defaultValue);
   }

   public String decodeString(String key) {
      return this.decodeString(key, null);
   }

   public String decodeString(String key, String defaultValue) {
      return this.preferences.getString(key, defaultValue);
   }

   public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
      String stored = this.decodeString(key);
      if (stored == null) {
         return null;
      }

      byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
      Parcel parcel = Parcel.obtain();
      try {
         parcel.unmarshall(bytes, 0, bytes.length);
         parcel.setDataPosition(0);
         Parcelable.Creator<?> creator = (Parcelable.Creator<?>) tClass.getField("CREATOR").get(null);
         return tClass.cast(creator.createFromParcel(parcel));
      } catch (ReflectiveOperationException e) {
         return null;
      } finally {
         parcel.recycle();
      }
   }
}
