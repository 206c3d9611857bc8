package com.elnoren.android.widget;

public final class R {

  public static final class layout {
    public static int cx_widget_toast_view = 0x7f0c032b;
    public static int cx_widget_view_simple_load_more = 0x7f0c032c;
    public static int cx_widget_view_toast = 0x7f0c032d;
    
    private layout() {}
  }

  public static final class drawable {
    public static int cx_widget_toast_background = 0x7f080602;
    
    private drawable() {}
  }

  public static final class style {
    public static int Cx_Widget_ShapeAppearance_Rectangle = 0x7f13015c;
    
    private style() {}
  }

  public static final class string {
    public static int cx_widget_load_more_view_load_more = 0x7f1206a0;
    public static int cx_widget_load_more_view_loading = 0x7f1206a1;
    public static int cx_widget_load_more_view_no_more = 0x7f1206a2;
    
    private string() {}
  }

  public static final class id {
    public static int cx_widget_toast_text_view = 0x7f0904f8;
    public static int load_more_view_tv_text = 0x7f090dfc;
    
    private id() {}
  }
}
