package com.galridex.matrix;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050023;
    public static int ic_launcher_background = 0x7f05007f;
    public static int primary_dark = 0x7f050316;
    public static int white = 0x7f050349;
  }

  public static final class drawable {
    private drawable() {}

    public static int back_arrow = 0x7f07007b;
    public static int background_splash = 0x7f07007c;
    public static int circle_inner = 0x7f070085;
    public static int circle_outer = 0x7f070086;
    public static int close_custom = 0x7f070087;
    public static int done = 0x7f0700a0;
    public static int hair_full = 0x7f0700a3;
    public static int hair_full_off = 0x7f0700a4;
    public static int hair_full_radio_button = 0x7f0700a5;
    public static int hair_grown_out = 0x7f0700a6;
    public static int hair_grown_out_off = 0x7f0700a7;
    public static int hair_grown_out_radio_button = 0x7f0700a8;
    public static int hair_ombre = 0x7f0700a9;
    public static int hair_ombre_off = 0x7f0700aa;
    public static int hair_ombre_radio_button = 0x7f0700ab;
    public static int hair_sombre = 0x7f0700ac;
    public static int hair_sombre_off = 0x7f0700ad;
    public static int hair_sombre_radio_button = 0x7f0700ae;
    public static int ic_back_arrow = 0x7f0700b1;
    public static int ic_change_cam = 0x7f0700b8;
    public static int ic_close = 0x7f0700bb;
    public static int ic_launcher_background = 0x7f0700bd;
    public static int ic_launcher_foreground = 0x7f0700be;
    public static int ic_library = 0x7f0700bf;
    public static int node_modules_reactnativeelementdropdown_src_assets_close = 0x7f070106;
    public static int node_modules_reactnativeelementdropdown_src_assets_down = 0x7f070107;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 0x7f070108;
    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 0x7f070109;
    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 0x7f07010a;
    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 0x7f07010b;
    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 0x7f07010c;
    public static int rn_edit_text_material = 0x7f070138;
    public static int round_button = 0x7f07013a;
    public static int src_components_imagegenerator_images_base = 0x7f07013b;
    public static int src_components_navigatorheader_images_logo = 0x7f07013c;
    public static int src_components_sortablegrid_assets_trash = 0x7f07013d;
    public static int src_screens_digitalswatches_images_swatches_base_1 = 0x7f07013e;
    public static int src_screens_digitalswatches_images_swatches_base_2 = 0x7f07013f;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_apptimingretouch1 = 0x7f070140;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_apptimingvirgin1 = 0x7f070141;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_apptimingvirgin2 = 0x7f070142;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_apptimingvirgin3 = 0x7f070143;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_bottle1 = 0x7f070144;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_bottle2 = 0x7f070145;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_formulationretouch1 = 0x7f070146;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_formulationretouch2 = 0x7f070147;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_formulationretouch3 = 0x7f070148;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_formulationvirgin1 = 0x7f070149;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_formulationvirgin2 = 0x7f07014a;
    public static int src_screens_digitalswatches_swatchesformulation_components_htmlcontent_images_formulationvirgin3 = 0x7f07014b;
    public static int src_screens_hairdetection_images_hair_full = 0x7f07014c;
    public static int src_screens_hairdetection_images_hair_full_icon = 0x7f07014d;
    public static int src_screens_hairdetection_images_hair_full_off = 0x7f07014e;
    public static int src_screens_hairdetection_images_hair_grown_out = 0x7f07014f;
    public static int src_screens_hairdetection_images_hair_grown_out_off = 0x7f070150;
    public static int src_screens_hairdetection_images_hair_ombre = 0x7f070151;
    public static int src_screens_hairdetection_images_hair_ombre_off = 0x7f070152;
    public static int src_screens_hairdetection_images_hair_sombre = 0x7f070153;
    public static int src_screens_hairdetection_images_hair_sombre_off = 0x7f070154;
    public static int src_screens_hairdiagnostictool_result_images_cleanse = 0x7f070155;
    public static int src_screens_hairdiagnostictool_result_images_condition = 0x7f070156;
    public static int src_screens_hairdiagnostictool_result_images_stylingandfinishing = 0x7f070157;
    public static int src_screens_hairdiagnostictool_result_images_treatment = 0x7f070158;
    public static int src_screens_home_images_matrixtomenu = 0x7f070159;
    public static int src_screens_journal_images_thumbnail_thumbnail = 0x7f07015a;
    public static int src_screens_journal_images_tn = 0x7f07015b;
    public static int src_screens_journalpage_images_workbookbrush1_workbookbrush1 = 0x7f07015c;
    public static int src_screens_journalpage_images_workbookbrush1selected_workbookbrush1selected = 0x7f07015d;
    public static int src_screens_journalpage_images_workbookbrush2_workbookbrush2 = 0x7f07015e;
    public static int src_screens_journalpage_images_workbookbrush2selected_workbookbrush2selected = 0x7f07015f;
    public static int src_screens_journalpage_images_workbookbrush3_workbookbrush3 = 0x7f070160;
    public static int src_screens_journalpage_images_workbookbrush3selected_workbookbrush3selected = 0x7f070161;
    public static int src_screens_journalpage_images_workbookbrushmedbody_workbookbrushmedbody = 0x7f070162;
    public static int src_screens_journalpage_images_workbookbrushmedtip01_workbookbrushmedtip01 = 0x7f070163;
    public static int src_screens_journalpage_images_workbookbrushmedtip02_workbookbrushmedtip02 = 0x7f070164;
    public static int src_screens_journalpage_images_workbookbrushmedtip03_workbookbrushmedtip03 = 0x7f070165;
    public static int src_screens_journalpage_images_workbookbrushmedtip04_workbookbrushmedtip04 = 0x7f070166;
    public static int src_screens_journalpage_images_workbookbrushmedtip05_workbookbrushmedtip05 = 0x7f070167;
    public static int src_screens_journalpage_images_workbookbrushmedtip06_workbookbrushmedtip06 = 0x7f070168;
    public static int src_screens_journalpage_images_workbookbrushmedtip07_workbookbrushmedtip07 = 0x7f070169;
    public static int src_screens_journalpage_images_workbookbrushmedtip08_workbookbrushmedtip08 = 0x7f07016a;
    public static int src_screens_journalpage_images_workbookbrushmedtip09_workbookbrushmedtip09 = 0x7f07016b;
    public static int src_screens_journalpage_images_workbookbrushmedtip10_workbookbrushmedtip10 = 0x7f07016c;
    public static int src_screens_journalpage_images_workbookbrushthickbody_workbookbrushthickbody = 0x7f07016d;
    public static int src_screens_journalpage_images_workbookbrushthicktip01_workbookbrushthicktip01 = 0x7f07016e;
    public static int src_screens_journalpage_images_workbookbrushthicktip02_workbookbrushthicktip02 = 0x7f07016f;
    public static int src_screens_journalpage_images_workbookbrushthicktip03_workbookbrushthicktip03 = 0x7f070170;
    public static int src_screens_journalpage_images_workbookbrushthicktip04_workbookbrushthicktip04 = 0x7f070171;
    public static int src_screens_journalpage_images_workbookbrushthicktip05_workbookbrushthicktip05 = 0x7f070172;
    public static int src_screens_journalpage_images_workbookbrushthicktip06_workbookbrushthicktip06 = 0x7f070173;
    public static int src_screens_journalpage_images_workbookbrushthicktip07_workbookbrushthicktip07 = 0x7f070174;
    public static int src_screens_journalpage_images_workbookbrushthicktip08_workbookbrushthicktip08 = 0x7f070175;
    public static int src_screens_journalpage_images_workbookbrushthicktip09_workbookbrushthicktip09 = 0x7f070176;
    public static int src_screens_journalpage_images_workbookbrushthicktip10_workbookbrushthicktip10 = 0x7f070177;
    public static int src_screens_journalpage_images_workbookbrushthinbody_workbookbrushthinbody = 0x7f070178;
    public static int src_screens_journalpage_images_workbookbrushthintip01_workbookbrushthintip01 = 0x7f070179;
    public static int src_screens_journalpage_images_workbookbrushthintip02_workbookbrushthintip02 = 0x7f07017a;
    public static int src_screens_journalpage_images_workbookbrushthintip03_workbookbrushthintip03 = 0x7f07017b;
    public static int src_screens_journalpage_images_workbookbrushthintip04_workbookbrushthintip04 = 0x7f07017c;
    public static int src_screens_journalpage_images_workbookbrushthintip05_workbookbrushthintip05 = 0x7f07017d;
    public static int src_screens_journalpage_images_workbookbrushthintip06_workbookbrushthintip06 = 0x7f07017e;
    public static int src_screens_journalpage_images_workbookbrushthintip07_workbookbrushthintip07 = 0x7f07017f;
    public static int src_screens_journalpage_images_workbookbrushthintip08_workbookbrushthintip08 = 0x7f070180;
    public static int src_screens_journalpage_images_workbookbrushthintip09_workbookbrushthintip09 = 0x7f070181;
    public static int src_screens_journalpage_images_workbookbrushthintip10_workbookbrushthintip10 = 0x7f070182;
    public static int src_screens_journalpage_images_workbookeraser_workbookeraser = 0x7f070183;
    public static int src_screens_journalpage_images_workbookeraserselected_workbookeraserselected = 0x7f070184;
    public static int src_screens_journalpage_images_workbookpageback_workbookpageback = 0x7f070185;
    public static int src_screens_journalpage_images_workbookpageblank_workbookpageblank = 0x7f070186;
    public static int src_screens_journalpage_images_workbookpagefront_workbookpagefront = 0x7f070187;
    public static int src_screens_journalpage_images_workbookpageline_workbookpageline = 0x7f070188;
    public static int src_screens_journalpage_images_workbookpageside_workbookpageside = 0x7f070189;
    public static int src_screens_journalpage_images_workbookpagetop_workbookpagetop = 0x7f07018a;
    public static int src_screens_refcolor_images_bg = 0x7f07018b;
    public static int src_utils_layouts_clean = 0x7f07018c;
  }

  public static final class id {
    private id() {}

    public static int button_preview_accept = 0x7f0800cb;
    public static int button_preview_decline = 0x7f0800cc;
    public static int hair_add_photo_button = 0x7f08019f;
    public static int hair_back_button = 0x7f0801a0;
    public static int hair_done_button = 0x7f0801a1;
    public static int hair_done_button_outer = 0x7f0801a2;
    public static int hair_full_button = 0x7f0801a3;
    public static int hair_grown_out_button = 0x7f0801a4;
    public static int hair_ombre_button = 0x7f0801a5;
    public static int hair_radio_group = 0x7f0801a6;
    public static int hair_sombre_button = 0x7f0801a7;
    public static int hair_switch_cam_button = 0x7f0801a8;
    public static int image_preview_buttons_layout = 0x7f0801c3;
    public static int image_preview_layout = 0x7f0801c4;
    public static int image_preview_view = 0x7f0801c5;
    public static int selverel_view = 0x7f08021f;
    public static int root_layout = 0x7f0802e8;
    public static int swatch_content = 0x7f08035c;
    public static int swatch_image = 0x7f08035d;
    public static int swatch_image_back = 0x7f08035e;
    public static int swatch_image_change = 0x7f08035f;
    public static int swatch_layout = 0x7f080360;
    public static int swatch_name = 0x7f080361;
    public static int swatch_top_layout = 0x7f080362;
    public static int take_photo_layout = 0x7f080375;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f090053;
  }

  public static final class layout {
    private layout() {}

    public static int hair_detection = 0x7f0b0040;
    public static int launch_screen = 0x7f0b0043;
    public static int selverel = 0x7f0b0057;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_background = 0x7f0e0001;
    public static int ic_launcher_foreground = 0x7f0e0002;
    public static int ic_launcher_round = 0x7f0e0003;
    public static int icon = 0x7f0e0004;
    public static int icon_large = 0x7f0e0005;
  }

  public static final class string {
    private string() {}

    public static int APP_NAME = 0x7f110000;
    public static int BUILD = 0x7f110001;
    public static int CODEPUSH_KEY_ANDROID = 0x7f110002;
    public static int CODEPUSH_KEY_IOS = 0x7f110003;
    public static int IOS_BUNDLE_ID = 0x7f110004;
    public static int VERSION = 0x7f110005;
    public static int appCenterAnalytics_whenToEnableAnalytics = 0x7f110023;
    public static int appCenterCrashes_whenToSendCrashes = 0x7f110024;
    public static int app_name = 0x7f110025;
    public static int build_config_package = 0x7f11002d;
    public static int com_crashlytics_android_build_id = 0x7f110053;
    public static int default_web_client_id = 0x7f110068;
    public static int gcm_defaultSenderId = 0x7f110077;
    public static int google_api_key = 0x7f110079;
    public static int google_app_id = 0x7f11007a;
    public static int google_crash_reporting_api_key = 0x7f11007b;
    public static int google_storage_bucket = 0x7f11007c;
    public static int hair_full = 0x7f11007d;
    public static int hair_grown_out = 0x7f11007e;
    public static int hair_ombre = 0x7f11007f;
    public static int hair_sombre = 0x7f110080;
    public static int project_id = 0x7f110131;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f12000d;
    public static int SplashTheme = 0x7f1201a1;
  }
}
