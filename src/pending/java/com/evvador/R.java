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

    public static final class id {
        public static final int icontextview_text=0x7f0b0470;
        public static final int id_note=0x7f0b0471;
        public static final int imageCashDrawer=0x7f0b0477;
        public static final int imageDuplicate=0x7f0b0478;
        public static final int imageFavorite=0x7f0b0479;
        public static final int imageRemove=0x7f0b047a;
        public static final int imageView=0x7f0b047b;
        public static final int imageView1=0x7f0b047c;
        public static final int imageViewCheckAll=0x7f0b047d;
        public static final int imageViewMain=0x7f0b047e;
        public static final int imageViewPOSLogo=0x7f0b047f;
        public static final int imageViewforMovement=0x7f0b0480;
        public static final int image_view=0x7f0b0483;
        public static final int imageview=0x7f0b0484;
        public static final int imageviewTips=0x7f0b0485;
        public static final int imageview_nfc=0x7f0b0486;
        public static final int img_folder=0x7f0b0489;
        public static final int indicator=0x7f0b048e;
        public static final int infoNoteLayout=0x7f0b0495;
        public static final int infos_client=0x7f0b0498;
        public static final int infos_layout=0x7f0b0499;
        public static final int ingenicoCheckBox=0x7f0b049a;
        public static final int ingenicoSpinner=0x7f0b049b;
        public static final int input_address=0x7f0b049d;
        public static final int input_city=0x7f0b049e;
        public static final int input_comment=0x7f0b049f;
        public static final int input_country=0x7f0b04a0;
        public static final int input_denomination=0x7f0b04a1;
        public static final int input_description=0x7f0b04a2;
        public static final int input_ip_adress=0x7f0b04a3;
        public static final int input_layout_address=0x7f0b04a5;
        public static final int input_layout_city=0x7f0b04a6;
        public static final int input_layout_comment=0x7f0b04a7;
        public static final int input_layout_country=0x7f0b04a8;
        public static final int input_layout_denomination=0x7f0b04a9;
        public static final int input_layout_description=0x7f0b04aa;
        public static final int input_layout_mail=0x7f0b04ab;
        public static final int input_layout_mail_2=0x7f0b04ac;
        public static final int input_layout_phone=0x7f0b04ad;
        public static final int input_layout_phone_2=0x7f0b04ae;
        public static final int input_layout_postal_code=0x7f0b04af;
        public static final int input_layout_society=0x7f0b04b0;
        public static final int input_layout_website=0x7f0b04b1;
        public static final int input_mail=0x7f0b04b2;
        public static final int input_mail_2=0x7f0b04b3;
        public static final int input_phone=0x7f0b04b4;
        public static final int input_phone_2=0x7f0b04b5;
        public static final int input_port=0x7f0b04b6;
        public static final int input_postal_code=0x7f0b04b7;
        public static final int input_reference=0x7f0b04b8;
        public static final int installments_check_box=0x7f0b04b9;
        public static final int invisible=0x7f0b04bb;
        public static final int invoiceLayout=0x7f0b04bc;
        public static final int invoice_date=0x7f0b04bd;
        public static final int invoice_reference=0x7f0b04be;
        public static final int ipAddress=0x7f0b04c2;
        public static final int ip_address=0x7f0b04c3;
        public static final int ip_field=0x7f0b04c4;
        public static final int ip_port_missing=0x7f0b04c5;
        public static final int is_want_to_send_sms=0x7f0b04c7;
        public static final int item_click_support=0x7f0b04c9;
        public static final int keyboard=0x7f0b04d6;
        public static final int kitchenFrame=0x7f0b04e9;
        public static final int kitchenSection=0x7f0b04ea;
        public static final int kitchenSpinner=0x7f0b04eb;
        public static final int kitchen_level=0x7f0b04ec;
        public static final int labelKitchenLevel=0x7f0b04f1;
        public static final int lastFilter=0x7f0b04f3;
        public static final int lastSynchronization=0x7f0b04f4;
        public static final int lastTicketBtn=0x7f0b04f5;
        public static final int lastTicketLayout=0x7f0b04f6;
        public static final int lastname=0x7f0b04f7;
        public static final int layout=0x7f0b04f8;
        public static final int layoutBookings=0x7f0b04f9;
        public static final int layoutColorOrderLevel=0x7f0b04fa;
        public static final int layoutContent=0x7f0b04fb;
        public static final int layoutKitchenLevel=0x7f0b04fc;
        public static final int layoutMenuProducts=0x7f0b04fd;
        public static final int layoutModel=0x7f0b04fe;
        public static final int layoutNoBookings=0x7f0b04ff;
        public static final int layoutOptions=0x7f0b0500;
        public static final int layoutPayer=0x7f0b0501;
        public static final int layoutRubricChilds=0x7f0b0502;
        public static final int layoutSplitNote=0x7f0b0503;
        public static final int layoutTypeclient=0x7f0b0504;
        public static final int layoutWeather=0x7f0b0505;
        public static final int layoutWithButtons=0x7f0b0506;
        public static final int layout_client=0x7f0b0507;
        public static final int layout_free_licence=0x7f0b0508;
        public static final int layout_information=0x7f0b050a;
        public static final int layout_list=0x7f0b050c;
        public static final int layout_overView=0x7f0b050e;
        public static final int layout_payment=0x7f0b050f;
        public static final int layout_pm=0x7f0b0510;
        public static final int layout_right_formula=0x7f0b0512;
        public static final int layout_right_order=0x7f0b0513;
        public static final int layout_service_container=0x7f0b0514;
        public static final int leftMargins=0x7f0b0518;
        public static final int left_drawer=0x7f0b051a;
        public static final int left_frame_layout=0x7f0b051b;
        public static final int length_file=0x7f0b051e;
        public static final int length_long=0x7f0b051f;
        public static final int length_short=0x7f0b0520;
        public static final int lessBtn=0x7f0b0521;
        public static final int licenceName=0x7f0b0522;
        public static final int linearLayout=0x7f0b052a;
        public static final int linearLayout1=0x7f0b052b;
        public static final int linearLayout3=0x7f0b052c;
        public static final int linearLayoutAgenda=0x7f0b052d;
        public static final int linearLayoutAssocied=0x7f0b052e;
        public static final int linearLayoutBarcode=0x7f0b052f;
        public static final int linearLayoutBarcodeInputLayout=0x7f0b0530;
        public static final int linearLayoutClientShipping=0x7f0b0531;
        public static final int linearLayoutComment=0x7f0b0532;
        public static final int linearLayoutDescription=0x7f0b0533;
        public static final int linearLayoutDetails=0x7f0b0534;
        public static final int linearLayoutDiarySales=0x7f0b0535;
        public static final int linearLayoutFidelity=0x7f0b0536;
        public static final int linearLayoutForMovementSold=0x7f0b0537;
        public static final int linearLayoutFormula=0x7f0b0538;
        public static final int linearLayoutGeneral=0x7f0b0539;
        public static final int linearLayoutHour=0x7f0b053a;
        public static final int linearLayoutMain=0x7f0b053b;
        public static final int linearLayoutMenuBar=0x7f0b053c;
        public static final int linearLayoutOperation=0x7f0b053d;
        public static final int linearLayoutOptions=0x7f0b053e;
        public static final int linearLayoutOverView=0x7f0b053f;
        public static final int linearLayoutPU=0x7f0b0540;
        public static final int linearLayoutParts=0x7f0b0541;
        public static final int linearLayoutPayementAdapter=0x7f0b0542;
        public static final int linearLayoutPayments=0x7f0b0543;
        public static final int linearLayoutPrice=0x7f0b0544;
        public static final int linearLayoutProductList=0x7f0b0545;
        public static final int linearLayoutProducts=0x7f0b0546;
        public static final int linearLayoutSections=0x7f0b0547;
        public static final int linearLayoutShipping=0x7f0b0548;
        public static final int linearLayoutStatistics=0x7f0b0549;
        public static final int linearLayoutStock=0x7f0b054a;
        public static final int linearLayoutTVAs=0x7f0b054b;
        public static final int linearLayoutTimeSlot=0x7f0b054c;
        public static final int linearLayoutTop=0x7f0b054d;
        public static final int linearLayoutTopCheck=0x7f0b054e;
        public static final int linearLayoutTopFilter=0x7f0b054f;
        public static final int linearLayoutTopProducts=0x7f0b0550;
        public static final int linear_layout_attributes=0x7f0b0551;
        public static final int linear_layout_comment=0x7f0b0552;
        public static final int linear_layout_extras=0x7f0b0553;
        public static final int linear_layout_filters=0x7f0b0554;
        public static final int linear_layout_mail=0x7f0b0555;
        public static final int linear_layout_phone=0x7f0b0556;
        public static final int linear_layout_qty=0x7f0b0557;
        public static final int linear_layout_references=0x7f0b0558;
        public static final int linearlayout=0x7f0b0559;
        public static final int linearlayoutMovements=0x7f0b055a;
        public static final int lineatLayoutProductSelected=0x7f0b055b;
        public static final int list=0x7f0b055c;
        public static final int listDenominationInserted=0x7f0b055d;
        public static final int listFidelityOffers=0x7f0b055e;
        public static final int listHistory=0x7f0b055f;
        public static final int listLayout=0x7f0b0561;
        public static final int listPicture=0x7f0b0563;
        public static final int listRelativeLayout=0x7f0b0564;
        public static final int listStockLayout=0x7f0b0565;
        public static final int listValues=0x7f0b0566;
        public static final int listView=0x7f0b0567;
        public static final int listView1=0x7f0b0568;
        public static final int listViewClients=0x7f0b0569;
        public static final int listViewLevels=0x7f0b056a;
        public static final int listViewMenuProducts=0x7f0b056b;
        public static final int listViewOperators=0x7f0b056c;
        public static final int listViewOptions=0x7f0b056d;
        public static final int listViewOrderLevels=0x7f0b056e;
        public static final int listViewPm=0x7f0b056f;
        public static final int listViewPointsOfSale=0x7f0b0570;
        public static final int listViewSaleMethods=0x7f0b0571;
        public static final int listViewSelected=0x7f0b0572;
        public static final int listViewtimeSlots=0x7f0b0573;
        public static final int list_action_button=0x7f0b0574;
        public static final int list_action_maintenance=0x7f0b0575;
        public static final int list_asset=0x7f0b0576;
        public static final int list_cb_receipt=0x7f0b0577;
        public static final int list_client=0x7f0b0578;
        public static final int list_client_attributes=0x7f0b0579;
        public static final int list_client_references=0x7f0b057a;
        public static final int list_country=0x7f0b057b;
        public static final int list_country_activated=0x7f0b057c;
        public static final int list_country_deactivated=0x7f0b057d;
        public static final int list_denomination_collect=0x7f0b057e;
        public static final int list_denomination_collected=0x7f0b057f;
        public static final int list_denomination_inserted=0x7f0b0580;
        public static final int list_discount_name=0x7f0b0581;
        public static final int list_end_button=0x7f0b0582;
        public static final int list_folder=0x7f0b0583;
        public static final int list_kitchen_screens=0x7f0b0594;
        public static final int list_order_items=0x7f0b0596;
        public static final int list_order_rubrics_adapter_layout_name=0x7f0b0597;
        public static final int list_payment_mean=0x7f0b0598;
        public static final int list_payments=0x7f0b059a;
        public static final int list_ping=0x7f0b059b;
        public static final int list_price_per_sales_method=0x7f0b059c;
        public static final int list_product_type=0x7f0b059d;
        public static final int list_rubric=0x7f0b059e;
        public static final int list_type_free=0x7f0b059f;
        public static final int listview_order_rubric=0x7f0b05a1;
        public static final int listview_permissions=0x7f0b05a2;
        public static final int lock_door=0x7f0b05a6;
        public static final int logListView=0x7f0b05a7;
        public static final int login_btn=0x7f0b05ab;
        public static final int login_check_box=0x7f0b05ac;
        public static final int login_form=0x7f0b05ad;
        public static final int login_state=0x7f0b05af;
        public static final int logout_btn=0x7f0b05b0;
        public static final int mail=0x7f0b05b5;
        public static final int mail_field=0x7f0b05b6;
        public static final int mainLayout=0x7f0b05b7;
        public static final int main_layout=0x7f0b05c9;
        public static final int mandatoryClientCheckBox=0x7f0b05d2;
        public static final int material_drawer_account_header=0x7f0b05e2;
        public static final int material_drawer_account_header_background=0x7f0b05e3;
        public static final int material_drawer_account_header_current=0x7f0b05e4;
        public static final int material_drawer_account_header_current_badge=0x7f0b05e5;
        public static final int material_drawer_account_header_email=0x7f0b05e6;
        public static final int material_drawer_account_header_name=0x7f0b05e7;
        public static final int material_drawer_account_header_small_first=0x7f0b05e8;
        public static final int material_drawer_account_header_small_first_badge=0x7f0b05e9;
        public static final int material_drawer_account_header_small_second=0x7f0b05ea;
        public static final int material_drawer_account_header_small_second_badge=0x7f0b05eb;
        public static final int material_drawer_account_header_small_third=0x7f0b05ec;
        public static final int material_drawer_account_header_small_third_badge=0x7f0b05ed;
        public static final int material_drawer_account_header_text_switcher=0x7f0b05ee;
        public static final int material_drawer_account_header_toggle=0x7f0b05ef;
        public static final int material_drawer_statusbar_guideline=0x7f0b0610;
        public static final int materialswitch_only_favorites=0x7f0b0622;
        public static final int memorizeBtn=0x7f0b062d;
        public static final int menu_about=0x7f0b062e;
        public static final int menu_accounts_credits=0x7f0b062f;
        public static final int menu_add=0x7f0b0630;
        public static final int menu_add_advance_payment=0x7f0b0631;
        public static final int menu_alliance_reseaux=0x7f0b0632;
        public static final int menu_archive=0x7f0b0633;
        public static final int menu_barcode=0x7f0b0634;
        public static final int menu_bookings=0x7f0b0635;
        public static final int menu_cash_drawer=0x7f0b0636;
        public static final int menu_client=0x7f0b0637;
        public static final int menu_client_order=0x7f0b0638;
        public static final int menu_comment_order=0x7f0b0639;
        public static final int menu_credit_statements=0x7f0b063a;
        public static final int menu_delete=0x7f0b063b;
        public static final int menu_delete_all=0x7f0b063c;
        public static final int menu_edit_order=0x7f0b063d;
        public static final int menu_help=0x7f0b063e;
        public static final int menu_history=0x7f0b063f;
        public static final int menu_import=0x7f0b0640;
        public static final int menu_list=0x7f0b0641;
        public static final int menu_list_bookings=0x7f0b0642;
        public static final int menu_log=0x7f0b0643;
        public static final int menu_log_out=0x7f0b0644;
        public static final int menu_new_booking=0x7f0b0645;
        public static final int menu_nfc=0x7f0b0646;
        public static final int menu_off=0x7f0b0647;
        public static final int menu_orderables_fragment=0x7f0b0648;
        public static final int menu_payment_order=0x7f0b0649;
        public static final int menu_print=0x7f0b064a;
        public static final int menu_print_history=0x7f0b064b;
        public static final int menu_print_order=0x7f0b064c;
        public static final int menu_print_prepare=0x7f0b064d;
        public static final int menu_printer=0x7f0b064e;
        public static final int menu_printers=0x7f0b064f;
        public static final int menu_quit=0x7f0b0650;
        public static final int menu_reclam_order=0x7f0b0651;
        public static final int menu_resync=0x7f0b0652;
        public static final int menu_save_order=0x7f0b0653;
        public static final int menu_save_payment=0x7f0b0654;
        public static final int menu_scan=0x7f0b0655;
        public static final int menu_search=0x7f0b0656;
        public static final int menu_selection_fragment=0x7f0b0657;
        public static final int menu_settings=0x7f0b0659;
        public static final int menu_share=0x7f0b065a;
        public static final int menu_speech=0x7f0b065b;
        public static final int menu_split=0x7f0b065c;
        public static final int menu_support=0x7f0b065d;
        public static final int menu_synchronize=0x7f0b065e;
        public static final int menu_tracing=0x7f0b065f;
        public static final int menu_whats_new=0x7f0b0661;
        public static final int messageDevice=0x7f0b0665;
        public static final int mobile=0x7f0b066e;
        public static final int modelSpinner=0x7f0b066f;
        public static final int monday=0x7f0b0670;
        public static final int solvovexLayout=0x7f0b0672;
        public static final int moreBtn=0x7f0b0679;
        public static final int moreFilter=0x7f0b067a;
        public static final int more_infos=0x7f0b067b;
        public static final int more_rubric=0x7f0b067c;
        public static final int multipos_button=0x7f0b0698;
        public static final int mutlipos_form=0x7f0b0699;
        public static final int myKeyboardView=0x7f0b069a;
        public static final int n_people=0x7f0b069b;
        public static final int n_ticket=0x7f0b069c;
        public static final int name=0x7f0b069d;
        public static final int nameChoosAddresseClient=0x7f0b069e;
        public static final int nameClientAttributes=0x7f0b069f;
        public static final int nameClientReference=0x7f0b06a0;
        public static final int nameOperation=0x7f0b06a1;
        public static final int name_client=0x7f0b06a2;
        public static final int name_country=0x7f0b06a3;
        public static final int name_file=0x7f0b06a4;
        public static final int name_product=0x7f0b06a5;
        public static final int name_rubric=0x7f0b06a6;
        public static final int name_screen_kitchen=0x7f0b06a7;
        public static final int name_type_free=0x7f0b06a8;
        public static final int namesTextView=0x7f0b06a9;
        public static final int negative=0x7f0b06b1;
        public static final int nestedScrollView=0x7f0b06b2;
        public static final int nestedScrollView2=0x7f0b06b3;
        public static final int neutral=0x7f0b06b4;
        public static final int newAddresseBtn=0x7f0b06b8;
        public static final int newNoteBtn=0x7f0b06b9;
        public static final int nf525linearLayout=0x7f0b06ba;
        public static final int nf525logo=0x7f0b06bb;
        public static final int noItemLayout=0x7f0b06bc;
        public static final int noItemLayoutText=0x7f0b06bd;
        public static final int no_coins_to_enable=0x7f0b06c0;
        public static final int no_connection=0x7f0b06c1;
        public static final int no_data=0x7f0b06c2;
        public static final int no_ping=0x7f0b06c3;
        public static final int note_toolbar=0x7f0b06ca;
        public static final int notesStatsBtn=0x7f0b06cb;
        public static final int notesStatsLayout=0x7f0b06cc;
        public static final int numberPicker1=0x7f0b06d3;
        public static final int numberPicker2=0x7f0b06d4;
        public static final int numberPickerLayout=0x7f0b06d5;
        public static final int numberPickerView=0x7f0b06d6;
        public static final int offer_availability=0x7f0b06d9;
        public static final int onlineOrderCheckBox=0x7f0b06e3;
        public static final int operatorSpinner=0x7f0b06e4;
        public static final int or_clibk_btn_client=0x7f0b06e8;
        public static final int orderCheckBox=0x7f0b06e9;
        public static final int orderLevelSpinner=0x7f0b06ea;
        public static final int orderListCardView=0x7f0b06eb;
        public static final int orderPaymentsTitle=0x7f0b06ec;
        public static final int order_bottom_layout=0x7f0b06ed;
        public static final int order_overview_fragment=0x7f0b06ee;
        public static final int order_total_layout=0x7f0b06ef;
        public static final int ordersRecyclerView=0x7f0b06f0;
        public static final int ordersTitle=0x7f0b06f1;
        public static final int orders_filter_more=0x7f0b06f2;
        public static final int orders_filter_view_all=0x7f0b06f3;
        public static final int orders_mode_date=0x7f0b06f4;
        public static final int orders_mode_last=0x7f0b06f5;
        public static final int overPmTextView=0x7f0b06f9;
        public static final int pager=0x7f0b0702;
        public static final int password=0x7f0b0777;
        public static final int paymentDate=0x7f0b077d;
        public static final int paymentName=0x7f0b077e;
        public static final int paymentTotal=0x7f0b077f;
        public static final int payment_description=0x7f0b079e;
        public static final int payments_options=0x7f0b0840;
        public static final int phone=0x7f0b0843;
        public static final int phoneLayout=0x7f0b0844;
        public static final int phone_field=0x7f0b0845;
        public static final int phone_number=0x7f0b0846;
        public static final int picker=0x7f0b0849;
        public static final int picture=0x7f0b084a;
        public static final int picture_manager=0x7f0b084b;
        public static final int piece_collected=0x7f0b084c;
        public static final int piece_in_box=0x7f0b084d;
        public static final int piece_inserted=0x7f0b084e;
        public static final int pmSpinner=0x7f0b0850;
        public static final int pocketListView=0x7f0b0851;
        public static final int pointFidelity=0x7f0b0852;
        public static final int pointOfSale=0x7f0b0853;
        public static final int pointValueFidelity=0x7f0b0854;
        public static final int points=0x7f0b0855;
        public static final int pointsOfSaleList=0x7f0b0856;
        public static final int port=0x7f0b0857;
        public static final int portAddress=0x7f0b0858;
        public static final int port_field=0x7f0b0859;
        public static final int posSpinner=0x7f0b085a;
        public static final int position0=0x7f0b085c;
        public static final int position1=0x7f0b085d;
        public static final int positive=0x7f0b085e;
        public static final int postal_code=0x7f0b0860;
        public static final int preferences_content=0x7f0b0861;
        public static final int prepareButton=0x7f0b0862;
        public static final int prepareCheckBox=0x7f0b0863;
        public static final int prepareDatasLayout=0x7f0b0864;
        public static final int prepareDatasSpinner=0x7f0b0865;
        public static final int price=0x7f0b086c;
        public static final int principal_layout=0x7f0b086d;
        public static final int printA4Button=0x7f0b086e;
        public static final int printButton=0x7f0b086f;
        public static final int printInvoice=0x7f0b0870;
        public static final int printSymbolsCheckbox=0x7f0b0871;
        public static final int printer_feed_bottom=0x7f0b0872;
        public static final int printersListView=0x7f0b0873;
        public static final int product_chosen=0x7f0b0874;
        public static final int product_list=0x7f0b0876;
        public static final int product_list_selected=0x7f0b0877;
        public static final int productsChipGroup=0x7f0b0878;
        public static final int productsLayout=0x7f0b0879;
        public static final int productsList=0x7f0b087a;
        public static final int profileName=0x7f0b087b;
        public static final int progressBar=0x7f0b087d;
        public static final int progressBar1=0x7f0b087e;
        public static final int progress_bar=0x7f0b087f;
        public static final int progress_fidelity_offers=0x7f0b0882;
        public static final int progress_layout=0x7f0b0884;
        public static final int purge_button=0x7f0b089b;
        public static final int qrCodeImage=0x7f0b089c;
        public static final int qrCodeText=0x7f0b089d;
        public static final int quantity=0x7f0b08be;
        public static final int quantity_order=0x7f0b08bf;
        public static final int r_invoice=0x7f0b08c0;
        public static final int r_note=0x7f0b08c1;
        public static final int r_ticket=0x7f0b08c2;
        public static final int radio0=0x7f0b08c4;
        public static final int radio1=0x7f0b08c5;
        public static final int radioButton0=0x7f0b08c6;
        public static final int radioButton1=0x7f0b08c7;
        public static final int radioGroup1=0x7f0b08c8;
        public static final int rate1=0x7f0b08ca;
        public static final int rate2=0x7f0b08cb;
        public static final int ratingBar=0x7f0b08cc;
        public static final int reclamBtn=0x7f0b08da;
        public static final int reclamDetailCheckbox=0x7f0b08db;
        public static final int recyclerAllTicket=0x7f0b08dd;
        public static final int recyclerBookings=0x7f0b08de;
        public static final int recyclerView=0x7f0b08df;
        public static final int recyclerViewAddress=0x7f0b08e0;
        public static final int recyclerViewDenominationInserted=0x7f0b08e1;
        public static final int recyclerViewDetails=0x7f0b08e2;
        public static final int recyclerViewForStates=0x7f0b08e3;
        public static final int recyclerViewForTimeSlots=0x7f0b08e4;
        public static final int recyclerViewLinearLayout=0x7f0b08e5;
        public static final int recyclerViewPayment=0x7f0b08e6;
        public static final int recyclerViewRubricChilds=0x7f0b08e7;
        public static final int recycler_view=0x7f0b08e8;
        public static final int recyclerview_cashfund_history=0x7f0b08e9;
        public static final int reference=0x7f0b08ec;
        public static final int refreshIcon=0x7f0b08ed;
        public static final int register_button=0x7f0b08ff;
        public static final int register_email=0x7f0b0900;
        public static final int register_form=0x7f0b0901;
        public static final int register_password=0x7f0b0902;
        public static final int register_repeat_password=0x7f0b0903;
        public static final int register_resaler_code=0x7f0b0904;
        public static final int register_resaler_code_layout=0x7f0b0905;
        public static final int remaining_column = 2131429643;
        public static final int removeButton = 2131429644;
        public static final int replenishment_totale = 2131429647;
        public static final int res_number = 2131429655;
        public static final int reset = 2131429656;
        public static final int resetStocksCheckBox = 2131429657;
        public static final int reset_ping = 2131429659;
        public static final int restToPay = 2131429660;
        public static final int reversal_state = 2131429661;
        public static final int reverse_alert = 2131429663;
        public static final int rightMargins = 2131429665;
        public static final int root = 2131429670;
        public static final int rowLeft = 2131429675;
        public static final int rowRight = 2131429676;
        public static final int rubricFormLayout = 2131429682;
        public static final int rubricsLayout = 2131429683;
        public static final int rubricsList = 2131429684;
        public static final int saleMethodSpinner = 2131429685;
        public static final int saturday = 2131429686;
        public static final int saveBtnAction = 2131429687;
        public static final int saveWidgetConfiguration = 2131429688;
        public static final int save_button = 2131429689;
        public static final int save_settings_payments = 2131429692;
        public static final int scanOrder = 2131429698;
        public static final int scrollView = 2131429703;
        public static final int scrollView1 = 2131429704;
        public static final int scrollViewLayout = 2131429705;
        public static final int scroll_view_for_list = 2131429707;
        public static final int searchView = 2131429709;
        public static final int searchViewProducts = 2131429710;
        public static final int search_country = 2131429716;
        public static final int second_column = 2131429737;
        public static final int sectionBalanceLayout = 2131429739;
        public static final int sectionBalanceStatusTextView = 2131429740;
        public static final int sectionBalanceTareBtn = 2131429741;
        public static final int sectionBalanceWeightLinearLayout = 2131429742;
        public static final int sectionBalanceWeightTextView = 2131429743;
        public static final int sectionBalanceZeroBtn = 2131429744;
        public static final int sectionHT = 2131429745;
        public static final int sectionPayments = 2131429746;
        public static final int sectionTVAs = 2131429747;
        public static final int section_tips = 2131429748;
        public static final int select = 2131429751;
        public static final int selectAll = 2131429752;
        public static final int selectAutomatic = 2131429753;
        public static final int select_client = 2131429756;
        public static final int selected = 2131429770;
        public static final int send_support_button = 2131429775;
        public static final int serviceFilter = 2131429776;
        public static final int settings_btn = 2131429780;
        public static final int shippingSpinner = 2131429789;
        public static final int short_name = 2131429791;
        public static final int showListDenomination = 2131429798;
        public static final int showTicket = 2131429799;
        public static final int sign_in_button = 2131429802;
        public static final int slider = 2131429821;
        public static final int smButtonsLayout = 2131429822;
        public static final int speechBtn = 2131429830;
        public static final int spinner = 2131429831;
        public static final int spinner1 = 2131429832;
        public static final int spinner2 = 2131429833;
        public static final int spinnerActivities = 2131429834;
        public static final int spinnerBookings = 2131429835;
        public static final int spinnerChoice = 2131429836;
        public static final int spinnerClientBirthDay = 2131429837;
        public static final int spinnerClientBirthMonth = 2131429838;
        public static final int spinnerClientBirthYear = 2131429839;
        public static final int spinnerCloseMonth = 2131429840;
        public static final int spinnerColor = 2131429841;
        public static final int spinnerCountry = 2131429842;
        public static final int spinnerDoubleFace = 2131429843;
        public static final int spinnerFilterClient = 2131429844;
        public static final int spinnerForHourBegin = 2131429845;
        public static final int spinnerForHourEnd = 2131429846;
        public static final int spinnerFormat = 2131429847;
        public static final int spinnerKitchenLevel = 2131429848;
        public static final int spinnerKitchenLevels = 2131429849;
        public static final int spinnerKitchenLevelsLayout = 2131429850;
        public static final int spinnerModels = 2131429851;
        public static final int spinnerMoreFilter = 2131429852;
        public static final int spinnerOrientation = 2131429853;
        public static final int spinnerPayer = 2131429854;
        public static final int spinnerPhone2Country = 2131429855;
        public static final int spinnerPhoneCountry = 2131429856;
        public static final int spinnerSaleMethod = 2131429857;
        public static final int spinnerService = 2131429858;
        public static final int spinnerTaxGrouping = 2131429859;
        public static final int spinnerTemplates = 2131429860;
        public static final int spinnerTypeProduct = 2131429861;
        public static final int spinnerWeather = 2131429862;
        public static final int spinner_model = 2131429863;
        public static final int spinner_rubric = 2131429864;
        public static final int splash_fragment = 2131429865;
        public static final int splitNote = 2131429867;
        public static final int splitNoteAction = 2131429868;
        public static final int start_ping = 2131429887;
        public static final int statusAndBannedDenomination = 2131429891;
        public static final int statusRecyclerView = 2131429892;
        public static final int status_of_payment = 2131429894;
        public static final int stickerButton = 2131429895;
        public static final int stockLayout = 2131429897;
        public static final int stop_ping = 2131429899;
        public static final int subRubricFormLayout = 2131429901;
        public static final int subRubricsSpinner = 2131429902;
        public static final int sub_total_order = 2131429903;
        public static final int subscriptionLayout = 2131429906;
        public static final int subtitle = 2131429907;
        public static final int subtitle_screen_kitchen = 2131429908;
        public static final int summary_name = 2131429909;
        public static final int sunday = 2131429911;
        public static final int supplement = 2131429912;
        public static final int supplierButton = 2131429913;
        public static final int supplierSpinner = 2131429914;
        public static final int supportDescriptionEditText = 2131429915;
        public static final int supportObjectEditText = 2131429916;
        public static final int supportTypeSpinner = 2131429918;
        public static final int svbar = 2131429919;
        public static final int swipe_container = 2131429920;
        public static final int switchActifOnBilling = 2131429921;
        public static final int switchChooseTime = 2131429922;
        public static final int switchEnable = 2131429923;
        public static final int switchForSale = 2131429924;
        public static final int syncLog = 2131429927;
        public static final int synchronized_state = 2131429928;
        public static final int system_date = 2131429929;
        public static final int t9_key_0 = 2131429930;
        public static final int t9_key_1 = 2131429931;
        public static final int t9_key_2 = 2131429932;
        public static final int t9_key_3 = 2131429933;
        public static final int t9_key_4 = 2131429934;
        public static final int t9_key_5 = 2131429935;
        public static final int t9_key_6 = 2131429936;
        public static final int t9_key_7 = 2131429937;
        public static final int t9_key_8 = 2131429938;
        public static final int t9_key_9 = 2131429939;
        public static final int t9_key_backspace = 2131429940;
        public static final int t9_key_clear = 2131429941;
        public static final int t9_key_decimal = 2131429942;
        public static final int t9_key_empty = 2131429943;
        public static final int t9_key_minus = 2131429944;
        public static final int t9_key_multiply = 2131429945;
        public static final int t9_key_plus = 2131429946;
        public static final int tab_layout = 2131429951;
        public static final int tab_text = 2131429952;
        public static final int table = 2131429953;
        public static final int tabs = 2131429954;
        public static final int taxGroupingSmAddButton = 2131429969;
        public static final int taxGroupingSmRecyclerView = 2131429970;
        public static final int terms_layout = 2131429971;
        public static final int testPing = 2131429972;
        public static final int text = 2131429973;
        public static final int text1 = 2131429974;
        public static final int text3 = 2131429978;
        public static final int textClock = 2131429984;
        public static final int textClock2 = 2131429985;
        public static final int textField = 2131429989;
        public static final int textInputLayout1 = 2131429992;
        public static final int textPeriod = 2131429997;
        public static final int textView = 2131430007;
        public static final int textView1 = 2131430008;
        public static final int textView2 = 2131430009;
        public static final int textViewAndroid = 2131430016;
        public static final int textViewAssocied = 2131430017;
        public static final int textViewCategory = 2131430018;
        public static final int textViewChange = 2131430019;
        public static final int textViewChooseDate = 2131430020;
        public static final int textViewChooseHour = 2131430021;
        public static final int textViewCurrency = 2131430022;
        public static final int textViewDate = 2131430023;
        public static final int textViewDescription = 2131430024;
        public static final int textViewForManualKitchen = 2131430025;
        public static final int textViewForMovementName = 2131430026;
        public static final int textViewForMovementSold = 2131430027;
        public static final int textViewForMovementToday = 2131430028;
        public static final int textViewForToday = 2131430029;
        public static final int textViewInputs = 2131430030;
        public static final int textViewMail = 2131430031;
        public static final int textViewMessage = 2131430032;
        public static final int textViewModel = 2131430033;
        public static final int textViewName = 2131430034;
        public static final int textViewOrderReference = 2131430035;
        public static final int textViewPOSName = 2131430036;
        public static final int textViewPhone = 2131430037;
        public static final int textViewQuantity = 2131430038;
        public static final int textViewResult = 2131430039;
        public static final int textViewSerial = 2131430040;
        public static final int textViewStock = 2131430041;
        public static final int textViewTime = 2131430042;
        public static final int textViewTotal = 2131430043;
        public static final int textViewVFDHomeMessage = 2131430044;
        public static final int textViewVersion = 2131430045;
        public static final int text_View = 2131430051;
        public static final int text_content = 2131430053;
        public static final int text_error = 2131430054;
        public static final int text_field = 2131430055;
        public static final int text_object = 2131430062;
        public static final int text_ping = 2131430064;
        public static final int text_transfer_card = 2131430066;
        public static final int third_column = 2131430073;
        public static final int thursday = 2131430074;
        public static final int ticketCheckBox = 2131430075;
        public static final int ticketHeader = 2131430076;
        public static final int ticketLogo = 2131430077;
        public static final int ticketWidthEditText = 2131430078;
        public static final int timeSlotSpinner = 2131430080;
        public static final int tipping_check_box = 2131430086;
        public static final int tips_amount = 2131430113;
        public static final int tips_container = 2131430114;
        public static final int tips_edit_text = 2131430115;
        public static final int title = 2131430116;
        public static final int titleBtn = 2131430117;
        public static final int titleFidelity = 2131430119;
        public static final int title_ask_number_phone = 2131430120;
        public static final int title_block_code = 2131430121;
        public static final int title_list_denomination = 2131430122;
        public static final int title_ping_dialog = 2131430124;
        public static final int title_tab = 2131430125;
        public static final int toCashLabel = 2131430127;
        public static final int toCashValue = 2131430128;
        public static final int toPlaceBtn = 2131430129;
        public static final int toReceivedLabel = 2131430130;
        public static final int toReceivedLayout = 2131430131;
        public static final int toReceivedValue = 2131430132;
        public static final int to_file = 2131430133;
        public static final int to_nf525 = 2131430134;
        public static final int today_fragment = 2131430135;
        public static final int toggleButton = 2131430137;
        public static final int toggleCustomFiltersButton = 2131430138;
        public static final int toggleGroupBtn = 2131430139;
        public static final int toolbar = 2131430140;
        public static final int toolbarLayout = 2131430141;
        public static final int toolbar_top = 2131430143;
        public static final int topLayout = 2131430145;
        public static final int topListItemsLayout = 2131430146;
        public static final int topMargins = 2131430147;
        public static final int topWeightLinearLayout = 2131430149;
        public static final int top_layout = 2131430152;
        public static final int total = 2131430154;
        public static final int totalLinearLayout = 2131430157;
        public static final int total_fidelity = 2131430159;
        public static final int total_inventory_stacker = 2131430160;
        public static final int total_inventory_stacker_collections = 2131430161;
        public static final int total_order = 2131430162;
        public static final int tpeListView = 2131430164;
        public static final int tracingCardView = 2131430165;
        public static final int tracingListView = 2131430166;
        public static final int trialLayout = 2131430180;
        public static final int tuesday = 2131430182;
        public static final int tvComment = 2131430183;
        public static final int tvName = 2131430184;
        public static final int tvPrice = 2131430185;
        public static final int tvQuantity = 2131430186;
        public static final int tvSubDetail = 2131430187;
        public static final int tvaCodes = 2131430205;
        public static final int txt_dia = 2131430207;
        public static final int txt_sub_dia = 2131430209;
        public static final int type = 2131430211;
        public static final int typeClientSpinner = 2131430212;
        public static final int typeDocument = 2131430213;
        public static final int typeSpinner = 2131430214;
        public static final int type_free_container = 2131430215;
        public static final int unlock_door = 2131430219;
        public static final int updateLayout = 2131430221;
        public static final int updateLogoTextView = 2131430222;
        public static final int userFirstName = 2131430225;
        public static final int userLastName = 2131430226;
        public static final int userPassword = 2131430227;
        public static final int userProfile = 2131430228;
        public static final int user_not_permission_to_see_notes = 2131430229;
        public static final int valid = 2131430231;
        public static final int validBtn = 2131430232;
        public static final int validButton = 2131430233;
        public static final int valid_btn = 2131430234;
        public static final int valid_button = 2131430235;
        public static final int valid_locations_btn = 2131430236;
        public static final int valide_button = 2131430237;
        public static final int valueClientAttributes = 2131430238;
        public static final int valueClientReference = 2131430239;
        public static final int valueDenomination = 2131430240;
        public static final int valueMinimumAmountOrders = 2131430241;
        public static final int valueScheduleLayout = 2131430242;
        public static final int valueScheduleSpinner = 2131430243;
        public static final int valuesEditText = 2131430244;
        public static final int valuesLayout = 2131430245;
        public static final int verifiy_integrity = 2131430246;
        public static final int viewpager = 2131430260;
        public static final int warning_rubric = 2131430264;
        public static final int webView = 2131430265;
        public static final int webViewOrder = 2131430266;
        public static final int wednesday = 2131430267;
        public static final int which_module_to_lock = 2131430276;
        public static final int widget = 2131430278;
        public static final int widgetCoinAcceptor = 2131430279;
        public static final int widgetDefaultMode = 2131430280;
        public static final int widgetOrientationGroup = 2131430281;
        public static final int widgetOrientationHorizontal = 2131430282;
        public static final int widgetOrientationVertical = 2131430283;
        public static final int widgetParameters = 2131430284;
        public static final int zoom_layout = 2131430296;

        private id() {}
    }

    public static final class integer {
        public static final int choose_activity = 2131492874;
        public static final int custom_buttons_corner_family = 2131492876;
        public static final int default_note_weight_layout = 2131492877;
        public static final int grid_client_pictures = 2131492882;
        public static final int grid_datas = 2131492883;
        public static final int grid_datas_clients = 2131492884;
        public static final int grid_items = 2131492885;
        public static final int grid_notes = 2131492886;
        public static final int grid_notes_light = 2131492887;
        public static final int grid_options = 2131492888;
        public static final int grid_products = 2131492889;
        public static final int id_version = 2131492898;
        public static final int list_order_products_image_radius = 2131492899;
        public static final int list_order_rubrics_nb_colums = 2131492900;
        public static final int nf_certificate_number = 2131492957;
        public static final int prepare_datas_columns = 2131492969;
        public static final int viva_wallet_store = 2131492976;

        private integer() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131820545;

        public static final int ic_launcher_new_order = 2131820546;

        public static final int ic_launcher_time = 2131820547;

        public static final int ic_loyalty = 2131820548;

        private mipmap() {}
    }

    public static final class raw {
        public static final int servicebell = 2131951620;

        public static final int tothepoint = 2131951621;

        private raw() {}
    }

    public static final class string {
        public static final int Google_cloud_printing_settings_Color_mode = 2132017171;

        public static final int RAM_GESTION = 2132017424;

        public static final int STOCK_T_DELIVERY = 2132017425;

        public static final int STOCK_T_INITIAL = 2132017426;

        public static final int STOCK_T_INVOICE = 2132017427;

        public static final int STOCK_T_MANUAL = 2132017428;

        public static final int STOCK_T_ORDER = 2132017429;

        public static final int STOCK_T_TICKET = 2132017430;

        public static final int STOCK_T_TICKET_N = 2132017431;

        public static final int STOCK_T_TRANSFER = 2132017432;

        public static final int TYPE_BAR = 2132017433;

        public static final int TYPE_CUSTOM = 2132017434;

        public static final int TYPE_INTERFACES = 2132017435;

        public static final int TYPE_SYSTEM_CLIENTS = 2132017436;

        public static final int TYPE_SYSTEM_GENERAL = 2132017437;

        public static final int TYPE_SYSTEM_TITRE = 2132017438;

        public static final int TYPE_TABLE = 2132017439;

        public static final int TYPE_TRANSAT = 2132017440;

        public static final int TYPE_UNDEFINED = 2132017441;

        public static final int a_total = 2132017442;

        public static final int about = 2132017470;

        public static final int abrege = 2132017471;

        public static final int abrege_order = 2132017472;

        public static final int accept = 2132017473;

        public static final int accept_transaction = 2132017474;

        public static final int account_credits = 2132017486;

        public static final int accounts_credits = 2132017489;

        public static final int accumulation_products = 2132017490;

        public static final int action = 2132017491;

        public static final int action_cancel = 2132017492;

        public static final int action_day_view = 2132017493;

        public static final int action_settings = 2132017494;

        public static final int action_three_day_view = 2132017495;

        public static final int action_today = 2132017496;

        public static final int action_two_day_view = 2132017497;

        public static final int action_week_view = 2132017498;

        public static final int activate = 2132017499;

        public static final int activate_credit_management = 2132017500;

        public static final int activate_delivery = 2132017501;

        public static final int activate_log = 2132017502;

        public static final int activate_logs = 2132017503;

        public static final int activate_logs_desc = 2132017504;

        public static final int activate_ping = 2132017505;

        public static final int activate_point_management = 2132017506;

        public static final int active_on_billing = 2132017507;

        public static final int active_on_orders = 2132017508;

        public static final int active_on_orders_online = 2132017509;

        public static final int active_on_sale_method = 2132017510;

        public static final int actives = 2132017511;

        public static final int activity_bakery = 2132017512;

        public static final int activity_bar = 2132017513;

        public static final int activity_beauty = 2132017514;

        public static final int activity_fastfood = 2132017515;

        public static final int activity_florist = 2132017516;

        public static final int activity_hairstyle = 2132017517;

        public static final int activity_restaurant = 2132017518;

        public static final int activity_retail = 2132017519;

        public static final int activity_select = 2132017520;

        public static final int activity_store = 2132017521;

        public static final int add = 2132017522;

        public static final int add_card_to_client = 2132017523;

        public static final int add_card_to_client_company = 2132017524;

        public static final int add_card_to_client_name = 2132017525;

        public static final int add_client = 2132017526;

        public static final int add_number = 2132017527;

        public static final int add_payer = 2132017528;

        public static final int add_stacker = 2132017529;

        public static final int add_the_client = 2132017530;

        public static final int adding_in_progress = 2132017531;

        public static final int address = 2132017532;

        public static final int address_billing = 2132017533;

        public static final int address_ip = 2132017534;

        public static final int address_new = 2132017535;

        public static final int address_professional = 2132017536;

        public static final int address_shipping = 2132017537;

        public static final int addresse_empty = 2132017538;

        public static final int addresses = 2132017539;

        public static final int alert_no_cashflow = 2132017540;

        public static final int all_client_groups = 2132017545;

        public static final int all_clients = 2132017546;

        public static final int all_day = 2132017547;

        public static final int all_notes_from_operator = 2132017548;

        public static final int all_period = 2132017549;

        public static final int all_reservations = 2132017550;

        public static final int all_services = 2132017551;

        public static final int allergens_celery = 2132017552;

        public static final int allergens_celery_des = 2132017553;

        public static final int allergens_cereals = 2132017554;

        public static final int allergens_cereals_des = 2132017555;

        public static final int allergens_eggs = 2132017556;

        public static final int allergens_eggs_des = 2132017557;

        public static final int allergens_fishes = 2132017558;

        public static final int allergens_fishes_des = 2132017559;

        public static final int allergens_lupine = 2132017560;

        public static final int allergens_lupine_des = 2132017561;

        public static final int allergens_milk = 2132017562;

        public static final int allergens_milk_des = 2132017563;

        public static final int allergens_molluscs = 2132017564;

        public static final int allergens_molluscs_des = 2132017565;

        public static final int allergens_mustard = 2132017566;

        public static final int allergens_mustard_des = 2132017567;

        public static final int allergens_nuts = 2132017568;

        public static final int allergens_nuts_des = 2132017569;

        public static final int allergens_peanuts = 2132017570;

        public static final int allergens_peanuts_des = 2132017571;

        public static final int allergens_sesame_seeds = 2132017572;

        public static final int allergens_sesame_seeds_des = 2132017573;

        public static final int allergens_shellfish = 2132017574;

        public static final int allergens_shellfish_des = 2132017575;

        public static final int allergens_soy = 2132017576;

        public static final int allergens_soy_des = 2132017577;

        public static final int allergens_sulphites = 2132017578;

        public static final int allergens_sulphites_des = 2132017579;

        public static final int already_added_client_account = 2132017580;

        public static final int already_payed = 2132017581;

        public static final int amount = 2132017583;

        public static final int android_runtime = 2132017588;

        public static final int app_name = 2132017591;

        public static final int applied_discount_to_note = 2132017593;

        public static final int applied_to_note = 2132017594;

        public static final int archive = 2132017595;

        public static final int archived = 2132017596;

        public static final int archived_before_delete = 2132017597;

        public static final int archives = 2132017598;

        public static final int ask_edit_payment = 2132017600;

        public static final int ask_ip_address = 2132017601;

        public static final int ask_number_error = 2132017602;

        public static final int ask_number_old_card = 2132017603;

        public static final int ask_number_phone = 2132017604;

        public static final int ask_number_phone_block_code = 2132017605;

        public static final int ask_number_phone_deblock_code = 2132017606;

        public static final int ask_number_to_confirm_modification = 2132017607;

        public static final int ask_number_to_confirm_modification_error = 2132017608;

        public static final int ask_number_transfer_error = 2132017609;

        public static final int ask_password = 2132017610;

        public static final int ask_people_before_split = 2132017611;

        public static final int ask_galvivan_invoice = 2132017612;

        public static final int asset = 2132017613;

        public static final int asset_expired = 2132017614;

        public static final int asset_not_authorized = 2132017615;

        public static final int asset_not_found = 2132017616;

        public static final int asset_use = 2132017617;

        public static final int asset_used = 2132017618;

        public static final int assets = 2132017619;

        public static final int associate_client = 2132017623;

        public static final int associated_client = 2132017624;

        public static final int associed_bank = 2132017625;

        public static final int associed_provider = 2132017626;

        public static final int audit_access = 2132017627;

        public static final int audit_accountant_transfer = 2132017628;

        public static final int audit_accountant_transfert = 2132017629;

        public static final int audit_accountant_writing = 2132017630;

        public static final int audit_add_advance_payment = 2132017631;

        public static final int audit_archive_exercice = 2132017632;

        public static final int audit_archive_period = 2132017633;

        public static final int audit_break_sequence = 2132017634;

        public static final int audit_cash_overflow = 2132017635;

        public static final int audit_centr_datas_sync = 2132017636;

        public static final int audit_change_assujetti_system = 2132017637;

        public static final int audit_change_exercice = 2132017638;

        public static final int audit_change_sequence = 2132017639;

        public static final int audit_close_exercice = 2132017640;

        public static final int audit_close_period = 2132017641;

        public static final int audit_data_export = 2132017642;

        public static final int audit_data_import = 2132017643;

        public static final int audit_delete_pos = 2132017644;

        public static final int audit_duplicata = 2132017645;

        public static final int audit_duplicata_justificatif = 2132017646;

        public static final int audit_editor_function = 2132017647;

        public static final int audit_evolution_conformity = 2132017648;

        public static final int audit_external_data = 2132017649;

        public static final int audit_fiscal_control = 2132017650;

        public static final int audit_force_sync = 2132017651;

        public static final int audit_import_data = 2132017652;

        public static final int audit_initialization_data = 2132017653;

        public static final int audit_integrity_default = 2132017654;

        public static final int audit_maintenance = 2132017655;

        public static final int audit_new_pos = 2132017656;

        public static final int audit_offline_mode = 2132017657;

        public static final int audit_online_mode = 2132017658;

        public static final int audit_remove_advance_payment = 2132017659;

        public static final int audit_reset = 2132017660;

        public static final int audit_reset_jet = 2132017661;

        public static final int audit_reverse_ticket = 2132017662;

        public static final int audit_save = 2132017663;

        public static final int audit_special_function = 2132017664;

        public static final int audit_special_function_maintenance = 2132017665;

        public static final int audit_special_function_off = 2132017666;

        public static final int audit_special_function_on = 2132017667;

        public static final int audit_special_function_school = 2132017668;

        public static final int audit_terminal_close = 2132017669;

        public static final int audit_terminal_start = 2132017670;

        public static final int audit_unvailable_printer = 2132017671;

        public static final int audit_use_advance_payment = 2132017672;

        public static final int audit_user_habilitation = 2132017673;

        public static final int authorize_type_free = 2132017674;

        public static final int auto = 2132017675;

        public static final int auto_recovery_failure = 2132017676;

        public static final int automatic_kitchen_level = 2132017677;

        public static final int automatic_kitchen_level_only = 2132017678;

        public static final int automatic_logout = 2132017679;

        public static final int automatic_opening = 2132017680;

        public static final int automatic_opening_note = 2132017681;

        public static final int automatic_output_bank = 2132017682;

        public static final int automatic_printing = 2132017683;

        public static final int available_update = 2132017684;

        public static final int average = 2132017685;

        public static final int average_s = 2132017686;

        public static final int back = 2132017687;

        public static final int back_office = 2132017688;

        public static final int backup_printer = 2132017689;

        public static final int balance_downweight = 2132017690;

        public static final int balance_g = 2132017691;

        public static final int balance_gestion = 2132017692;

        public static final int balance_instable = 2132017693;

        public static final int balance_kg = 2132017694;

        public static final int balance_no_item = 2132017695;

        public static final int balance_select_item = 2132017696;

        public static final int balance_tare = 2132017697;

        public static final int balance_upweight = 2132017698;

        public static final int balance_zero = 2132017699;

        public static final int banknote = 2132017700;

        public static final int barcode = 2132017701;

        public static final int barcode_template = 2132017702;

        public static final int barcodes = 2132017703;

        public static final int basic_kitchen_only = 2132017704;

        public static final int baudrate = 2132017707;

        public static final int before_cash = 2132017708;

        public static final int begin_location = 2132017709;

        public static final int big = 2132017710;

        public static final int bill = 2132017711;

        public static final int billing = 2132017712;

        public static final int bills = 2132017713;

        public static final int bills_module_name = 2132017714;

        public static final int birthday = 2132017715;

        public static final int block_card = 2132017717;

        public static final int block_card_confirmation = 2132017718;

        public static final int block_client_with_phone = 2132017719;

        public static final int block_client_with_phone_error = 2132017720;

        public static final int block_code_card_error = 2132017721;

        public static final int block_deblock_card = 2132017722;

        public static final int booking = 2132017723;

        public static final int booking_ask_quantity_person = 2132017724;

        public static final int booking_from = 2132017725;

        public static final int booking_quantity_person = 2132017726;

        public static final int booking_reservation = 2132017727;

        public static final int booking_state = 2132017728;

        public static final int booking_tab_text_0 = 2132017729;

        public static final int booking_tab_text_1 = 2132017730;

        public static final int booking_tab_text_2 = 2132017731;

        public static final int booking_tab_text_3 = 2132017732;

        public static final int booking_tab_text_4 = 2132017733;

        public static final int booking_tab_text_5 = 2132017734;

        public static final int booking_to_place = 2132017735;

        public static final int bookings = 2132017736;

        public static final int buying_pu_ht = 2132017747;

        public static final int calculator = 2132017749;

        public static final int call = 2132017750;

        public static final int cancel_1 = 2132017761;

        public static final int cancel_free = 2132017762;

        public static final int cancel_payment_to_remove_note = 2132017763;

        public static final int cancel_shortage = 2132017765;

        public static final int cancel_transaction = 2132017766;

        public static final int cancel_update_phone_client = 2132017767;

        public static final int cancelled = 2132017768;

        public static final int cancelled_bill = 2132017769;

        public static final int cancelled_bills = 2132017770;

        public static final int capital = 2132017772;

        public static final int carte_dejeuner_caledonien = 2132017788;

        public static final int carte_lunch_ticket = 2132017789;

        public static final int carts = 2132017790;

        public static final int cash = 2132017791;

        public static final int cash_drawer = 2132017792;

        public static final int cash_drawer_active = 2132017793;

        public static final int cash_drawer_unactive = 2132017794;

        public static final int cash_order = 2132017795;

        public static final int cash_order_detail = 2132017796;

        public static final int cash_recycler = 2132017797;

        public static final int cashback = 2132017798;

        public static final int cashflow = 2132017799;

        public static final int cashflow_automatic_output = 2132017800;

        public static final int cashflow_automatic_report = 2132017801;

        public static final int cashflow_check = 2132017802;

        public static final int cashflow_cumul = 2132017803;

        public static final int cashflow_daily = 2132017804;

        public static final int cashflow_edit = 2132017805;

        public static final int cashflow_final = 2132017806;

        public static final int cashflow_following = 2132017807;

        public static final int cashflow_initial = 2132017808;

        public static final int cashflow_input = 2132017809;

        public static final int cashflow_new = 2132017810;

        public static final int cashflow_old = 2132017811;

        public static final int cashflow_output = 2132017812;

        public static final int cashflow_print = 2132017813;

        public static final int cashkeeper_error = 2132017814;

        public static final int cashkeeper_error_connection = 2132017815;

        public static final int cashkeeper_save = 2132017816;

        public static final int cashkeeper_successful = 2132017817;

        public static final int cashkeeper_title = 2132017818;

        public static final int cashless = 2132017819;

        public static final int cashless_authorize_client_list = 2132017820;

        public static final int cashless_authorize_client_list_desc = 2132017821;

        public static final int cashless_card = 2132017822;

        public static final int renvovex_auto_close_delai = 2132017823;

        public static final int renvovex_auto_close_delai_help = 2132017824;

        public static final int renvovex_coin_acceptor = 2132017825;

        public static final int renvovex_coin_acceptor_help_delai_close_auto_widget = 2132017826;

        public static final int renvovex_coin_acceptor_help_orientation_widget = 2132017827;

        public static final int renvovex_dafault_mode_widget = 2132017828;

        public static final int renvovex_widgets = 2132017829;

        public static final int cashspeed_title = 2132017830;

        public static final int cassette_inserted = 2132017831;

        public static final int category = 2132017832;

        public static final int category_name = 2132017833;

        public static final int cb_customer_receipt = 2132017834;

        public static final int cb_merchant_receipt = 2132017835;

        public static final int ccv_error_cloture_day = 2132017851;

        public static final int ccv_protocol = 2132017865;

        public static final int ccv_protocol_description = 2132017866;

        public static final int celebration = 2132017878;

        public static final int chamber_hotel = 2132017879;

        public static final int change = 2132017880;

        public static final int change_client = 2132017881;

        public static final int change_detail = 2132017882;

        public static final int change_on_fast_cash = 2132017883;

        public static final int change_other = 2132017884;

        public static final int change_price = 2132017885;

        public static final int change_quantity = 2132017886;

        public static final int change_table = 2132017887;

        public static final int change_user = 2132017888;

        public static final int change_volume = 2132017889;

        public static final int change_weight = 2132017890;

        public static final int charge_i = 2132017894;

        public static final int AUDIT_ABANDONMENT_NOTE = 2132017152;

        public static final int AUDIT_ABANDONMENT_SALE = 2132017153;

        public static final int AUDIT_ADMINISTRATION_TRANSFER = 2132017154;

        public static final int AUDIT_CANCEL_ORDER_ITEM = 2132017155;

        public static final int AUDIT_CHANGE_ASSUJETTI = 2132017156;

        public static final int AUDIT_CHANGE_PAYMENT = 2132017157;

        public static final int AUDIT_CHANGE_TABLE = 2132017158;

        public static final int AUDIT_DELETE_ITEM = 2132017159;

        public static final int AUDIT_EXCHANGE_ACCOUNTANT = 2132017160;

        public static final int AUDIT_ITEM_FREE = 2132017161;

        public static final int AUDIT_ITEM_RETURN = 2132017162;

        public static final int AUDIT_NOTE_FREE = 2132017163;

        public static final int AUDIT_NOT_PRINTING_NOTE = 2132017164;

        public static final int AUDIT_PERIOD_CLOSING = 2132017165;

        public static final int AUDIT_PREFERENCE_EDIT = 2132017166;

        public static final int AUDIT_RESTORE = 2132017167;

        public static final int AUDIT_SOFTWARE_VERSION = 2132017168;

        public static final int AUDIT_SOFTWARE_VERSION_MINOR = 2132017169;

        public static final int AUDIT_TRANSFER_ARCHIVES = 2132017170;

        public static final int Google_cloud_printing_settings_Double_face = 2132017172;

        public static final int Google_cloud_printing_settings_Format = 2132017173;

        public static final int Google_cloud_printing_settings_Marge = 2132017174;

        public static final int Google_cloud_printing_settings_Marge_UP = 2132017175;

        public static final int Google_cloud_printing_settings_Marge_down = 2132017176;

        public static final int Google_cloud_printing_settings_Marge_left = 2132017177;

        public static final int Google_cloud_printing_settings_Marge_right = 2132017178;

        public static final int Google_cloud_printing_settings_Orientation_mode = 2132017179;

        public static final int MANAGE_ADD_CLIENT_ACCOUNT = 2132017180;

        public static final int MANAGE_BACKOFFICE = 2132017181;

        public static final int MANAGE_CANCEL = 2132017182;

        public static final int MANAGE_CANCEL_ORDER = 2132017183;

        public static final int MANAGE_CANCEL_PRODUCTS = 2132017184;

        public static final int MANAGE_CASHFLOW = 2132017185;

        public static final int MANAGE_CASHLESS_REFUND = 2132017186;

        public static final int MANAGE_DATAS = 2132017187;

        public static final int MANAGE_DISCOUNT = 2132017188;

        public static final int MANAGE_EDIT_ORDER = 2132017189;

        public static final int MANAGE_EDIT_STOCK = 2132017190;

        public static final int MANAGE_ENABLE_PAYMENT = 2132017191;

        public static final int MANAGE_EXPIRED_ASSET = 2132017192;

        public static final int MANAGE_FLASH = 2132017193;

        public static final int MANAGE_FREE = 2132017194;

        public static final int MANAGE_HISTORY = 2132017195;

        public static final int MANAGE_INPUT_STOCK = 2132017196;

        public static final int MANAGE_LOGOUT = 2132017197;

        public static final int MANAGE_MANUAL_CASH_DRAWER = 2132017198;

        public static final int MANAGE_MANUAL_CASH_RECYCLER = 2132017199;

        public static final int MANAGE_MANUAL_CB = 2132017200;

        public static final int MANAGE_MOVEMENTS = 2132017201;

        public static final int MANAGE_NOTES = 2132017202;

        public static final int MANAGE_OUTPUT_STOCK = 2132017203;

        public static final int MANAGE_PARTIAL_CASHLESS = 2132017204;

        public static final int MANAGE_PRICE = 2132017205;

        public static final int MANAGE_REFUND = 2132017206;

        public static final int MANAGE_REVERSAL = 2132017207;

        public static final int MANAGE_SELECT_OUT_OF_STOCK = 2132017208;

        public static final int MANAGE_SETTINGS = 2132017209;

        public static final int MANAGE_STATE_STOCK = 2132017210;

        public static final int MANAGE_STATISTICS = 2132017211;

        public static final int MANAGE_TILL = 2132017212;

        public static final int MANAGE_TILL_CLOSE = 2132017213;

        public static final int MANAGE_TRACING_VIEW = 2132017214;

        public static final int MANAGE_VIEW_NOTES = 2132017215;

        public static final int MULTIPOS_CLIENT_START = 2132017216;

        public static final int MULTIPOS_CLIENT_STOP = 2132017217;

        public static final int MULTIPOS_SERVER_START = 2132017218;

        public static final int MULTIPOS_SERVER_STOP = 2132017219;
        public static final int new_stock=0x7f1407f0;
        public static final int new_stock_reset=0x7f1407f1;
        public static final int next=0x7f1407f2;
        public static final int nf_525=0x7f1407f3;
        public static final int nf_525_warning_informations=0x7f1407f4;
        public static final int nf_certificate=0x7f1407f5;
        public static final int nf_certificate_link=0x7f1407f6;
        public static final int nfc_error_card=0x7f1407f7;
        public static final int nfc_restricted_option=0x7f1407f8;
        public static final int nfc_title_dialog=0x7f1407f9;
        public static final int nfc_waiting_card=0x7f1407fa;
        public static final int no_associated_client=0x7f1407fc;
        public static final int no_barcode_to_print=0x7f1407fd;
        public static final int no_booking_reservation=0x7f1407fe;
        public static final int no_coins_to_enable=0x7f1407ff;
        public static final int no_credit_client=0x7f140800;
        public static final int no_data=0x7f140801;
        public static final int no_data_for_this_day=0x7f140802;
        public static final int no_data_ping=0x7f140803;
        public static final int no_exchange_item=0x7f140804;
        public static final int no_group=0x7f140805;
        public static final int no_internet=0x7f140806;
        public static final int no_kitchen_level=0x7f140809;
        public static final int no_new_data_for_this_day=0x7f14080a;
        public static final int no_note_ongoing=0x7f14080b;
        public static final int no_note_payable=0x7f14080c;
        public static final int no_offer_available=0x7f14080d;
        public static final int no_paired_device=0x7f14080f;
        public static final int no_pms_configuration=0x7f140810;
        public static final int no_point_of_stock_associed=0x7f140811;
        public static final int no_price=0x7f140812;
        public static final int no_product=0x7f140813;
        public static final int no_product_in_sale=0x7f140814;
        public static final int not_print=0x7f140817;
        public static final int not_specified=0x7f140819;
        public static final int note=0x7f14081a;
        public static final int note_filter=0x7f14081b;
        public static final int note_mention_end=0x7f14081c;
        public static final int note_order_detail=0x7f14081d;
        public static final int note_switch_vendor=0x7f14081e;
        public static final int note_taking=0x7f14081f;
        public static final int notes_list=0x7f140820;
        public static final int notes_waiting_list=0x7f140821;
        public static final int nothing_reclam=0x7f140822;
        public static final int now=0x7f140823;
        public static final int number=0x7f140824;
        public static final int number_eight=0x7f140828;
        public static final int number_five=0x7f140829;
        public static final int number_four=0x7f14082a;
        public static final int number_kitchen_screen=0x7f14082b;
        public static final int number_nine=0x7f14082c;
        public static final int number_one=0x7f14082d;
        public static final int number_parts=0x7f14082e;
        public static final int number_seven=0x7f14082f;
        public static final int number_six=0x7f140830;
        public static final int number_three=0x7f140831;
        public static final int number_two=0x7f140832;
        public static final int number_zero=0x7f140833;
        public static final int numeric_information=0x7f140834;
        public static final int occupied_by_itself=0x7f140836;
        public static final int offer=0x7f140837;
        public static final int offer_cancel=0x7f140838;
        public static final int offers=0x7f140839;
        public static final int ok=0x7f14083a;
        public static final int onLoad_Transaction=0x7f14083b;
        public static final int ongoing=0x7f14083d;
        public static final int online_payment=0x7f14083e;
        public static final int online_payment_paypal=0x7f14083f;
        public static final int online_payment_stripe=0x7f140840;
        public static final int online_sale=0x7f140841;
        public static final int only_current_note=0x7f140842;
        public static final int only_favorites=0x7f140843;
        public static final int only_this_device=0x7f140844;
        public static final int only_this_point_of_sale=0x7f140845;
        public static final int open=0x7f140846;
        public static final int open_cash_drawer=0x7f140847;
        public static final int open_on_chrome=0x7f140848;
        public static final int open_order=0x7f140849;
        public static final int open_response_number_of_session_over=0x7f14084a;
        public static final int open_response_program_inner_error=0x7f14084b;
        public static final int open_response_session_not_available=0x7f14084c;
        public static final int open_response_success=0x7f14084d;
        public static final int open_response_user_authentication_failure=0x7f14084e;
        public static final int open_service=0x7f14084f;
        public static final int opening_cash_drawer_when_cash=0x7f140850;
        public static final int opening_service=0x7f140851;
        public static final int operation_success=0x7f140852;
        public static final int option_name_product_barcode_to_print=0x7f140853;
        public static final int option_text_barcode_selected_barcode_to_print=0x7f140854;
        public static final int option_title_barcode_to_print=0x7f140855;
        public static final int optional_selection=0x7f140856;
        public static final int or_clibk_btn_client=0x7f140857;
        public static final int order=0x7f140858;
        public static final int order_level_sms=0x7f140859;
        public static final int order_message=0x7f14085a;
        public static final int order_online_footer=0x7f14085b;
        public static final int order_state=0x7f14085c;
        public static final int order_states=0x7f14085d;
        public static final int order_terminal_payment=0x7f14085e;
        public static final int orders=0x7f14085f;
        public static final int orders_not_closed=0x7f140860;
        public static final int orders_not_closed_desc=0x7f140861;
        public static final int orientation_landscape_int=0x7f140862;
        public static final int out_of_stock=0x7f140863;
        public static final int output=0x7f140864;
        public static final int over_payment=0x7f140865;
        public static final int package_anydesk=0x7f140866;
        public static final int package_google_remote_desktop=0x7f140867;
        public static final int package_splashtop_sos=0x7f140868;
        public static final int package_teamviewer=0x7f140869;
        public static final int parameters_coin_acceptor_error=0x7f1408a7;
        public static final int parameters_coin_acceptor_saved=0x7f1408a8;
        public static final int part_payer=0x7f1408ae;
        public static final int partial_payment=0x7f1408af;
        public static final int pass_restaurant=0x7f1408b0;
        public static final int password=0x7f1408b1;
        public static final int password_repeat=0x7f1408b2;
        public static final int pax_login_failed=0x7f1408b8;
        public static final int pax_login_success=0x7f1408b9;
        public static final int pax_notification=0x7f1408ba;
        public static final int payer=0x7f1408bb;
        public static final int payment=0x7f1408bc;
        public static final int payment_albert=0x7f1408c1;
        public static final int payment_cb_mail=0x7f1408c6;
        public static final int payment_cb_sms=0x7f1408c7;
        public static final int payment_cb_summary=0x7f1408c8;
        public static final int payment_concert_description=0x7f1408c9;
        public static final int payment_credit_card=0x7f1408cc;
        public static final int payment_geho=0x7f1408d9;
        public static final int payment_zalsavel=0x7f1408da;
        public static final int payment_mean=0x7f1408dd;
        public static final int payment_mean_cash=0x7f1408de;
        public static final int payment_mean_check=0x7f1408df;
        public static final int payment_mean_credit_card=0x7f1408e0;
        public static final int payment_means=0x7f1408e1;
        public static final int payment_normera=0x7f1408e2;
        public static final int payment_mobo=0x7f1408e3;
        public static final int payment_mypos_description=0x7f1408e4;
        public static final int payment_pax=0x7f1408e9;
        public static final int payment_receipt=0x7f1408ef;
        public static final int payment_receipt_merchant=0x7f1408f0;
        public static final int payment_sumup=0x7f1408f4;
        public static final int payment_terminal=0x7f1408f9;
        public static final int payment_terminals=0x7f1408fa;
        public static final int payment_tips=0x7f1408fb;
        public static final int payment_transfer_pms=0x7f140902;
        public static final int pays_to_activate=0x7f14095a;
        public static final int percent_symbol=0x7f14095b;
        public static final int period=0x7f14095d;
        public static final int permissions=0x7f14096b;
        public static final int personal_information=0x7f14096d;
        public static final int phone=0x7f14096e;
        public static final int phone_2=0x7f14096f;
        public static final int phone_fix=0x7f140970;
        public static final int phone_mobile=0x7f140971;
        public static final int photo=0x7f140972;
        public static final int physical_client_informations=0x7f140973;
        public static final int picture=0x7f140974;
        public static final int picture_manager=0x7f140975;
        public static final int picture_saved=0x7f140976;
        public static final int piece_insertd=0x7f140977;
        public static final int place_booking=0x7f140981;
        public static final int place_booking_desc=0x7f140982;
        public static final int placment=0x7f140983;
        public static final int placment_number=0x7f140984;
        public static final int please_wait=0x7f140985;
        public static final int pms_impossible_closed_ticket=0x7f140987;
        public static final int point_of_sale=0x7f140988;
        public static final int points_of_sale=0x7f140989;
        public static final int points_of_sale_webshop_filter_desc=0x7f14098a;
        public static final int points_suffix=0x7f14098b;
        public static final int port=0x7f14098c;
        public static final int port_server=0x7f14098d;
        public static final int postal_code=0x7f14098e;
        public static final int preference_cashflow=0x7f14098f;
        public static final int preference_tracing=0x7f140991;
        public static final int preparation_configuration=0x7f140992;
        public static final int preparation_delivery_ticket=0x7f140993;
        public static final int preparation_message=0x7f140994;
        public static final int preparation_message_description=0x7f140995;
        public static final int preparation_select_info=0x7f140996;
        public static final int preparation_ticket=0x7f140997;
        public static final int preparation_ticket_enable=0x7f140998;
        public static final int prepare=0x7f140999;
        public static final int prepare_1=0x7f14099a;
        public static final int prepare_2=0x7f14099b;
        public static final int preset_values=0x7f14099c;
        public static final int prestations=0x7f14099d;
        public static final int previous=0x7f14099e;
        public static final int price=0x7f14099f;
        public static final int price_ht=0x7f1409a0;
        public static final int price_initial=0x7f1409a1;
        public static final int price_ttc=0x7f1409a2;
        public static final int prices_definition=0x7f1409a3;
        public static final int print=0x7f1409a4;
        public static final int print_a4=0x7f1409a5;
        public static final int print_accents_symbols=0x7f1409a6;
        public static final int print_annonce_products=0x7f1409a7;
        public static final int print_average_people=0x7f1409a8;
        public static final int print_barcode=0x7f1409a9;
        public static final int print_barcode_auto=0x7f1409aa;
        public static final int print_client_description=0x7f1409ab;
        public static final int print_comments=0x7f1409ac;
        public static final int print_count=0x7f1409ad;
        public static final int print_division_by_point_of_sales=0x7f1409ae;
        public static final int print_division_by_rubric=0x7f1409af;
        public static final int print_division_by_sellers_collection=0x7f1409b0;
        public static final int print_division_by_sellers_sales=0x7f1409b1;
        public static final int print_ingenico=0x7f1409b2;
        public static final int print_invoice_information=0x7f1409b3;
        public static final int print_ongoing=0x7f1409b4;
        public static final int print_order_detail_info=0x7f1409b5;
        public static final int print_orders=0x7f1409b6;
        public static final int print_sended_products=0x7f1409b7;
        public static final int print_stickers=0x7f1409b8;
        public static final int print_ticket_operator=0x7f1409b9;
        public static final int print_ticket_qrcode=0x7f1409ba;
        public static final int print_zero_products=0x7f1409bb;
        public static final int printed_by=0x7f1409bc;
        public static final int printer=0x7f1409bd;
        public static final int printer_address_invalid=0x7f1409be;
        public static final int printer_connection_invalid=0x7f1409bf;
        public static final int printer_feed_bottom=0x7f1409c0;
        public static final int printer_name_invalid=0x7f1409c1;
        public static final int printers=0x7f1409c3;
        public static final int printing_invoices=0x7f1409c4;
        public static final int printing_not_sended=0x7f1409c5;
        public static final int printing_prepares=0x7f1409c6;
        public static final int product_already_sended=0x7f1409c8;
        public static final int product_code=0x7f1409c9;
        public static final int product_name=0x7f1409ca;
        public static final int product_no_barcode=0x7f1409cb;
        public static final int product_type=0x7f1409cc;
        public static final int product_with_options=0x7f1409cd;
        public static final int product_without_options=0x7f1409ce;
        public static final int products=0x7f1409cf;
        public static final int profile_name=0x7f1409d0;
        public static final int profile_permissions=0x7f1409d1;
        public static final int prohibit_bills_and_coins=0x7f1409d2;
        public static final int project_id=0x7f1409d3;
        public static final int promotional_message=0x7f1409d4;
        public static final int protocol_concert_unauthorized=0x7f1409d5;
        public static final int pu=0x7f1409dc;
        public static final int pu_ht=0x7f1409dd;
        public static final int qr_code=0x7f1409e4;
        public static final int qty=0x7f1409ef;
        public static final int quantity=0x7f1409f0;
        public static final int quantity_initial=0x7f1409f1;
        public static final int quantity_sale=0x7f1409f2;
        public static final int quantity_stay=0x7f1409f3;
        public static final int quantity_staying=0x7f1409f4;
        public static final int quantity_to_offer=0x7f1409f5;
        public static final int question_print_stock=0x7f1409f6;
        public static final int quick_selection_amount=0x7f1409f7;
        public static final int quick_selection_quantity=0x7f1409f8;
        public static final int quit=0x7f1409f9;
        public static final int rate=0x7f1409fa;
        public static final int rate_1=0x7f1409fb;
        public static final int rate_2=0x7f1409fc;
        public static final int rate_application=0x7f1409fd;
        public static final int rate_application_title=0x7f1409fe;
        public static final int rate_currency=0x7f1409ff;
        public static final int reclam=0x7f140a2c;
        public static final int reclam_add=0x7f140a2d;
        public static final int reclam_annonce=0x7f140a2e;
        public static final int reclam_without_detail=0x7f140a2f;
        public static final int reference=0x7f140a30;
        public static final int reference_changed=0x7f140a31;
        public static final int reference_date=0x7f140a32;
        public static final int reference_not_find=0x7f140a33;
        public static final int refresh=0x7f140a34;
        public static final int refund=0x7f140a35;
        public static final int refund_impossible=0x7f140a39;
        public static final int refund_in_progress=0x7f140a3a;
        public static final int refund_ok=0x7f140a3e;
        public static final int register=0x7f140a53;
        public static final int reinitialize=0x7f140a54;
        public static final int release_response_invalid_session=0x7f140a55;
        public static final int release_response_not_occupied=0x7f140a56;
        public static final int release_response_occupation_by_other=0x7f140a57;
        public static final int release_response_occupation_not_available=0x7f140a58;
        public static final int release_response_program_inner_error=0x7f140a59;
        public static final int release_response_session_timout=0x7f140a5a;
        public static final int release_response_success=0x7f140a5b;
        public static final int remaining=0x7f140a5c;
        public static final int remove_category=0x7f140a60;
        public static final int remove_client=0x7f140a61;
        public static final int remove_from_favorites=0x7f140a62;
        public static final int remove_note=0x7f140a63;
        public static final int remove_note_detail=0x7f140a64;
        public static final int removing=0x7f140a65;
        public static final int repartitions=0x7f140a66;
        public static final int reprint=0x7f140a67;
        public static final int required_update=0x7f140a68;
        public static final int resaler_code=0x7f140a69;
        public static final int resend_sms_fulle=0x7f140a6a;
        public static final int reservation_number=0x7f140a6b;
        public static final int reset=0x7f140a6c;
        public static final int reset_all_stocks=0x7f140a6d;
        public static final int reset_coin_acceptor=0x7f140a6e;
        public static final int reset_default_images=0x7f140a6f;
        public static final int reset_historic_shedding=0x7f140a70;
        public static final int reset_ping=0x7f140a71;
        public static final int rest_to_pay=0x7f140a72;
        public static final int restricted_advancepayment=0x7f140a75;
        public static final int restricted_assets=0x7f140a76;
        public static final int restricted_backoffice=0x7f140a77;
        public static final int restricted_cashflow=0x7f140a78;
        public static final int restricted_credit=0x7f140a79;
        public static final int restricted_join_note=0x7f140a7a;
        public static final int restricted_preparation=0x7f140a7b;
        public static final int restricted_printers=0x7f140a7c;
        public static final int restricted_room_plan=0x7f140a7d;
        public static final int restricted_roomplan=0x7f140a7e;
        public static final int restricted_send_mail=0x7f140a7f;
        public static final int restricted_split_note=0x7f140a80;
        public static final int restricted_statistics=0x7f140a81;
        public static final int restricted_ticket_no_price=0x7f140a82;
        public static final int restricted_tickets=0x7f140a83;
        public static final int restricted_tickets_trial=0x7f140a84;
        public static final int restriction=0x7f140a85;
        public static final int retry=0x7f140a86;
        public static final int return_coins=0x7f140a87;
        public static final int reversal=0x7f140a88;
        public static final int reversals=0x7f140a89;
        public static final int reverse=0x7f140a8a;
        public static final int reverse_invoice=0x7f140a8b;
        public static final int reverse_on=0x7f140a8c;
        public static final int room=0x7f140a8d;
        public static final int room_plan=0x7f140a8e;
        public static final int room_plan_bar_tray=0x7f140a8f;
        public static final int room_plan_chair_1=0x7f140a90;
        public static final int room_plan_delete_des=0x7f140a91;
        public static final int room_plan_hide_des=0x7f140a92;
        public static final int room_plan_import_code=0x7f140a93;
        public static final int room_plan_import_code_des=0x7f140a94;
        public static final int room_plan_import_list=0x7f140a95;
        public static final int room_plan_import_list_des=0x7f140a96;
        public static final int room_plan_plant=0x7f140a97;
        public static final int room_plan_pool=0x7f140a98;
        public static final int room_plan_sync_ok=0x7f140a99;
        public static final int room_plan_table_2=0x7f140a9a;
        public static final int room_plan_table_4=0x7f140a9b;
        public static final int room_plan_table_8=0x7f140a9c;
        public static final int room_plan_tonel=0x7f140a9d;
        public static final int room_plan_transat_1=0x7f140a9e;
        public static final int room_plan_tree=0x7f140a9f;
        public static final int room_plan_wall=0x7f140aa0;
        public static final int rubric=0x7f140aa1;
        public static final int rubric_repartition=0x7f140aa2;
        public static final int rubric_tva_code=0x7f140aa3;
        public static final int rubrics=0x7f140aa4;
        public static final int sale=0x7f140aa5;
        public static final int sale_method=0x7f140aa6;
        public static final int sale_method_repartition=0x7f140aa7;
        public static final int sale_methods=0x7f140aa8;
        public static final int save_configurtion=0x7f140aa9;
        public static final int saved_configuration=0x7f140aaa;
        public static final int saved_payment=0x7f140aac;
        public static final int scales=0x7f140aad;
        public static final int scales_convert_euros=0x7f140aae;
        public static final int scam_mode=0x7f140aaf;
        public static final int scan_photo=0x7f140ab0;
        public static final int scan_ticket_qrcode_client=0x7f140ab3;
        public static final int scan_your_badge=0x7f140ab5;
        public static final int screen_kitchen=0x7f140abb;
        public static final int screen_kitchen_notouch=0x7f140abc;
        public static final int screen_kitchen_touch=0x7f140abd;
        public static final int screen_kitchen_type_0=0x7f140abe;
        public static final int screen_kitchen_type_1=0x7f140abf;
        public static final int screen_kitchen_type_2=0x7f140ac0;
        public static final int search=0x7f140ac2;
        public static final int search_amount_history=0x7f140ac3;
        public static final int search_by_history=0x7f140ac4;
        public static final int search_client=0x7f140ac5;
        public static final int search_client_please_fill_field=0x7f140ac6;
        public static final int search_customer_fullname_history=0x7f140ac7;
        public static final int search_hotel_booking=0x7f140ac8;
        public static final int search_invoice=0x7f140ac9;
        public static final int search_invoice_history=0x7f140aca;
        public static final int search_product=0x7f140acc;
        public static final int search_product_catalog=0x7f140acd;
        public static final int search_table=0x7f140ace;
        public static final int search_ticket_history=0x7f140acf;
        public static final int sections_formula=0x7f140ad3;
        public static final int sections_options=0x7f140ad4;
        public static final int sections_options_add_value=0x7f140ad5;
        public static final int sections_options_help=0x7f140ad6;
        public static final int sections_options_value_price=0x7f140ad7;
        public static final int sections_options_values=0x7f140ad8;
        public static final int secure_counter_payment=0x7f140ad9;
        public static final int see_list_coin_inserted=0x7f140af1;
        public static final int select_a_payment_mean_to_cash=0x7f140af2;
        public static final int select_albert_device=0x7f140af3;
        public static final int select_all=0x7f140af4;
        public static final int select_an_booking=0x7f140af5;
        public static final int select_an_item_to_order=0x7f140af6;
        public static final int select_automatic=0x7f140af7;
        public static final int select_bluetooth_device=0x7f140af8;
        public static final int select_credit_row=0x7f140afa;
        public static final int select_obligatory=0x7f140afb;
        public static final int select_operator=0x7f140afc;
        public static final int select_payment_terminal=0x7f140afd;
        public static final int select_period=0x7f140afe;
        public static final int select_pms_configuration=0x7f140aff;
        public static final int select_printer=0x7f140b00;
        public static final int select_sales_method_prices=0x7f140b01;
        public static final int select_service=0x7f140b02;
        public static final int selected_products=0x7f140b03;
        public static final int selection_note_destination=0x7f140b04;
        public static final int send_automatic_billing_by_mail=0x7f140b05;
        public static final int send_by_mail=0x7f140b06;
        public static final int send_by_sms=0x7f140b07;
        public static final int send_by_title=0x7f140b08;
        public static final int send_mail=0x7f140b09;
        public static final int send_to_device=0x7f140b0a;
        public static final int server__light_note=0x7f140b0c;
        public static final int server__light_note_summary=0x7f140b0d;
        public static final int server_device_adress=0x7f140b0e;
        public static final int server_device_port=0x7f140b0f;
        public static final int service=0x7f140b11;
        public static final int service_closed=0x7f140b12;
        public static final int service_disable=0x7f140b13;
        public static final int service_note=0x7f140b14;
        public static final int service_opened=0x7f140b15;
        public static final int services=0x7f140b16;
        public static final int services_disable_desc=0x7f140b17;
        public static final int settings=0x7f140b18;
        public static final int settings_change=0x7f140b19;
        public static final int share_code=0x7f140b1e;
        public static final int share_f=0x7f140b1f;
        public static final int sharing_connection=0x7f140b20;
        public static final int shipping=0x7f140b21;
        public static final int signature_restitution=0x7f140b27;
        public static final int siret_invalid=0x7f140b29;
        public static final int skip=0x7f140b2a;
        public static final int slot=0x7f140b2b;
        public static final int smile_and_pay_application=0x7f140b2c;
        public static final int sms_must_pay=0x7f140b2d;
        public static final int society=0x7f140b2e;
        public static final int society_client_informations=0x7f140b2f;
        public static final int some_client_founded_for_the_number=0x7f140b30;
        public static final int sort_by=0x7f140b31;
        public static final int specifiy_required_informations_client=0x7f140c75;
        public static final int speech_not_supported=0x7f140c89;
        public static final int speech_prompt=0x7f140cb4;
        public static final int split_detail_unathorized=0x7f140cba;
        public static final int split_note=0x7f140cbb;
        public static final int split_note_per_payer=0x7f140cbc;
        public static final int split_note_per_payer_description=0x7f140cbd;
        public static final int split_note_per_payer_not_cancel=0x7f140cbe;
        public static final int sql_data=0x7f140cbf;
        public static final int stacker=0x7f140cc0;
        public static final int start_ping=0x7f140cc2;
        public static final int start_replenishment_explication=0x7f140cc3;
        public static final int start_replenishment_finish=0x7f140cc4;
        public static final int start_replenishment_how_much_inserted=0x7f140cc5;

        private string() {}
    }

}
