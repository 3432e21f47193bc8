package com.evvador.datas.taxes;

import com.evvador.datas.point_of_sale.PointOfSaleCountry;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

/**
 * Splits the amount of a line over the rates of its VAT code. The amount is all taxes included,
 * or before taxes when the country of the point of sale prices before taxes. The part of each
 * rate follows its repartition percent (the HT of the line is shared, each share taking its own
 * rate); the additional tax is due on the whole HT and its bucket holds the tax alone. The
 * buckets add up, to the cent, to the line: TTC_1 + TTC_2 + TTC_Additional = priceTTC and
 * HT_1 + HT_2 = priceHT. The discount (a percent of priceWithoutDiscount) is split the same way,
 * as amounts all taxes included.
 */
public class TaxCalculator {
    public final TaxGrouping taxGrouping;
    private final float priceWithoutDiscount;
    private final float discount;
    private final float amount;

    public float priceHT, priceTTC;
    public float priceHT_1, priceTTC_1, priceTax_1, priceDiscount_1;
    public float priceHT_2, priceTTC_2, priceTax_2, priceDiscount_2;
    public float priceHT_Additional, priceTTC_Additional, priceTax_Additional, priceDiscount_Additional;

    public TaxCalculator(TaxGrouping taxGrouping, float priceWithoutDiscount, float discount, float amount) {
        this.taxGrouping = taxGrouping != null ? taxGrouping : new TaxGrouping(0);
        this.priceWithoutDiscount = priceWithoutDiscount;
        this.discount = discount;
        this.amount = amount;
    }

    private static float rate(Tax tax) {
        return tax == null ? 0f : tax.getPercent() / 100f;
    }

    public TaxCalculator execute() {
        float rate1 = rate(taxGrouping.getTva1());
        float rate2 = rate(taxGrouping.getTva2());
        float rateAdditional = rate(taxGrouping.getAdditionalTax());
        float share2 = taxGrouping.getTva2() == null ? 0f : taxGrouping.getPercentTva2() / 100f;
        float share1 = taxGrouping.getPercentTva1() + taxGrouping.getPercentTva2() == 0 ? 1f : 1f - share2;
        float discountAmount = Tools.round(priceWithoutDiscount * discount / 100f, 2);

        if (MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type() == PointOfSaleCountry.PRICE_TYPE_HT) {
            priceHT = Tools.round(amount, 2);
            priceHT_2 = Tools.round(priceHT * share2, 2);
            priceHT_1 = Tools.round(priceHT - priceHT_2, 2);
            priceTax_1 = Tools.round(priceHT_1 * rate1, 2);
            priceTax_2 = Tools.round(priceHT_2 * rate2, 2);
            priceTax_Additional = Tools.round(priceHT * rateAdditional, 2);
            priceTTC_1 = Tools.round(priceHT_1 + priceTax_1, 2);
            priceTTC_2 = Tools.round(priceHT_2 + priceTax_2, 2);
            priceTTC_Additional = priceTax_Additional;
            priceTTC = Tools.round(priceTTC_1 + priceTTC_2 + priceTTC_Additional, 2);
            priceDiscount_2 = Tools.round(discountAmount * share2 * (1 + rate2), 2);
            priceDiscount_1 = Tools.round(discountAmount * share1 * (1 + rate1), 2);
            priceDiscount_Additional = Tools.round(discountAmount * rateAdditional, 2);
        } else {
            priceTTC = Tools.round(amount, 2);
            float ht = priceTTC / (1 + share1 * rate1 + share2 * rate2 + rateAdditional);
            priceTTC_Additional = Tools.round(ht * rateAdditional, 2);
            priceTTC_2 = Tools.round(ht * share2 * (1 + rate2), 2);
            priceTTC_1 = Tools.round(priceTTC - priceTTC_2 - priceTTC_Additional, 2);
            priceHT_1 = Tools.round(priceTTC_1 / (1 + rate1), 2);
            priceHT_2 = Tools.round(priceTTC_2 / (1 + rate2), 2);
            priceTax_1 = Tools.round(priceTTC_1 - priceHT_1, 2);
            priceTax_2 = Tools.round(priceTTC_2 - priceHT_2, 2);
            priceTax_Additional = priceTTC_Additional;
            priceHT = Tools.round(priceHT_1 + priceHT_2, 2);
            float discountHT = discountAmount / (1 + share1 * rate1 + share2 * rate2 + rateAdditional);
            priceDiscount_2 = Tools.round(discountHT * share2 * (1 + rate2), 2);
            priceDiscount_Additional = Tools.round(discountHT * rateAdditional, 2);
            priceDiscount_1 = Tools.round(discountAmount - priceDiscount_2 - priceDiscount_Additional, 2);
        }
        priceHT_Additional = 0f;
        return this;
    }

    public float getPriceHT() {
        return priceHT;
    }

    public float getPriceTTC() {
        return priceTTC;
    }
}
