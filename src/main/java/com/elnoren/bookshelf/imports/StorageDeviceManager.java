/*
 * Builds the list of storage roots offered for browsing, and separately checks the kernel mount
 * table for a USB disk. loadDevices appends one map per root to the caller's list, each with
 * "path", DEV_ROOT_NAME_KEY and "discript" entries, and records a string per added root in
 * devicePaths. isDevicePath only consults that set, so it returns false for everything until
 * loadDevices has run.
 */
package com.elnoren.bookshelf.imports;

import android.content.Context;

import app.file.AppDirectories;

import com.gartetor.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StorageDeviceManager {
   public static final String DEV_ROOT = "/";
   public static final String DEV_ROOT_NAME_KEY = "dev";

   public static final String DEV_SD_CARD = "sdcard";
   public static final String DEV_SD_CARD2 = "sdcard2";
   public static final String DEV_USB_DISK = "usbdisk";

   public Context context;

   /**
    * Refilled on each loadDevices call: it holds DEV_ROOT plus the constant name of each readable
    * extra root.
    */
   public Set<String> devicePaths = new HashSet<String>();

   public StorageDeviceManager(Context context) {
      this.context = context;
   }

   public boolean isDevicePath(String path) {
      return devicePaths.contains(path);
   }

   public void loadDevices(List<Map<String, Object>> devices) {
      File appDir = AppDirectories.getExternalFilesDirectory(context).getDirectory();
      // Candidate roots sdcard2 and usbdisk are looked for under the parent of the app's external
      // files directory.
      File sdRoot = appDir.getParentFile();

      // Only devicePaths is cleared. Maps are appended to the caller's list, so a list that
      // already holds entries ends up with duplicates.
      devicePaths.clear();

      Map<String, Object> rootMap = new HashMap<String, Object>();
      rootMap.put("path", DEV_ROOT);
      rootMap.put(DEV_ROOT_NAME_KEY, context.getString(R.string.dev_manager_dev));
      rootMap.put("discript", context.getString(R.string.dev_manager_dev_discript));
      // The root entry is always added, with no readability check.
      devices.add(rootMap);
      devicePaths.add(DEV_ROOT);

      // Each further root is listed only if canRead succeeds, so a location that is absent or
      // unreadable is left out.
      if (appDir.canRead()) {
         Map<String, Object> sdcardMap = new HashMap<String, Object>();
         sdcardMap.put("path", appDir.getAbsolutePath());
         sdcardMap.put(DEV_ROOT_NAME_KEY, context.getString(R.string.dev_manager_sdcard));
         sdcardMap.put("discript", context.getString(R.string.dev_manager_sdcard_discript));
         devices.add(sdcardMap);
         devicePaths.add(DEV_SD_CARD);
      }

      File sdcard2 = new File(sdRoot.getAbsolutePath() + File.separator + DEV_SD_CARD2);
      if (sdcard2.canRead()) {
         Map<String, Object> sdcardMap = new HashMap<String, Object>();
         sdcardMap.put("path", sdcard2.getAbsolutePath());
         sdcardMap.put(DEV_ROOT_NAME_KEY, context.getString(R.string.dev_manager_sdcard2));
         sdcardMap.put("discript", context.getString(R.string.dev_manager_sdcard_discript));
         devices.add(sdcardMap);
         devicePaths.add(DEV_SD_CARD2);
      }

      File usbdisk = new File(sdRoot.getAbsolutePath() + File.separator + DEV_USB_DISK);
      if (usbdisk.canRead()) {
         Map<String, Object> usbdiskMap = new HashMap<String, Object>();
         usbdiskMap.put("path", usbdisk.getAbsolutePath());
         usbdiskMap.put(DEV_ROOT_NAME_KEY, context.getString(R.string.dev_manager_usb));
         usbdiskMap.put("discript", context.getString(R.string.dev_manager_usb_discript));
         devices.add(usbdiskMap);
         devicePaths.add(DEV_USB_DISK);
      }
   }

   public boolean isUsbMounted() {
      File file = new File("/proc/mounts");
      String line = null;
      boolean mounted = false;
      BufferedReader reader = null;
      if (file.exists()) {
         try {
            reader = new BufferedReader(new FileReader(file));
            while ((line = reader.readLine()) != null) {
               // A plain substring match, so any mount line containing "/mnt/usbdisk", including a
               // mount point below it, counts as mounted.
               if (line.indexOf("/mnt/usbdisk") > -1) {
                  mounted = true;
                  break;
               }
            }
            reader.close();
            return mounted;
         } catch (FileNotFoundException e) {
            e.printStackTrace();
         } catch (IOException ioException) {
            ioException.printStackTrace();
            if (reader != null) {
               try {
                  reader.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }
      }
      return mounted;
   }

}
