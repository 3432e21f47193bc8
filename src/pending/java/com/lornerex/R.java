package com.lornerex;

public final class R {
  private R() {}

  public static final class id {
    public static final int address_ip;

    public static final int button_annuler;

    public static final int button_valid;

    public static final int cancel_button;

    public static final int fragment_child;

    public static final int go_back_button;

    public static final int go_to_config;

    public static final int ip_port_missing;

    public static final int is_close_day_automatically;

    public static final int layout_get_confirmation;

    public static final int linearLayout;

    public static final int list_view;

    public static final int message_to_display;

    public static final int no_print;

    public static final int on_local;

    public static final int on_pax;

    public static final int params;

    public static final int port;

    public static final int radio_group_printer;

    public static final int reset;

    public static final int text3;

    public static final int timeout_textview;

    public static final int valid;

    public static final int valid_button;

    private id() {}

    static {
      address_ip = 2131427715;
      button_annuler = 2131427895;
      button_valid = 2131427917;
      cancel_button = 2131427924;
      fragment_child = 2131428339;
      go_back_button = 2131428373;
      go_to_config = 2131428374;
      ip_port_missing = 2131428549;
      is_close_day_automatically = 2131428550;
      layout_get_confirmation = 2131428617;
      linearLayout = 2131428650;
      list_view = 2131428768;
      message_to_display = 2131428970;
      no_print = 2131429060;
      on_local = 2131429088;
      on_pax = 2131429089;
      params = 2131429232;
      port = 2131429463;
      radio_group_printer = 2131429577;
      reset = 2131429656;
      text3 = 2131429978;
      timeout_textview = 2131430081;
      valid = 2131430231;
      valid_button = 2131430235;
    }
  }

  public static final class string {
    public static final int ccv_activate_terminal;

    public static final int ccv_activate_terminal_subtitle;

    public static final int ccv_address_ip = 2132017838;

    public static final int ccv_app_name = 2132017839;

    public static final int ccv_cancel = 2132017840;

    public static final int ccv_cancel_in_progress;

    public static final int ccv_close_day;

    public static final int ccv_close_day_automatically = 2132017843;

    public static final int ccv_close_day_subtitle;

    public static final int ccv_concert_reset = 2132017845;

    public static final int ccv_config = 2132017846;

    public static final int ccv_contactTms;

    public static final int ccv_contact_tms_subtitle;

    public static final int ccv_deactivate_terminal_subtitle;

    public static final int ccv_desactivate_terminal;

    public static final int ccv_example_ip_address = 2132017852;

    public static final int ccv_example_port = 2132017853;

    public static final int ccv_get_status;

    public static final int ccv_get_status_subtitle;

    public static final int ccv_go_back = 2132017856;

    public static final int ccv_in_transaction;

    public static final int ccv_ip_or_port_missing = 2132017858;

    public static final int ccv_params = 2132017859;

    public static final int ccv_port = 2132017860;

    public static final int ccv_printer_connected = 2132017861;

    public static final int ccv_printer_local = 2132017862;

    public static final int ccv_printer_no_print = 2132017863;

    public static final int ccv_printer_pax = 2132017864;

    public static final int ccv_repeat_last_message = 2132017867;

    public static final int ccv_reprint;

    public static final int ccv_reprint_subtitle;

    public static final int ccv_reset = 2132017870;

    public static final int ccv_restart_terminal;

    public static final int ccv_reversal_transaction = 2132017872;

    public static final int ccv_start_menu = 2132017873;

    public static final int ccv_timeout;

    public static final int ccv_transmitTrx;

    public static final int ccv_transmit_trx_subtitle;

    public static final int ccv_valid = 2132017877;

    public static final int fa_icon_calendar;

    public static final int fa_icon_information;

    public static final int fa_icon_menu = 2132018530;

    public static final int fa_icon_print;

    public static final int fa_icon_sync;

    public static final int fa_toogle_off;

    public static final int fa_toogle_on;

    public static final int fa_tpe;

    private string() {}

    static {
      ccv_activate_terminal = 2132017836;
      ccv_activate_terminal_subtitle = 2132017837;
      ccv_cancel_in_progress = 2132017841;
      ccv_close_day = 2132017842;
      ccv_close_day_subtitle = 2132017844;
      ccv_contactTms = 2132017847;
      ccv_contact_tms_subtitle = 2132017848;
      ccv_deactivate_terminal_subtitle = 2132017849;
      ccv_desactivate_terminal = 2132017850;
      ccv_get_status = 2132017854;
      ccv_get_status_subtitle = 2132017855;
      ccv_in_transaction = 2132017857;
      ccv_reprint = 2132017868;
      ccv_reprint_subtitle = 2132017869;
      ccv_restart_terminal = 2132017871;
      ccv_timeout = 2132017874;
      ccv_transmitTrx = 2132017875;
      ccv_transmit_trx_subtitle = 2132017876;
      fa_icon_calendar = 2132018509;
      fa_icon_information = 2132018526;
      fa_icon_print = 2132018538;
      fa_icon_sync = 2132018543;
      fa_toogle_off = 2132018562;
      fa_toogle_on = 2132018563;
      fa_tpe = 2132018564;
    }
  }

  public static final class color {
    public static final int black;

    public static final int dark_grey;

    public static final int white;

    private color() {}

    static {
      black = 2131099836;
      dark_grey = 2131099983;
      white = 2131100999;
    }
  }

  public static final class layout {
    public static final int ccv_administration_dialog_interface;

    public static final int ccv_dialog_parameters;

    public static final int ccv_dialog_transaction;

    public static final int ccv_get_confirmation_dialog_interface;

    public static final int ccv_get_timeout_dialog_interface;

    public static final int ccv_ip_port_dialog_interface;

    public static final int ccv_list_item_icon_text;

    private layout() {}

    static {
      ccv_administration_dialog_interface = 2131624075;
      ccv_dialog_parameters = 2131624076;
      ccv_dialog_transaction = 2131624077;
      ccv_get_confirmation_dialog_interface = 2131624078;
      ccv_get_timeout_dialog_interface = 2131624079;
      ccv_ip_port_dialog_interface = 2131624080;
      ccv_list_item_icon_text = 2131624081;
    }
  }

  public static final class integer {
    public static final int width_dialog_percent;

    private integer() {}

    static {
      width_dialog_percent = 2131492977;
    }
  }

  public static final class style {
    public static final int CCVAlertDialogStyle;

    public static final int MyCCVButton = 2132083103;

    public static final int MyCCVDefaultGreenButton = 2132083104;

    public static final int MyCCVDefaultRedButton = 2132083105;

    public static final int MyCCVDefaultRoundButton = 2132083106;

    private style() {}

    static {
      CCVAlertDialogStyle = 2132083022;
    }
  }
}
