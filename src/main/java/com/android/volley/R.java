package com.android.volley;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static final int photo_crop_dim_color = 0x7f0500c9;

    public static final int photo_crop_highlight_color = 0x7f0500ca;

    public static final int solid_black = 0x7f0500e2;
  }

  public static final class dimen {
    private dimen() {
    }

    public static final int photo_crop_stroke_width = 0x7f06013d;

    public static final int photo_crop_width = 0x7f06013e;

    public static final int photo_preview_size = 0x7f06013f;
  }

  public static final class string {
    private string() {
    }

    public static final int auth_failed = 0x7f0f001e;

    public static final int generic_error = 0x7f0f0040;

    public static final int generic_server_down = 0x7f0f0041;

    public static final int generic_server_timeout = 0x7f0f0042;

    public static final int no_internet = 0x7f0f006b;

    public static final int no_network_connection = 0x7f0f006c;

    public static final int parsing_failed = 0x7f0f006d;
  }
}
