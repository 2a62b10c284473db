/*
 * Holds int identifiers for the app's colours, drawables, launcher icons, strings, themes and XML
 * files, grouped into nested classes by resource type in the layout of an Android R class. Code
 * reads a field such as AppResources.string.app_name and gets the int an Android resource call
 * takes. Nothing here runs at run time beyond holding the values, and no class can be
 * instantiated.
 */
package com.selrezo.app;

public final class AppResources {
  /**
   * The private constructor, repeated in every nested class, leaves these types as namespaces for
   * static fields only.
   */
  private AppResources() {}

  /**
   * The fields are static but not final, so they are not compile-time constants: readers load them
   * at run time rather than inlining them, and any code can reassign them.
   */
  public static final class color {
    public static int selrezo_deep = 0x7f0603b7;

    public static int selrezo_teal = 0x7f0603b8;

    public static int selrezo_violet = 0x7f0603b9;

    public static int splash_background = 0x7f0603be;

    private color() {}
  }

  /**
   * Five icon ids come first, then two numbered sets, wp01 to wp33 and wpt01 to wpt33, of
   * thirty-three entries each.
   */
  public static final class drawable {
    public static int ic_assistant = 0x7f0800f2;

    public static int ic_launcher_background = 0x7f0800fe;

    public static int ic_launcher_foreground = 0x7f0800ff;

    public static int ic_launcher_monochrome = 0x7f080100;

    public static int ic_notification = 0x7f080109;

    /**
     * The wp values rise by one per entry, but refer to each by its field rather than computing
     * one id from another, since nothing here ties the numbering to the names.
     */
    public static int wp01 = 0x7f080158;

    public static int wp02 = 0x7f080159;

    public static int wp03 = 0x7f08015a;

    public static int wp04 = 0x7f08015b;

    public static int wp05 = 0x7f08015c;

    public static int wp06 = 0x7f08015d;

    public static int wp07 = 0x7f08015e;

    public static int wp08 = 0x7f08015f;

    public static int wp09 = 0x7f080160;

    public static int wp10 = 0x7f080161;

    public static int wp11 = 0x7f080162;

    public static int wp12 = 0x7f080163;

    public static int wp13 = 0x7f080164;

    public static int wp14 = 0x7f080165;

    public static int wp15 = 0x7f080166;

    public static int wp16 = 0x7f080167;

    public static int wp17 = 0x7f080168;

    public static int wp18 = 0x7f080169;

    public static int wp19 = 0x7f08016a;

    public static int wp20 = 0x7f08016b;

    public static int wp21 = 0x7f08016c;

    public static int wp22 = 0x7f08016d;

    public static int wp23 = 0x7f08016e;

    public static int wp24 = 0x7f08016f;

    public static int wp25 = 0x7f080170;

    public static int wp26 = 0x7f080171;

    public static int wp27 = 0x7f080172;

    public static int wp28 = 0x7f080173;

    public static int wp29 = 0x7f080174;

    public static int wp30 = 0x7f080175;

    public static int wp31 = 0x7f080176;

    public static int wp32 = 0x7f080177;

    public static int wp33 = 0x7f080178;

    /**
     * Each wpt entry has a wp entry with the same two-digit suffix.
     */
    public static int wpt01 = 0x7f080179;

    public static int wpt02 = 0x7f08017a;

    public static int wpt03 = 0x7f08017b;

    public static int wpt04 = 0x7f08017c;

    public static int wpt05 = 0x7f08017d;

    public static int wpt06 = 0x7f08017e;

    public static int wpt07 = 0x7f08017f;

    public static int wpt08 = 0x7f080180;

    public static int wpt09 = 0x7f080181;

    public static int wpt10 = 0x7f080182;

    public static int wpt11 = 0x7f080183;

    public static int wpt12 = 0x7f080184;

    public static int wpt13 = 0x7f080185;

    public static int wpt14 = 0x7f080186;

    public static int wpt15 = 0x7f080187;

    public static int wpt16 = 0x7f080188;

    public static int wpt17 = 0x7f080189;

    public static int wpt18 = 0x7f08018a;

    public static int wpt19 = 0x7f08018b;

    public static int wpt20 = 0x7f08018c;

    public static int wpt21 = 0x7f08018d;

    public static int wpt22 = 0x7f08018e;

    public static int wpt23 = 0x7f08018f;

    public static int wpt24 = 0x7f080190;

    public static int wpt25 = 0x7f080191;

    public static int wpt26 = 0x7f080192;

    public static int wpt27 = 0x7f080193;

    public static int wpt28 = 0x7f080194;

    public static int wpt29 = 0x7f080195;

    public static int wpt30 = 0x7f080196;

    public static int wpt31 = 0x7f080197;

    public static int wpt32 = 0x7f080198;

    public static int wpt33 = 0x7f080199;

    private drawable() {}
  }

  /**
   * Launcher icon ids, kept apart from the ic_launcher_ drawable layers.
   */
  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_round = 0x7f0f0001;

    private mipmap() {}
  }

  /**
   * Ids only, not text: the app name, service configuration values, three notification channel
   * names and a project id.
   */
  public static final class string {
    public static int app_name = 0x7f12001c;

    public static int gcm_defaultSenderId = 0x7f12007f;

    public static int google_api_key = 0x7f120080;

    public static int google_app_id = 0x7f120081;

    public static int google_crash_reporting_api_key = 0x7f120082;

    public static int google_storage_bucket = 0x7f120083;

    public static int notification_channel_calls = 0x7f120130;

    public static int notification_channel_messages = 0x7f120131;

    public static int notification_channel_system = 0x7f120132;

    public static int project_id = 0x7f120138;

    private string() {}
  }

  public static final class style {
    public static int Theme_Selrezo = 0x7f1302e9;

    public static int Theme_Selrezo_Splash = 0x7f1302ea;

    private style() {}
  }

  /**
   * XML resource ids for backup rules, data extraction rules, shared file paths and network
   * security settings.
   */
  public static final class xml {
    public static int backup_rules = 0x7f150000;

    public static int data_extraction_rules = 0x7f150001;

    public static int file_paths = 0x7f150002;

    public static int network_security_config = 0x7f150007;

    private xml() {}
  }
}
