package com.lanteza.asmrcrushing3d.resources;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ic_launcher_background = 0x7f060104;

    public static final int ic_launcher_foreground = 0x7f060105;

    private drawable() {}
  }

  public static final class id {
    public static final int splash_ad_container = 0x7f0701cd;

    private id() {}
  }

  public static final class layout {
    public static final int activity_main = 0x7f0a001c;

    public static final int activity_splash_ad_show = 0x7f0a001d;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0c0002;

    public static final int ic_launcher_round = 0x7f0c0003;

    private mipmap() {}
  }

  public static final class xml {
    public static final int network_security_config_unity = 0x7f110001;

    private xml() {}
  }
}
