/*
 * Keeps the device brand and model from Build in one lazily made instance. getInstance is
 * synchronized, so concurrent first calls share one object; refresh reloads both values.
 */
package com.mitatro;

import android.os.Build;

public class DeviceInfo {
   public static DeviceInfo instance;
   public String brand;
   public String model;

   public DeviceInfo() {
      this.refresh();
   }

   public static synchronized DeviceInfo getInstance() {
      if (instance == null) {
         instance = new DeviceInfo();
      }

      return instance;
   }

   public void refresh() {
      this.brand = Build.BRAND;
      this.model = Build.MODEL;
   }

   public String getBrand() {
      return this.brand;
   }

   public String getModel() {
      return this.model;
   }
}
