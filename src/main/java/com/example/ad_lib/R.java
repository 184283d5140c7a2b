package com.example.ad_lib;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static final int ic_launcher = 2131231184;

    public static final int wsdk_ad_ic_unlock_close = 2131231536;

    public static final int wsdk_ad_sponsor = 2131231537;

    public static final int wsdk_ad_voice = 2131231538;

    public static final int wsdk_ad_voice_mute = 2131231539;

    public static final int wsdk_anim_dialog_loading = 2131231540;

    public static final int wsdk_loading = 2131231541;

    public static final int wsdk_shape_custom_card_bg = 2131231542;

    public static final int wsdk_shape_loading_dialog_bg = 2131231543;

    public static final int wsdk_shape_toast_bg = 2131231544;

    private drawable() {
    }
  }

  public static final class id {
    public static final int ad_advertiser = 2131361867;

    public static final int ad_app_icon = 2131361868;

    public static final int ad_body = 2131361869;

    public static final int ad_call_to_action = 2131361870;

    public static final int ad_content = 2131361871;

    public static final int ad_desc = 2131361874;

    public static final int ad_headline = 2131361875;

    public static final int ad_icon_layout = 2131361876;

    public static final int ad_media = 2131361877;

    public static final int ad_price = 2131361880;

    public static final int ad_stars = 2131361881;

    public static final int ad_store = 2131361882;

    public static final int ad_title = 2131361883;

    public static final int constraint_bottom = 2131362099;

    public static final int constraint_video_install = 2131362100;

    public static final int dialog_view = 2131362132;

    public static final int exo_progress = 2131362207;

    public static final int fl_ad_contain = 2131362240;

    public static final int iv_app_icon = 2131362357;

    public static final int iv_banner = 2131362358;

    public static final int iv_close = 2131362359;

    public static final int iv_sponsor = 2131362363;

    public static final int iv_voice = 2131362364;

    public static final int ll_display_view = 2131362390;

    public static final int native_ad_view = 2131362588;

    public static final int playerView = 2131362638;

    public static final int player_control_view = 2131362639;

    public static final int tv_ad_install = 2131362826;

    public static final int tv_app_desc = 2131362828;

    public static final int tv_app_name = 2131362829;

    public static final int tv_countdown = 2131362832;

    public static final int tv_toast = 2131362840;

    public static final int webView = 2131362860;

    private id() {
    }
  }

  public static final class layout {
    public static final int wsdk_activity_ad_host = 2131558688;

    public static final int wsdk_activity_custom_ad = 2131558689;

    public static final int wsdk_ad_admob_native_card = 2131558690;

    public static final int wsdk_ad_admob_native_full = 2131558691;

    public static final int wsdk_layout_custom_controller = 2131558692;

    public static final int wsdk_layout_toast_custom = 2131558693;

    public static final int wsdk_loading_dialog = 2131558694;

    private layout() {
    }
  }

  public static final class string {
    public static final int ad_attribution = 2131886115;

    public static final int default_notification_channel_id = 2131886296;

    public static final int wonder_os_google_version = 2131886701;

    private string() {
    }
  }

  public static final class style {
    public static final int AppTheme_AdAttribution = 2131951659;

    public static final int loading_dialog = 2131952807;

    private style() {
    }
  }

  public static final class xml {
    public static final int network_security_config = 2132082689;

    private xml() {
    }
  }
}
