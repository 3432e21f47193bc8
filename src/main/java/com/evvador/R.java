package com.evvador;

// Integer resource identifiers, grouped by resource type.
public final class R {
    private R() {}

    public static final class array {
        public static final int AssetPrivacy=0x7f030000;
        public static final int AutomaticLogOutList=0x7f030001;
        public static final int AutomaticLogOutValues=0x7f030002;
        public static final int AutomaticOrderPrint=0x7f030003;
        public static final int AutomaticOrderPrintValues=0x7f030004;
        public static final int BaudRate=0x7f030005;
        public static final int CashFlowInputType=0x7f030006;
        public static final int CashFlowOutputType=0x7f030007;
        public static final int ChooseBalanceGestionList=0x7f030008;
        public static final int ChooseBalanceGestionValues=0x7f030009;
        public static final int ChooseOrientationList=0x7f03000a;
        public static final int ChooseOrientationValues=0x7f03000b;
        public static final int CustomerDisplayTypeList=0x7f03000c;
        public static final int CustomerDisplayTypeValues=0x7f03000d;
        public static final int Days=0x7f03000e;
        public static final int DisplayBy=0x7f03000f;
        public static final int DisplayByData=0x7f030010;
        public static final int FilterClient=0x7f030011;
        public static final int FilterOrder=0x7f030012;
        public static final int FilterTypeClient=0x7f030013;
        public static final int KitchenSaleMethod=0x7f030014;
        public static final int LogoLayout=0x7f030015;
        public static final int LogoLayoutData=0x7f030016;
        public static final int Months=0x7f030017;
        public static final int MultiPosMode=0x7f030018;
        public static final int MultiPosModeValues=0x7f030019;
        public static final int NbPrintPrepare=0x7f03001a;
        public static final int NbPrintSticker=0x7f03001b;
        public static final int Size=0x7f03001c;
        public static final int SizeData=0x7f03001d;
        public static final int SortBy=0x7f03001e;
        public static final int SortByData=0x7f03001f;
        public static final int SupportType=0x7f030020;
        public static final int WebshopAutoPrintType=0x7f030021;
        public static final int WebshopAutoPrintTypeValues=0x7f030022;
        public static final int decimals_spinner=0x7f030025;
        public static final int filter_client=0x7f030026;
        public static final int limit_close_the_day_values=0x7f030028;
        public static final int list_limit_close_the_day=0x7f030029;
        public static final int send_by=0x7f03002c;
        public static final int value_coins_and_bills=0x7f03002d;

        private array() {}
    }

    public static final class attr {
        public static final int allDayEventHeight=0x7f040031;
        public static final int animate=0x7f04003a;
        public static final int check=0x7f0400c7;
        public static final int checkBoxSize=0x7f0400c9;
        public static final int clickAfterRipple=0x7f0400ff;
        public static final int columnGap=0x7f04015c;
        public static final int dayBackgroundColor=0x7f0401ad;
        public static final int dayNameLength=0x7f0401af;
        public static final int eventCornerRadius=0x7f040221;
        public static final int eventMarginVertical=0x7f040222;
        public static final int eventPadding=0x7f040223;
        public static final int eventTextColor=0x7f040224;
        public static final int eventTextSize=0x7f040225;
        public static final int firstDayOfWeek=0x7f040248;
        public static final int futureBackgroundColor=0x7f04027e;
        public static final int futureWeekendBackgroundColor=0x7f04027f;
        public static final int headerColumnBackground=0x7f040287;
        public static final int headerColumnPadding=0x7f040288;
        public static final int headerColumnTextColor=0x7f040289;
        public static final int headerRowBackgroundColor=0x7f04028b;
        public static final int headerRowPadding=0x7f04028c;
        public static final int horizontalFlingEnabled=0x7f0402a5;
        public static final int hourHeight=0x7f0402a9;
        public static final int hourSeparatorColor=0x7f0402aa;
        public static final int hourSeparatorHeight=0x7f0402ab;
        public static final int icon=0x7f0402c1;
        public static final int iconDrawable=0x7f0402c2;
        public static final int iconSize=0x7f0402c6;
        public static final int max=0x7f0403e5;
        public static final int maxHourHeight=0x7f0403eb;
        public static final int min=0x7f0403f9;
        public static final int minHourHeight=0x7f0403fc;
        public static final int noOfVisibleDays=0x7f04044e;
        public static final int nowLineColor=0x7f04044f;
        public static final int nowLineThickness=0x7f040450;
        public static final int overlappingEventGap=0x7f040465;
        public static final int pastBackgroundColor=0x7f040480;
        public static final int pastWeekendBackgroundColor=0x7f040481;
        public static final int progress=0x7f0404af;
        public static final int ringWidth=0x7f0404c8;
        public static final int rippleBorderRadius=0x7f0404c9;
        public static final int rippleSpeed=0x7f0404cb;
        public static final int scrollDuration=0x7f040502;
        public static final int showDistinctPastFutureColor=0x7f040528;
        public static final int showDistinctWeekendColor=0x7f040529;
        public static final int showFirstDayOfWeekFirst=0x7f04052b;
        public static final int showNowLine=0x7f04052d;
        public static final int showNumberIndicator=0x7f04052e;
        public static final int src=0x7f040557;
        public static final int text=0x7f0405da;
        public static final int textAlignment=0x7f0405db;
        public static final int textColor=0x7f040607;
        public static final int textSize=0x7f040619;
        public static final int thumbSize=0x7f04063d;
        public static final int todayBackgroundColor=0x7f040669;
        public static final int todayHeaderTextColor=0x7f04066a;
        public static final int value=0x7f04069b;
        public static final int verticalFlingEnabled=0x7f04069d;
        public static final int xScrollingSpeed=0x7f0406ba;

        private attr() {}
    }

    public static final class bool {
        public static final int display_create_account=0x7f050006;
        public static final int enable_ccv_protocol=0x7f050007;
        public static final int enable_monnay_cashdro=0x7f050008;
        public static final int enable_monnay_cashkeeper=0x7f050009;
        public static final int enable_monnay_renvovex=0x7f05000a;
        public static final int enable_monnay_glory=0x7f05000b;
        public static final int enable_monnay_oxhoo=0x7f05000c;
        public static final int has_play_store=0x7f05000e;
        public static final int left_drawer=0x7f050010;
        public static final int list_order_products_image_circle=0x7f050011;
        public static final int list_order_rubrics_selected_color_user=0x7f050012;
        public static final int list_sale_methods_buttons_color=0x7f050013;
        public static final int product_catalog_gestion_key=0x7f050017;

        private bool() {}
    }

    public static final class color {
        public static final int adapter_people_section_background_color=0x7f060092;
        public static final int adapter_table_section_background_color=0x7f060093;
        public static final int black=0x7f0600bc;
        public static final int blue=0x7f0600bd;
        public static final int button_dark_green_color=0x7f0600df;
        public static final int button_dark_red_color=0x7f0600e0;
        public static final int colorBackground=0x7f0600ec;
        public static final int colorError=0x7f0600ef;
        public static final int colorErrorContainer=0x7f0600f0;
        public static final int colorOnBackground=0x7f0600f1;
        public static final int colorOnError=0x7f0600f2;
        public static final int colorOnErrorContainer=0x7f0600f3;
        public static final int colorOnPrimary=0x7f0600f4;
        public static final int colorOnPrimaryContainer=0x7f0600f5;
        public static final int colorOnSecondary=0x7f0600f6;
        public static final int colorOnSecondaryContainer=0x7f0600f7;
        public static final int colorOnSurface=0x7f0600f8;
        public static final int colorOnSurfaceInverse=0x7f0600f9;
        public static final int colorOnSurfaceVariant=0x7f0600fa;
        public static final int colorOnTertiary=0x7f0600fb;
        public static final int colorOnTertiaryContainer=0x7f0600fc;
        public static final int colorOutline=0x7f0600fd;
        public static final int colorPrimary=0x7f0600fe;
        public static final int colorPrimaryContainer=0x7f0600ff;
        public static final int colorPrimaryDark=0x7f060100;
        public static final int colorPrimaryInverse=0x7f060101;
        public static final int colorSecondary=0x7f060102;
        public static final int colorSecondaryContainer=0x7f060103;
        public static final int colorSurface=0x7f060104;
        public static final int colorSurfaceInverse=0x7f060105;
        public static final int colorSurfaceVariant=0x7f060106;
        public static final int colorTertiary=0x7f060107;
        public static final int colorTertiaryContainer=0x7f060108;
        public static final int colorText=0x7f060109;
        public static final int customColorDark1=0x7f06011c;
        public static final int customColorDark2=0x7f06011d;
        public static final int customColorLight1=0x7f06011e;
        public static final int customColorLight2=0x7f06011f;
        public static final int customColorNormal1=0x7f060120;
        public static final int custom_bottombar_background=0x7f060121;
        public static final int custom_bottombar_selected_icon_color=0x7f060122;
        public static final int custom_bottombar_selected_text_color=0x7f060123;
        public static final int custom_bottombar_text_icon_color=0x7f060124;
        public static final int custom_cards_background_color=0x7f060125;
        public static final int custom_cards_ripple_color=0x7f060126;
        public static final int custom_cards_stroke_color_checked=0x7f060127;
        public static final int custom_cards_stroke_color_unchecked=0x7f060128;
        public static final int custom_checkbox_color_checked=0x7f060129;
        public static final int custom_contextual_menu_dialog_icon_color=0x7f06012a;
        public static final int custom_dialog_background_color=0x7f06012b;
        public static final int custom_dialog_background_stroke_color=0x7f06012c;
        public static final int custom_elevated_button_background_color=0x7f06012d;
        public static final int custom_elevated_button_text_icon_color=0x7f06012e;
        public static final int custom_favorite_payment_mean_button_background_color=0x7f06012f;
        public static final int custom_filled_button_background_color=0x7f060130;
        public static final int custom_filled_button_text_color=0x7f060131;
        public static final int custom_floating_action_button_background=0x7f060132;
        public static final int custom_floating_action_button_icon_color=0x7f060133;
        public static final int custom_home_nfc_button_background_color=0x7f060134;
        public static final int custom_home_room_plan_button_background_color=0x7f060135;
        public static final int custom_keyboard_button_background_color=0x7f060136;
        public static final int custom_keyboard_button_stroke_color=0x7f060137;
        public static final int custom_material_drawer_background=0x7f060138;
        public static final int custom_material_drawer_header_text_color=0x7f060139;
        public static final int custom_material_drawer_menu_divider_color=0x7f06013a;
        public static final int custom_material_drawer_menu_icon_color=0x7f06013b;
        public static final int custom_material_drawer_menu_text_color=0x7f06013c;
        public static final int custom_mini_drawer_background=0x7f06013d;
        public static final int custom_outlined_button_stroke_color=0x7f06013e;
        public static final int custom_outlined_button_text_icon_color=0x7f06013f;
        public static final int custom_pms_transfer_button_background_color=0x7f060140;
        public static final int custom_snackbar_background=0x7f060141;
        public static final int custom_snackbar_text_button_color=0x7f060142;
        public static final int custom_snackbar_text_color=0x7f060143;
        public static final int custom_switchs_color_checked=0x7f060144;
        public static final int custom_tab_layout_color=0x7f060145;
        public static final int custom_textview_pref_category_background=0x7f060146;
        public static final int custom_textview_pref_category_color=0x7f060147;
        public static final int custom_toolbar_background=0x7f060148;
        public static final int custom_update_card_background_color=0x7f060149;
        public static final int custom_update_card_icon_color=0x7f06014a;
        public static final int custom_update_card_text_color=0x7f06014b;
        public static final int custom_view_all_rubric_background_color=0x7f06014c;
        public static final int dark_blue=0x7f06014d;
        public static final int dark_green=0x7f06014e;
        public static final int dark_grey=0x7f06014f;
        public static final int dark_mode=0x7f060150;
        public static final int dark_mode_1=0x7f060151;
        public static final int dark_mode_2=0x7f060152;
        public static final int dark_orange=0x7f060153;
        public static final int dark_red=0x7f060154;
        public static final int datepicker_theme_color=0x7f060155;
        public static final int default_log=0x7f060156;
        public static final int distributor=0x7f060181;
        public static final int divider=0x7f060182;
        public static final int divider_text=0x7f06018a;
        public static final int gold=0x7f060190;
        public static final int green=0x7f060191;
        public static final int green_2=0x7f060192;
        public static final int grey=0x7f060193;
        public static final int ic_launcher_addictill_background=0x7f060196;
        public static final int ic_launcher_background=0x7f060197;
        public static final int ic_launcher_renvovex_background=0x7f060198;
        public static final int ic_launcher_cauris_background=0x7f060199;
        public static final int ic_launcher_commercill_background=0x7f06019a;
        public static final int ic_launcher_easy_background=0x7f06019b;
        public static final int ic_launcher_time_background=0x7f06019c;
        public static final int ic_launcher_zen_background=0x7f06019d;
        public static final int light_black=0x7f0601c2;
        public static final int light_blue=0x7f0601c3;
        public static final int light_green=0x7f0601c4;
        public static final int light_grey=0x7f0601c5;
        public static final int light_orange=0x7f0601c6;
        public static final int light_red=0x7f0601c7;
        public static final int orange=0x7f060469;
        public static final int red=0x7f060481;
        public static final int tvaCodeBackground=0x7f060545;
        public static final int white=0x7f060547;
        public static final int yellow=0x7f06054a;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070051;
        public static final int custom_dialog_background_padding=0x7f070080;
        public static final int custom_dialog_background_radius=0x7f070081;
        public static final int custom_dialog_background_stroke_width=0x7f070082;
        public static final int gmail_material_drawer_item_background_padding_end=0x7f0700d3;
        public static final int gmail_material_drawer_item_background_padding_start=0x7f0700d4;
        public static final int gmail_material_drawer_item_background_padding_top_bottom=0x7f0700d5;
        public static final int gmail_material_drawer_item_corner_radius=0x7f0700d6;
        public static final int grid_options_margin=0x7f0700f4;
        public static final int keyboard_pad_margin=0x7f070115;
        public static final int keyboard_pad_padding=0x7f070116;
        public static final int keyboard_pad_size_height=0x7f070117;
        public static final int list_order_rubrics_land_width=0x7f07011a;
        public static final int login_page_width=0x7f070124;
        public static final int margin_button_left_home=0x7f0702a7;
        public static final int margin_sections=0x7f0702a8;
        public static final int match_parent=0x7f0702a9;
        public static final int material_drawer_padding_half=0x7f0702f1;
        public static final int material_drawer_persistent_height=0x7f0702f3;
        public static final int material_drawer_persistent_height_icon=0x7f0702f4;
        public static final int option_product_dialog=0x7f0703f4;
        public static final int order_presentation_selected_image=0x7f0703f5;
        public static final int order_textviewbuttonfilled_height=0x7f0703f6;
        public static final int overpayment_image_dialog=0x7f0703f7;
        public static final int padding_order=0x7f070400;
        public static final int pms_margin_bottom_field=0x7f070411;
        public static final int pms_margin_empty_layout=0x7f070412;
        public static final int text_order=0x7f070442;
        public static final int wrap_content=0x7f070462;

        private dimen() {}
    }
}
