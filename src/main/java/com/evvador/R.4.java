package com.evvador;

/**
 * Resource-id constants of the app, grouped by resource type.
 */
public final class R {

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
    }
}
