/*
 * Builds the built-in payment means of the point of sale, each keyed by a fixed negative id, and
 * assembles them into the lists used by the payment screens. Each getX factory returns a new
 * PaymentMean with an upper-cased localized name, an icon and a type group, and most of them read
 * per-id drawer, favorite and enable flags from LocalPreferenceManager, so every result reflects
 * the preferences at the moment of the call. The list builders call the factories in a fixed
 * order, gate some entries by country, merchant options, device or debug mode, and pass each entry
 * through launchStaticFilter, which decides inclusion from the archived and favorite flags.
 * Several lists then append the payment means returned by the database helper.
 * getStaticPaymentMean maps an id back to its factory, and setPreferencesPM writes the same per-id
 * boolean keys that the factories read.
 */
package com.evvador.datas.payment;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MovementConstant {
    /**
     * Ids of the built-in payment means. All are negative and no two are equal.
     * getStaticPaymentMean and the preference keys both depend on that, so a new constant must not
     * reuse an existing value.
     */
    public final static long CONSTANT_CASH_RECYCLER = -55;
    public final static long CONSTANT_CASH = -9;
    public final static long CONSTANT_CREDIT_CARD = -18;
    public final static long CONSTANT_CHECK = -19;
    public final static long CONSTANT_TICKET_RESTAURANT = -11;
    public final static long CONSTANT_HOTEL = -49;
    public final static long CONSTANT_CHEQUE_CADEAU = -51;
    public final static long CONSTANT_CARTE_RESTAURANT = -50;
    public final static long CONSTANT_CHEQUE_DEJEUNER = -22;
    public final static long CONSTANT_CHEQUE_TABLE = -24;
    public final static long CONSTANT_CHEQUE_INTERFLORA = -35;
    public final static long CONSTANT_CHEQUE_VACANCES = -23;
    public final static long CONSTANT_PASS_RESTAURANT = -25;
    public final static long CONSTANT_CARTE_DEJEUNER_CALEDONIEN = -45;
    public final static long CONSTANT_MONEY = -10;
    public final static long CONSTANT_ASSET = -20;
    public final static long CONSTANT_ONLINE = -13;
    public final static long CONSTANT_PAYPAL = -43;
    public final static long CONSTANT_STRIPE = -42;
    public final static long CONSTANT_DEPOSIT = -16;
    public final static long CONSTANT_CREDIT_CLIENT = -30;
    public final static long CONSTANT_TWINT = -58;
    public final static long CONSTANT_CLIENT_ACCOUNT = -15;
    public final static long CONSTANT_TRANSFER = -27;
    public final static long CONSTANT_DINERS_CLUB = -26;
    public final static long CONSTANT_AMERICAN_EXPRESS = -28;
    public final static long CONSTANT_SUMUP = -39; // SUMUP
    public final static long CONSTANT_PAYMENT_LINK = -56; // PAYMENT LINK
    public final static long CONSTANT_TERMINAL_ORDER = -59; // Commande Borne
    public final static long CONSTANT_OVER_PAYMENT = -21; // OVER PAYMENT
    public final static long CONSTANT_CASHBACK = -46; // CASHBACK


    // BY PAYMENT MEAN
    public final static String BY_COIN_ACCEPTOR = "solvovex";
    public final static String BY_PROTOCOL_CONCERT = "protocol concert";

    /**
     * Cash is the only factory that copies the merchant currency values onto the payment mean, so
     * MerchantAccount must be set up before this runs. The drawer, favorite and enable flags all
     * default to true when their keys are absent, so on a fresh setup cash shows as enabled,
     * favorite and opening the drawer.
     */
    public static PaymentMean getCash(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CASH, "");
        paymentMean.setName(context.getString(R.string.payment_mean_cash).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_cash);
        paymentMean.setValues(MerchantAccount.Companion.getInstance().currency.getValues());
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);

        // Each preference key is a prefix with the id appended. If getId() returns the constructor
        // id -9, this reads drawer_payment_-9. Every factory that reads preferences builds its
        // keys the same way.
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), true));
        // The stored flag means enabled, so archived is its negation. An absent key falls back to
        // the default of true, which gives enabled and therefore not archived.
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), true));
        return paymentMean;
    }

    /**
     * Unlike cash, this reads no preferences and sets no currency values, drawer flag or favorite,
     * so PaymentMean's own defaults stay in place. Only getStaticforOutputCashflow adds it to a
     * list, and only when the coin acceptor is activated.
     */
    public static PaymentMean getCashRecycler(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CASH_RECYCLER, "");
        paymentMean.setName(context.getString(R.string.cash_recycler).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_cash);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        return paymentMean;
    }

    /**
     * Forces the cash drawer on regardless of preferences and leaves favorite and archived unset.
     * No list builder includes it. It is reached only through getStaticPaymentMean with
     * CONSTANT_MONEY.
     */
    public static PaymentMean getMoney(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_MONEY, "");
        paymentMean.setName(context.getString(R.string.change).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_money);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        paymentMean.setTriggerCashDrawer(true);
        return paymentMean;
    }

    /**
     * Favorite is forced to false, so launchStaticFilter never keeps this entry when favorites are
     * requested. The enable key defaults to false, so the entry counts as archived, and
     * enabled-only lists skip it until that key is stored as true.
     */
    public static PaymentMean getChequeCadeau(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CHEQUE_CADEAU, "");
        paymentMean.setName(context.getString(R.string.check_card).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_option_gift);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_CLIENTS);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(false);
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * Serves as the template for the voucher factories below: type TYPE_SYSTEM_TITRE, drawer on by
     * default, favorite and enable off by default. The list builders add these vouchers only
     * inside their France and DomTom branch.
     */
    public static PaymentMean getTicketRestaurant(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_TICKET_RESTAURANT, "");
        paymentMean.setName(context.getString(R.string.lunch_ticket).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_lunch);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * Reuses the credit card icon. getStaticforOrderFastPay lists the other France vouchers but
     * not this one.
     */
    public static PaymentMean getCarteRestaurant(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CARTE_RESTAURANT, "");
        paymentMean.setName(context.getString(R.string.carte_lunch_ticket).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_credit_card);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * Same defaults as getTicketRestaurant. Each voucher repeats its own reads, so changing the
     * defaults here affects only this entry.
     */
    public static PaymentMean getChequeDejeuner(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CHEQUE_DEJEUNER, "");
        paymentMean.setName(context.getString(R.string.cheque_dejeuner).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_cheque_dejeuner);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    public static PaymentMean getChequeVacances(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CHEQUE_VACANCES, "");
        paymentMean.setName(context.getString(R.string.cheque_vacances).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_cheque_vacances);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * Same voucher defaults. The id in the keys is CONSTANT_CHEQUE_TABLE, so its flags are stored
     * apart from the other vouchers.
     */
    public static PaymentMean getChequeTable(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CHEQUE_TABLE, "");
        paymentMean.setName(context.getString(R.string.cheque_table).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_cheque_table);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * Listed only when Country reports Nouvelle Caledonie. The list builders test France and
     * DomTom first in an if/else, so a country that passed that first test would never reach this
     * entry.
     */
    public static PaymentMean getCarteDejeunerCaledonien(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CARTE_DEJEUNER_CALEDONIEN, "");
        paymentMean.setName(context.getString(R.string.carte_dejeuner_caledonien).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.chequedejeunercaledonien);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * Same voucher defaults and TYPE_SYSTEM_TITRE grouping as getTicketRestaurant.
     */
    public static PaymentMean getChequeInterflora(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CHEQUE_INTERFLORA, "");
        paymentMean.setName(context.getString(R.string.cheque_interflora).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_cheque_interflora);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * Same voucher defaults as the entries above. Its preference keys end in the
     * CONSTANT_PASS_RESTAURANT id.
     */
    public static PaymentMean getPassRestaurant(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_PASS_RESTAURANT, "");
        paymentMean.setName(context.getString(R.string.pass_restaurant).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_cheque_restaurant);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * The name is a fixed literal rather than a string resource, so it is the same in every
     * locale. It is grouped as TYPE_SYSTEM_GENERAL, with the drawer on and favorite and enable off
     * by default.
     */
    public static PaymentMean getDinersClub(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_DINERS_CLUB, "");
        paymentMean.setName("DINERS CLUB");
        paymentMean.setRessource(R.drawable.ic_pm_diners);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * The drawer defaults to false here, unlike the card and voucher entries. A transfer therefore
     * opens the drawer only after its drawer key is stored as true.
     */
    public static PaymentMean getTransfer(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_TRANSFER, "");
        paymentMean.setName(context.getString(R.string.transfer).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_virement);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), false));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * As with getDinersClub, the name is a fixed literal and the drawer defaults to on.
     */
    public static PaymentMean getAmericanExpress(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_AMERICAN_EXPRESS, "");
        paymentMean.setName("AMERICAN EXPRESS");
        paymentMean.setRessource(R.drawable.ic_pm_amex);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * Grouped as TYPE_SYSTEM_CLIENTS, with drawer, favorite and enable all defaulting to false.
     * getStaticforOrderFastPay and getStaticDisplay list it, and getStatic lists it only when
     * orderByArchived is true.
     */
    public static PaymentMean getCreditClient(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CREDIT_CLIENT, "");
        paymentMean.setName(context.getString(R.string.client_credit).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_client);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_CLIENTS);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), false));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * The name comes from a literal upper-cased with the default locale, and the entry reuses the
     * client icon. The list builders add it only in Switzerland or while Debug.debug is set.
     */
    public static PaymentMean getTwint(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_TWINT, "");
        paymentMean.setName("Twint".toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_client);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), false));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * Sets only the id and the name, with no icon, type or preference flags. No list builder uses
     * it. getStaticPaymentMean returns it for CONSTANT_STRIPE.
     */
    public static PaymentMean getStripe(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_STRIPE, "");
        pm.setName(context.getString(R.string.online_payment_stripe).toUpperCase(Locale.getDefault()));
        return pm;
    }

    /**
     * Has the same minimal shape as getStripe and is reached through CONSTANT_PAYPAL in
     * getStaticPaymentMean.
     */
    public static PaymentMean getPaypal(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_PAYPAL, "");
        pm.setName(context.getString(R.string.online_payment_paypal).toUpperCase(Locale.getDefault()));
        return pm;
    }

    /**
     * Has the same minimal shape as getStripe and is reached through CONSTANT_ONLINE in
     * getStaticPaymentMean.
     */
    public static PaymentMean getOnline(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_ONLINE, "");
        pm.setName(context.getString(R.string.online_payment).toUpperCase(Locale.getDefault()));
        return pm;
    }

    /**
     * All three flags default to false, so enabled-only lists show this entry only after its
     * enable key is stored as true. It is included by getStaticforCreditPayment and
     * getStaticDisplay, and by getStatic when orderByArchived is true.
     */
    public static PaymentMean getClientAccount(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CLIENT_ACCOUNT, "");
        paymentMean.setName(context.getString(R.string.client_account).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_client);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_CLIENTS);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), false));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), false));
        return paymentMean;
    }

    /**
     * Has the same minimal shape as getStripe: a name only, with no flags, and no list builder
     * includes it.
     */
    public static PaymentMean getDeposit(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_DEPOSIT, "");
        pm.setName(context.getString(R.string.deposit).toUpperCase(Locale.getDefault()));
        return pm;
    }

    /**
     * Cash, credit card and check are the only factories here whose drawer, favorite and enable
     * keys all default to true.
     */
    public static PaymentMean getCreditCard(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CREDIT_CARD, "");
        paymentMean.setName(context.getString(R.string.payment_mean_credit_card).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_credit_card);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), true));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), true));
        return paymentMean;
    }

    /**
     * Reads no preferences: the drawer is forced off, and favorite and archived keep PaymentMean's
     * defaults. No list builder includes it. Only getStaticPaymentMean returns it.
     */
    public static PaymentMean getOrderTerminal(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_TERMINAL_ORDER, "");
        paymentMean.setName(context.getString(R.string.order_terminal_payment).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_credit_card);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        paymentMean.setTriggerCashDrawer(false);
        return paymentMean;
    }

    /**
     * Every list builder skips this entry when Country reports Switzerland.
     */
    public static PaymentMean getCheck(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CHECK, "");
        paymentMean.setName(context.getString(R.string.payment_mean_check).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_check);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        paymentMean.setTriggerCashDrawer(LocalPreferenceManager.getInstance(context).getBoolean("drawer_payment_" + paymentMean.getId(), true));
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), true));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), true));
        return paymentMean;
    }

    /**
     * The drawer is forced on, favorite defaults off and enable defaults on. launchStaticFilter
     * has an extra case for this id: in an enabled, non-favorite list it is still added while
     * archived, provided the asset settings helper holds at least one payment mean.
     */
    public static PaymentMean getAsset(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_ASSET, "");
        paymentMean.setName(context.getString(R.string.asset).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_asset);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_TITRE);
        paymentMean.setTriggerCashDrawer(true);
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), false));
        paymentMean.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + paymentMean.getId(), true));
        return paymentMean;
    }

    /**
     * Has a type but no icon or preference flags. CONSTANT_OVER_PAYMENT has no branch in
     * getStaticPaymentMean, so looking up that id returns a bare PaymentMean instead of this one.
     */
    public static PaymentMean getOverPayment(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_OVER_PAYMENT, "");
        pm.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        pm.setName(context.getString(R.string.over_payment).toUpperCase(Locale.getDefault()));
        return pm;
    }

    /**
     * Shares the money icon, forces the drawer on and reads no preferences. It is in no list.
     * getStaticPaymentMean returns it for CONSTANT_CASHBACK.
     */
    public static PaymentMean getCashback(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_CASHBACK, "");
        paymentMean.setName(context.getString(R.string.cashback).toUpperCase(Locale.getDefault()));
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_SYSTEM_GENERAL);
        paymentMean.setRessource(R.drawable.ic_pm_money);
        paymentMean.setTriggerCashDrawer(true);
        return paymentMean;
    }

    /**
     * Grouped as TYPE_INTERFACES. Only favorite is read, defaulting to true. Archived is not taken
     * from preferences, so the enabled state is whatever PaymentMean defaults to. Lists add it
     * only when the SUM_UP_GESTION preference is true.
     */
    public static PaymentMean getSumUp(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_SUMUP, "");
        paymentMean.setName(context.getString(R.string.payment_sumup).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.sumup_logo);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_INTERFACES);
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), true));
        return paymentMean;
    }

    /**
     * Has the same shape as getSumUp, with only favorite read. Lists add it only when the merchant
     * account reports the payment link option.
     */
    public static PaymentMean getPaymentLink(Context context) {
        PaymentMean paymentMean = new PaymentMean(CONSTANT_PAYMENT_LINK, "");
        paymentMean.setName(context.getString(R.string.payment_normera).toUpperCase(Locale.getDefault()));
        paymentMean.setRessource(R.drawable.ic_pm_payment_link);
        paymentMean.setType(PaymentMeanTypeConstant.TYPE_INTERFACES);
        paymentMean.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + paymentMean.getId(), true));
        return paymentMean;
    }

    /**
     * Uses CONSTANT_HOTEL as its id and reads the name through getResources(), which yields the
     * same string as context.getString. Favorite and enable default to true, and no drawer flag is
     * set. It is included only when the merchant account has the PMS option.
     */
    public static PaymentMean getPmsTransfer(Context context) {
        PaymentMean pm = new PaymentMean(CONSTANT_HOTEL, "");
        pm.setName(context.getResources().getString(R.string.payment_transfer_pms).toUpperCase(Locale.getDefault()));
        pm.setRessource(R.drawable.ic_list_hotel);
        pm.setType(PaymentMeanTypeConstant.TYPE_INTERFACES);
        pm.setFavorite(LocalPreferenceManager.getInstance(context).getBoolean("favorite_payment_" + pm.getId(), true));
        pm.setArchived(!LocalPreferenceManager.getInstance(context).getBoolean("enable_payment_" + pm.getId(), true));
        return pm;
    }

    /**
     * Appends paymentMean to pmList when the mode allows it, and returns true when one of the
     * first three cases matched. When enabled and favorite are both false, every entry is added
     * regardless of its flags. With enabled alone, archived entries are dropped. With both, the
     * entry must also be a favorite. With favorite true and enabled false, nothing is added.
     * Example: an archived favorite passed with enabled=true and favorite=true fails the second
     * test and is skipped.
     */
    private static boolean launchStaticFilter(ArrayList<PaymentMean> pmList, PaymentMean paymentMean, boolean enabled, boolean favorite) {
        if (!enabled && !favorite) {
            pmList.add(paymentMean);
            return true;
        } else if (enabled && favorite && !paymentMean.isArchived() && paymentMean.isFavorite()) {
            pmList.add(paymentMean);
            return true;
        } else if (enabled && !favorite && !paymentMean.isArchived()) {
            pmList.add(paymentMean);
            return true;
        } else if (!favorite && paymentMean.getId() == CONSTANT_ASSET && !MyApplication.getInstance().getDatabase().assetSettingHelper.getPaymentMeans().isEmpty()) {
            pmList.add(paymentMean);
        }
        return false;
    }

    /**
     * Builds the enabled, non-archived built-in means for paying an order, then appends the
     * database payment means. The order is fixed: cash, card, optional payment link, check outside
     * Switzerland, the two card brands and transfer, then the regional vouchers.
     */
    public static ArrayList<PaymentMean> getStaticforOrderPayment(Context context) {
        ArrayList<PaymentMean> pmList = new ArrayList<>();

        // Each call builds new instances and rereads preferences, so a flag changed between two
        // calls of this method shows up in the next list.
        launchStaticFilter(pmList, getCash(context), true, false);
        launchStaticFilter(pmList, getCreditCard(context), true, false);

        // The payment link comes right after the card, and only when the merchant has that option
        // and its entry is not archived.
        if (MerchantAccount.Companion.getInstance().hasPaymentLinkOption()) {
            launchStaticFilter(pmList, getPaymentLink(context), true, false);
        }

        if (!Country.Companion.isSuisse()) {
            launchStaticFilter(pmList, getCheck(context), true, false);
        }
        launchStaticFilter(pmList, getAmericanExpress(context), true, false);
        launchStaticFilter(pmList, getDinersClub(context), true, false);
        launchStaticFilter(pmList, getTransfer(context), true, false);

        // France and DomTom take precedence. The Nouvelle Caledonie voucher is checked only when
        // that first test fails.
        if (Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(pmList, getTicketRestaurant(context), true, false);
            launchStaticFilter(pmList, getChequeDejeuner(context), true, false);
            launchStaticFilter(pmList, getChequeVacances(context), true, false);
            launchStaticFilter(pmList, getChequeTable(context), true, false);
            launchStaticFilter(pmList, getPassRestaurant(context), true, false);
            launchStaticFilter(pmList, getChequeInterflora(context), true, false);
            launchStaticFilter(pmList, getCarteRestaurant(context), true, false);
        } else if (Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(pmList, getCarteDejeunerCaledonien(context), true, false);
        }

        // The database entries are added with addAll, after every built-in entry and without
        // passing through launchStaticFilter, so the archived check above does not apply to them.
        pmList.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));
        return pmList;
    }

    /**
     * Same sequence as getStaticforOrderPayment, with the client account inserted after check. Its
     * enable key defaults to false, so by default it is filtered out.
     */
    public static ArrayList<PaymentMean> getStaticforCreditPayment(Context context) {
        ArrayList<PaymentMean> pmList = new ArrayList<>();
        launchStaticFilter(pmList, getCash(context), true, false);
        launchStaticFilter(pmList, getCreditCard(context), true, false);
        if (MerchantAccount.Companion.getInstance().hasPaymentLinkOption()) {
            launchStaticFilter(pmList, getPaymentLink(context), true, false);
        }
        if (!Country.Companion.isSuisse()) {
            launchStaticFilter(pmList, getCheck(context), true, false);
        }
        // The client account is passed in enabled-only mode, so it appears only once its
        // enable_payment key holds true.
        launchStaticFilter(pmList, getClientAccount(context), true, false);
        launchStaticFilter(pmList, getAmericanExpress(context), true, false);
        launchStaticFilter(pmList, getDinersClub(context), true, false);
        launchStaticFilter(pmList, getTransfer(context), true, false);

        if (Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(pmList, getTicketRestaurant(context), true, false);
            launchStaticFilter(pmList, getChequeDejeuner(context), true, false);
            launchStaticFilter(pmList, getChequeVacances(context), true, false);
            launchStaticFilter(pmList, getChequeTable(context), true, false);
            launchStaticFilter(pmList, getPassRestaurant(context), true, false);
            launchStaticFilter(pmList, getChequeInterflora(context), true, false);
            launchStaticFilter(pmList, getCarteRestaurant(context), true, false);
        } else if (Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(pmList, getCarteDejeunerCaledonien(context), true, false);
        }

        pmList.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));
        return pmList;
    }

    /**
     * A shorter list: no payment link, client account or regional vouchers, only the general means
     * followed by the database entries.
     */
    public static ArrayList<PaymentMean> getStaticforGiftCheck(Context context) {
        ArrayList<PaymentMean> pmList = new ArrayList<>();
        launchStaticFilter(pmList, getCash(context), true, false);
        launchStaticFilter(pmList, getCreditCard(context), true, false);
        if (!Country.Companion.isSuisse()) {
            launchStaticFilter(pmList, getCheck(context), true, false);
        }
        launchStaticFilter(pmList, getAmericanExpress(context), true, false);
        launchStaticFilter(pmList, getDinersClub(context), true, false);
        launchStaticFilter(pmList, getTransfer(context), true, false);

        pmList.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));
        return pmList;
    }

    /**
     * Same base as the order list, plus the asset entry and, under the Switzerland or debug test,
     * the getTwint entry.
     */
    public static ArrayList<PaymentMean> getStaticforAdvancePayment(Context context) {
        ArrayList<PaymentMean> pmList = new ArrayList<>();
        launchStaticFilter(pmList, getCash(context), true, false);
        launchStaticFilter(pmList, getCreditCard(context), true, false);
        if (MerchantAccount.Companion.getInstance().hasPaymentLinkOption()) {
            launchStaticFilter(pmList, getPaymentLink(context), true, false);
        }
        if (!Country.Companion.isSuisse()) {
            launchStaticFilter(pmList, getCheck(context), true, false);
        }
        // Passed with enabled=true and favorite=false, so the special asset case of
        // launchStaticFilter can add it even while archived.
        launchStaticFilter(pmList, getAsset(context), true, false);

        // True in Switzerland, or in any country while Debug.debug is set.
        if (Country.Companion.isSuisse() || Debug.debug) {
            launchStaticFilter(pmList, getTwint(context), true, false);
        }

        launchStaticFilter(pmList, getAmericanExpress(context), true, false);
        launchStaticFilter(pmList, getDinersClub(context), true, false);
        launchStaticFilter(pmList, getTransfer(context), true, false);

        if (Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(pmList, getTicketRestaurant(context), true, false);
            launchStaticFilter(pmList, getChequeDejeuner(context), true, false);
            launchStaticFilter(pmList, getChequeVacances(context), true, false);
            launchStaticFilter(pmList, getChequeTable(context), true, false);
            launchStaticFilter(pmList, getPassRestaurant(context), true, false);
            launchStaticFilter(pmList, getChequeInterflora(context), true, false);
            launchStaticFilter(pmList, getCarteRestaurant(context), true, false);
        } else if (Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(pmList, getCarteDejeunerCaledonien(context), true, false);
        }

        pmList.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));
        return pmList;
    }

    /**
     * Lists the means for outgoing cash. Unlike the order lists, it appends no database entries
     * and never adds the payment link.
     */
    public static ArrayList<PaymentMean> getStaticforOutputCashflow(Context context) {
        ArrayList<PaymentMean> pmList = new ArrayList<>();
        launchStaticFilter(pmList, getCash(context), true, false);
        // The cash recycler goes right after cash. It has no enable flag from preferences, so
        // whether it passes the archived test depends on PaymentMean's default.
        if (MyApplication.getInstance().isCoinAcceptorActivated(context)) {
            launchStaticFilter(pmList, getCashRecycler(context), true, false);
        }
        launchStaticFilter(pmList, getCreditCard(context), true, false);
        if (!Country.Companion.isSuisse()) {
            launchStaticFilter(pmList, getCheck(context), true, false);
        }

        launchStaticFilter(pmList, getAmericanExpress(context), true, false);
        launchStaticFilter(pmList, getDinersClub(context), true, false);
        launchStaticFilter(pmList, getTransfer(context), true, false);

        if (Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(pmList, getTicketRestaurant(context), true, false);
            launchStaticFilter(pmList, getChequeDejeuner(context), true, false);
            launchStaticFilter(pmList, getChequeVacances(context), true, false);
            launchStaticFilter(pmList, getChequeTable(context), true, false);
            launchStaticFilter(pmList, getPassRestaurant(context), true, false);
            launchStaticFilter(pmList, getChequeInterflora(context), true, false);
            launchStaticFilter(pmList, getCarteRestaurant(context), true, false);
        } else if (Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(pmList, getCarteDejeunerCaledonien(context), true, false);
        }
        return pmList;
    }

    /**
     * Passes the caller's flags straight through, so orderByCategories acts as the enabled mode
     * and orderByFavorites as the favorite mode of launchStaticFilter. With both false, every
     * entry in the sequence is kept regardless of archived state. No database entries are
     * appended.
     */
    public static ArrayList<PaymentMean> getStaticforOrderFastPay(Context context, boolean orderByCategories, boolean orderByFavorites) {
        ArrayList<PaymentMean> pmList = new ArrayList<>();
        launchStaticFilter(pmList, getCash(context), orderByCategories, orderByFavorites);

        // When any of these three device checks is true, credit card, American Express and Diners
        // Club are all left out.
        if (!POSDevices.INSTANCE.isPaxA920() && !POSDevices.INSTANCE.isPaxE() && !POSDevices.INSTANCE.isPaxA80()) {
            launchStaticFilter(pmList, getCreditCard(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getAmericanExpress(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getDinersClub(context), orderByCategories, orderByFavorites);
        }
        if (!Country.Companion.isSuisse()) {
            launchStaticFilter(pmList, getCheck(context), orderByCategories, orderByFavorites);
        }
        // The credit client entry is listed here, while the client account entry is not.
        launchStaticFilter(pmList, getCreditClient(context), orderByCategories, orderByFavorites);
        launchStaticFilter(pmList, getTransfer(context), orderByCategories, orderByFavorites);

        if (Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(pmList, getTicketRestaurant(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getChequeDejeuner(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getChequeVacances(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getChequeTable(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getPassRestaurant(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getChequeInterflora(context), orderByCategories, orderByFavorites);
        } else if (Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(pmList, getCarteDejeunerCaledonien(context), orderByCategories, orderByFavorites);
        }
        return pmList;
    }

    /**
     * Lists every built-in entry that passes the country and option gates, archived or not,
     * because almost every call uses the both-false mode that adds unconditionally.
     */
    public static ArrayList<PaymentMean> getStaticDisplay(Context context) {
        ArrayList<PaymentMean> pmList = new ArrayList<>();
        if (MerchantAccount.Companion.getInstance().hasPmsOption()) {
            launchStaticFilter(pmList, getPmsTransfer(context), false, false);
        }
        // SUM_UP_GESTION defaults to false, so this entry stays absent until that preference is
        // stored as true.
        if (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false)) {
            launchStaticFilter(pmList, getSumUp(context), false, false);
        }
        launchStaticFilter(pmList, getCash(context), false, false);
        launchStaticFilter(pmList, getCreditCard(context), false, false);

        if (!Country.Companion.isSuisse()) {
            launchStaticFilter(pmList, getCheck(context), false, false);
        }
        // This is the one call here passed with enabled=true, so the payment link shows only when
        // it is not archived.
        if (MerchantAccount.Companion.getInstance().hasPaymentLinkOption()) {
            launchStaticFilter(pmList, getPaymentLink(context), true, false);
        }
        launchStaticFilter(pmList, getClientAccount(context), false, false);
        launchStaticFilter(pmList, getCreditClient(context), false, false);
        launchStaticFilter(pmList, getAsset(context), false, false);

        if (Country.Companion.isSuisse() || Debug.debug) {
            launchStaticFilter(pmList, getTwint(context), false, false);
        }

        launchStaticFilter(pmList, getAmericanExpress(context), false, false);
        launchStaticFilter(pmList, getDinersClub(context), false, false);
        launchStaticFilter(pmList, getTransfer(context), false, false);

        if (Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(pmList, getTicketRestaurant(context), false, false);
            launchStaticFilter(pmList, getChequeDejeuner(context), false, false);
            launchStaticFilter(pmList, getChequeVacances(context), false, false);
            launchStaticFilter(pmList, getChequeTable(context), false, false);
            launchStaticFilter(pmList, getPassRestaurant(context), false, false);
            launchStaticFilter(pmList, getChequeInterflora(context), false, false);
            launchStaticFilter(pmList, getCarteRestaurant(context), false, false);
        } else if (Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(pmList, getCarteDejeunerCaledonien(context), false, false);
        }
        // The gift cheque goes last, after the regional vouchers.
        launchStaticFilter(pmList, getChequeCadeau(context), false, false);
        return pmList;
    }

    /**
     * General list builder. orderByCategories and orderByFavorites become the enabled and favorite
     * modes of launchStaticFilter, orderByArchived adds the client account and credit client, and
     * includePms allows the PMS entry. Example: getStatic(ctx, false, true, true, false) keeps
     * only enabled favorites and leaves out the PMS entry, client account, credit client and
     * asset.
     */
    public static ArrayList<PaymentMean> getStatic(Context context, boolean orderByArchived, boolean orderByCategories, boolean orderByFavorites, boolean includePms) {
        ArrayList<PaymentMean> pmList = new ArrayList<>();
        // Both includePms and the merchant PMS option are required. The entry then goes first,
        // ahead of SumUp and cash.
        if (includePms && MerchantAccount.Companion.getInstance().hasPmsOption()) {
            launchStaticFilter(pmList, getPmsTransfer(context), orderByCategories, orderByFavorites);
        }
        if (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false)) {
            launchStaticFilter(pmList, getSumUp(context), orderByCategories, orderByFavorites);
        }
        launchStaticFilter(pmList, getCash(context), orderByCategories, orderByFavorites);
        launchStaticFilter(pmList, getCreditCard(context), orderByCategories, orderByFavorites);

        if (!Country.Companion.isSuisse()) {
            launchStaticFilter(pmList, getCheck(context), orderByCategories, orderByFavorites);
        }
        // Both entries default to disabled, so in enabled mode they still pass only after their
        // enable keys are stored as true.
        if (orderByArchived) {
            launchStaticFilter(pmList, getClientAccount(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getCreditClient(context), orderByCategories, orderByFavorites);
        }
        // Asset is skipped whenever favorites are requested. In an enabled, non-favorite list it
        // can still come in while archived, through the special asset case.
        if (!orderByFavorites) {
            launchStaticFilter(pmList, getAsset(context), orderByCategories, orderByFavorites);
        }

        if (Country.Companion.isSuisse() || Debug.debug) {
            launchStaticFilter(pmList, getTwint(context), orderByCategories, orderByFavorites);
        }

        launchStaticFilter(pmList, getAmericanExpress(context), orderByCategories, orderByFavorites);
        launchStaticFilter(pmList, getDinersClub(context), orderByCategories, orderByFavorites);
        launchStaticFilter(pmList, getTransfer(context), orderByCategories, orderByFavorites);

        if (Country.Companion.isFranceAndDomTom()) {
            launchStaticFilter(pmList, getTicketRestaurant(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getChequeDejeuner(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getChequeVacances(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getChequeTable(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getPassRestaurant(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getChequeInterflora(context), orderByCategories, orderByFavorites);
            launchStaticFilter(pmList, getCarteRestaurant(context), orderByCategories, orderByFavorites);
        } else if (Country.Companion.isNouvelleCaledonie()) {
            launchStaticFilter(pmList, getCarteDejeunerCaledonien(context), orderByCategories, orderByFavorites);
        }
        // The gift cheque has favorite forced to false, so it is dropped whenever
        // orderByCategories and orderByFavorites are both true.
        launchStaticFilter(pmList, getChequeCadeau(context), orderByCategories, orderByFavorites);

        return pmList;
    }

    /**
     * Maps an id to a newly built payment mean by testing the constants one after another. Ids
     * without a branch, such as CONSTANT_CASH_RECYCLER, CONSTANT_HOTEL, CONSTANT_PAYMENT_LINK,
     * CONSTANT_OVER_PAYMENT or any database id, fall through to a bare PaymentMean. That object
     * holds only the id and an empty second argument, with no name, icon or preferences.
     */
    public static PaymentMean getStaticPaymentMean(Context context, long id) {
        if (id == CONSTANT_CASH) {
            return getCash(context);
        } else if (id == CONSTANT_CREDIT_CARD) {
            return getCreditCard(context);
        } else if (id == CONSTANT_TERMINAL_ORDER) {
            return getOrderTerminal(context);
        } else if (id == CONSTANT_CHECK) {
            return getCheck(context);
        } else if (id == CONSTANT_TICKET_RESTAURANT) {
            return getTicketRestaurant(context);
        } else if (id == CONSTANT_CHEQUE_CADEAU) {
            return getChequeCadeau(context);
        } else if (id == CONSTANT_CARTE_RESTAURANT) {
            return getCarteRestaurant(context);
        } else if (id == CONSTANT_CHEQUE_DEJEUNER) {
            return getChequeDejeuner(context);
        } else if (id == CONSTANT_CHEQUE_TABLE) {
            return getChequeTable(context);
        } else if (id == CONSTANT_CHEQUE_VACANCES) {
            return getChequeVacances(context);
        } else if (id == CONSTANT_CHEQUE_INTERFLORA) {
            return getChequeInterflora(context);
        } else if (id == CONSTANT_PASS_RESTAURANT) {
            return getPassRestaurant(context);
        } else if (id == CONSTANT_MONEY) {
            return getMoney(context);
        } else if (id == CONSTANT_ASSET) {
            return getAsset(context);
        } else if (id == CONSTANT_ONLINE) {
            return getOnline(context);
        } else if (id == CONSTANT_STRIPE) {
            return getStripe(context);
        } else if (id == CONSTANT_PAYPAL) {
            return getPaypal(context);
        } else if (id == CONSTANT_DEPOSIT) {
            return getDeposit(context);
        } else if (id == CONSTANT_CREDIT_CLIENT) {
            return getCreditClient(context);
        } else if (id == CONSTANT_TWINT) {
            return getTwint(context);
        } else if (id == CONSTANT_CLIENT_ACCOUNT) {
            return getClientAccount(context);
        } else if (id == CONSTANT_TRANSFER) {
            return getTransfer(context);
        } else if (id == CONSTANT_DINERS_CLUB) {
            return getDinersClub(context);
        } else if (id == CONSTANT_AMERICAN_EXPRESS) {
            return getAmericanExpress(context);
        } else if (id == CONSTANT_SUMUP) {
            return getSumUp(context);
        } else if (id == CONSTANT_CARTE_DEJEUNER_CALEDONIEN) {
            return getCarteDejeunerCaledonien(context);
        } else if (id == CONSTANT_CASHBACK) {
            return getCashback(context);
        }
        // This fallback never returns null, so callers get an object even for an unknown id, but
        // without any of the fields the factories set.
        return new PaymentMean(id, "");
    }

    /**
     * Stores true under the key prefix + "_" + id for each id in array. For example, prefix
     * enable_payment and id -18 write enable_payment_-18, the key getCreditCard reads. Only true
     * is ever written, so ids missing from the array keep any earlier value rather than being
     * reset. An element that cannot be read as a long makes getLong throw JSONException, after the
     * earlier ids were already stored.
     */
    public static void setPreferencesPM(Context context, String prefix, JSONArray array) throws JSONException {
        Debug.d("setPreferencesPM", "setPreferencesPM " + prefix + " / " + array.toString());
        for (int i = 0; i < array.length(); i++) {
            long id = array.getLong(i);
            LocalPreferenceManager.getInstance(context).putBoolean(prefix + "_" + id, true);
        }
    }
}
