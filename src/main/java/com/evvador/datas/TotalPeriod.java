package com.evvador.datas;

import android.content.Context;

import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.tools.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the totals of one reporting period: count, tax-inclusive, tax-exclusive and perpetual
 * totals, plus per-rate tax lines, along with signature and cumulative fields set after
 * construction. fromArray folds a list of periods into a new one by summing totals and merging tax
 * lines that share a rate. getParameters turns a period into a JSON object and flattens the taxes
 * into a single string.
 */
public class TotalPeriod {

    public static final int ID_UNKNOW = -99;
    public static final int TYPE_DAILY = 1;
    public static final int TYPE_MONTHLY = 2;
    public static final int TYPE_YEARLY = 3;

    public static final String DAY = "D-";
    public static final String MONTH = "M-";
    public static final String YEAR = "Y-";

    /**
     * Static and shared by every instance; SimpleDateFormat keeps internal state while formatting,
     * so using either of these from several threads at once needs outside synchronisation.
     */
    public static DateFormat signatureDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private long id;
    private final Calendar calendar;
    private final String period;
    private final int count;
    private final float totalTTC;
    private final float totalHT;
    private final float totalAbsolute;
    /**
     * The constructor replaces this empty list with the caller's list itself, so later changes to
     * that list show up here.
     */
    private ArrayList<NoteTaxe> taxes = new ArrayList<>();
    private String datePeriod;
    private String lastSignature;
    private long idArchive;
    private String firstSignature;
    private final int codeEvent;
    private String signature;
    /**
     * This and cumulTotalPerpetual are doubles set only through setters; getParameters does not
     * include them.
     */
    private double cumulTotal;
    private double cumulTotalPerpetual;

    public TotalPeriod(long id, int codeEvent, Calendar calendar, String period, int count, float totalTTC, float totalHT, float totalAbsolute, ArrayList<NoteTaxe> taxes){
        this.id = id;
        // Starts at -1 until setIdArchive is called; datePeriod likewise stays null until set.
        this.idArchive = -1;
        this.codeEvent = codeEvent;
        this.period = period;
        this.calendar = calendar;
        this.count = count;
        this.totalTTC = totalTTC;
        this.totalHT = totalHT;
        this.totalAbsolute = totalAbsolute;
        this.taxes = taxes;
        this.datePeriod = null;
    }

    public double getCumulTotal() {
        return cumulTotal;
    }

    public void setCumulTotal(double cumulTotal) {
        this.cumulTotal = cumulTotal;
    }

    public double getCumulTotalPerpetual() {
        return cumulTotalPerpetual;
    }

    public void setCumulTotalPerpetual(double cumulTotalPerpetual) {
        this.cumulTotalPerpetual = cumulTotalPerpetual;
    }

    public long getIdArchive() {
        return idArchive;
    }

    public void setIdArchive(long idArchive) {
        this.idArchive = idArchive;
    }

    public String getDatePeriod() {
        return datePeriod;
    }

    public void setDatePeriod(String datePeriod) {
        this.datePeriod = datePeriod;
    }

    public long getId() {
        return id;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public String getLastSignature() {
        return lastSignature;
    }

    public void setLastSignature(String lastSignature) {
        this.lastSignature = lastSignature;
    }

    /**
     * Sums count and the three totals over every period. For example, two periods with counts 3
     * and 5 and TTC 10.5 and 4.5 give count 8 and TTC 15.0. An empty list gives zeros and no tax
     * lines. The result has id ID_UNKNOW and no signatures set.
     */
    public static TotalPeriod fromArray(ArrayList<TotalPeriod> totalPeriodList, Calendar calendar, String period, int codeEvent){
        ArrayList<NoteTaxe> noteTaxes = new ArrayList<>();
        int countArray = 0;
        float totalTTCArray = 0f;
        float totalHTArray = 0f;
        float totalAbsoluteArray = 0f;
        for(TotalPeriod totalPeriod : totalPeriodList){
            countArray += totalPeriod.getCount();
            totalTTCArray += totalPeriod.getTotalTTC();
            totalHTArray += totalPeriod.getTotalHT();
            totalAbsoluteArray += totalPeriod.getTotalAbsolute();

            // Tax lines are merged by rate: for example, a 20% line with HT 100 and another with
            // HT 50 become one 20% line with HT 150, while a 5.5% line stays separate.
            for(NoteTaxe totalPeriodTaxe : totalPeriod.getTaxes()){
                boolean find = false;
                for(NoteTaxe noteTaxe : noteTaxes){
                    // Rates match only on exact equality of their percent values, so two percents
                    // that differ by any amount give separate lines.
                    if(noteTaxe.getTvaRate().getPercent() == totalPeriodTaxe.getTvaRate().getPercent()){
                        noteTaxe.setTotalHT(noteTaxe.getTotalHT() + totalPeriodTaxe.getTotalHT());
                        noteTaxe.setTotalTVA(noteTaxe.getTotalTVA() + totalPeriodTaxe.getTotalTVA());
                        noteTaxe.setTotalTTC(noteTaxe.getTotalTTC() + totalPeriodTaxe.getTotalTTC());
                        noteTaxe.setTotalDiscount(noteTaxe.getTotalDiscount() + totalPeriodTaxe.getTotalDiscount());
                        find = true;
                        break;
                    }
                }
                if(!find){
                    // The first entry for each rate is a copy, so later merges leave the source
                    // period's own tax totals unchanged.
                    try {
                        noteTaxes.add(totalPeriodTaxe.clone());
                    } catch (CloneNotSupportedException e) {
                        // Wraps the checked clone failure in an unchecked exception, so fromArray
                        // declares no checked exception.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        return new TotalPeriod(TotalPeriod.ID_UNKNOW, codeEvent, calendar, period, countArray, totalTTCArray, totalHTArray, totalAbsoluteArray, noteTaxes);
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCodeEvent() {
        return codeEvent;
    }

    /**
     * Unlike the other JSON builders in this package, it lets JSONException reach the caller. The
     * signature key is left out while no signature has been set, because put with null removes the
     * key.
     */
    public JSONObject getParameters(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("local_id", this.id);
        jsonObject.put("period", this.period);

        // Formatted through the shared dateFormat, to the second, in the default locale.
        jsonObject.put("date", this.getDate());

        jsonObject.put("count", this.count);
        jsonObject.put("total", this.totalTTC);
        jsonObject.put("total_ht", this.totalHT);
        jsonObject.put("code_event", codeEvent);
        jsonObject.put("total_perpetual", this.totalAbsolute);
        jsonObject.put("signature", this.signature);

        jsonObject.put("taxes", getTaxesString());

        return jsonObject;
    }

    public String getFirstSignature() {
        return firstSignature;
    }

    public void setFirstSignature(String firstSignature) {
        this.firstSignature = firstSignature;
    }

    public int getCount() {
        return count;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPeriod() {
        return period;
    }

    public String getDate() {
        return dateFormat.format(calendar.getTime());
    }

    public float getTotalTTC() {
        return totalTTC;
    }

    public float getTotalHT() {
        return totalHT;
    }

    public float getTotalAbsolute() {
        return totalAbsolute;
    }

    public ArrayList<NoteTaxe> getTaxes() {
        return taxes;
    }

    /**
     * Joins the entries from getTaxesArrayString with ";", one entry per tax rate.
     */
    public String getTaxesString(){
        return Tools.implode(";", getTaxesArrayString());
    }

    /**
     * Builds one text per tax line as name, percent, then HT, VAT, TTC and discount. Each amount
     * is rounded to two decimals by Tools.round, with commas between fields.
     */
    private ArrayList<String> getTaxesArrayString(){
        ArrayList<String> array = new ArrayList<>();

        for(NoteTaxe noteTaxe : taxes){
            array.add(noteTaxe.getTvaRate().getName() + ","
                        + noteTaxe.getTvaRate().getPercent()+","+
                            Tools.round(noteTaxe.getTotalHT(),2)+","+
                            Tools.round(noteTaxe.getTotalTVA(),2)+","+
                            Tools.round(noteTaxe.getTotalTTC(),2)+","+
                            Tools.round(noteTaxe.getTotalDiscount(),2));
        }

        return array;
    }

}
