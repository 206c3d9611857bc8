package com.elnoren.beacon;

public final class R {
  public static final class color {
    public static int lib_beacon_colorAccent = 2131100447;
    public static int lib_beacon_colorPrimary = 2131100448;
    public static int lib_beacon_colorPrimaryDark = 2131100449;

    private color() {}
  }

  public static final class id {
    public static int device_mac = 2131297595;
    public static int device_name = 2131297596;
    public static int device_other = 2131297597;
    public static int device_temphumi = 2131297598;
    public static int device_uuid = 2131297599;
    public static int recyclerView = 2131300728;
    public static int swipeRefresh = 2131302118;

    private id() {}
  }

  public static final class layout {
    public static int lib_beacon_bluetooth_item = 2131494999;
    public static int lib_beacon_main = 2131495000;

    private layout() {}
  }
}
