package com.syvefen.readersnight;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher_background = 2130968582;
    public static int ic_launcher_foreground = 2130968583;
    public static int ic_tile = 2130968584;
    public static int widget_frame_black = 2130968598;
    public static int widget_frame_white = 2130968599;

    private drawable() {}
  }

  public static final class id {
    public static int widget_body = 2131034199;
    public static int widget_dim = 2131034200;
    public static int widget_dim_frame = 2131034201;
    public static int widget_root = 2131034202;
    public static int widget_sub = 2131034203;
    public static int widget_switch = 2131034204;
    public static int widget_switch_frame = 2131034205;
    public static int widget_title = 2131034206;

    private id() {}
  }

  public static final class layout {
    public static int widget_night = 2131165193;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131230720;

    private mipmap() {}
  }

  public static final class string {
    public static int about = 2131296256;
    public static int action_cancel = 2131296257;
    public static int action_ok = 2131296258;
    public static int add_tile = 2131296259;
    public static int add_tile_hint = 2131296260;
    public static int add_tile_manual = 2131296261;
    public static int app_name = 2131296263;
    public static int app_title = 2131296264;
    public static int at_sunset = 2131296265;
    public static int at_sunset_hint = 2131296266;
    public static int at_sunset_time = 2131296267;
    public static int at_time = 2131296268;
    public static int colours = 2131296278;
    public static int copied = 2131296279;
    public static int credits = 2131296280;
    public static int detail_nothing = 2131296283;
    public static int detail_off = 2131296284;
    public static int dim = 2131296285;
    public static int dim_light = 2131296286;
    public static int dim_medium = 2131296287;
    public static int dim_strong = 2131296288;
    public static int font = 2131296290;
    public static int font_mono = 2131296291;
    public static int font_sans = 2131296292;
    public static int font_serif = 2131296293;
    public static int gray = 2131296294;
    public static int haptics = 2131296295;
    public static int limit_note = 2131296298;
    public static int needs_step = 2131296300;
    public static int no_location = 2131296301;
    public static int no_sunset = 2131296302;
    public static int off = 2131296304;
    public static int on = 2131296305;
    public static int part_dim = 2131296306;
    public static int part_gray = 2131296307;
    public static int part_warm = 2131296308;
    public static int sched = 2131296311;
    public static int sched_from = 2131296312;
    public static int sched_title = 2131296313;
    public static int sched_until = 2131296314;
    public static int settings = 2131296316;
    public static int setup_copy = 2131296317;
    public static int setup_gray = 2131296318;
    public static int setup_how = 2131296319;
    public static int setup_title = 2131296320;
    public static int setup_wait = 2131296321;
    public static int setup_why = 2131296322;
    public static int size_large = 2131296323;
    public static int size_medium = 2131296324;
    public static int size_small = 2131296325;
    public static int state_off = 2131296327;
    public static int state_on = 2131296328;
    public static int sys_color = 2131296331;
    public static int sys_dim = 2131296332;
    public static int sys_night = 2131296333;
    public static int sys_title = 2131296334;
    public static int text_size = 2131296337;
    public static int theme_coquette = 2131296338;
    public static int theme_dark = 2131296339;
    public static int theme_lavande = 2131296340;
    public static int theme_light = 2131296341;
    public static int theme_militante = 2131296342;
    public static int theme_nature = 2131296343;
    public static int theme_nordique = 2131296344;
    public static int theme_sauge = 2131296345;
    public static int theme_system = 2131296346;
    public static int theme_terracotta = 2131296347;
    public static int theme_torride = 2131296348;
    public static int tile_label = 2131296349;
    public static int time_prompt_off = 2131296350;
    public static int time_prompt_on = 2131296351;
    public static int turn_off = 2131296354;
    public static int turn_on = 2131296355;
    public static int veil_allow = 2131296356;
    public static int veil_allow_hint = 2131296357;
    public static int veil_ask = 2131296358;
    public static int veil_channel = 2131296359;
    public static int veil_note = 2131296360;
    public static int veil_note_text = 2131296361;
    public static int w_off = 2131296362;
    public static int w_on = 2131296363;
    public static int warm = 2131296364;
    public static int what = 2131296365;
    public static int widget_desc = 2131296366;

    private string() {}
  }

  public static final class style {
    public static int Theme_ReadersNight = 2131361800;

    private style() {}
  }

  public static final class xml {
    public static int widget_night_info = 2131492864;

    private xml() {}
  }
}
