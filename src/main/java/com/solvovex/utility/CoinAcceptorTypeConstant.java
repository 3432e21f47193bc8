package com.solvovex.utility;

import com.solvovex.utility.cash.Currency;
import com.solvovex.utility.cash.Stacker;

/**
 * The families of cash machines, each driven by its own controller.
 */
public enum CoinAcceptorTypeConstant {

    GLORY, RENVOVEX, CashKeeper, CASHSPEED;

    private Currency defaultCurrency;

    /**
     * The family of a model; null for no model.
     */
    public static CoinAcceptorTypeConstant fromModel(CoinAcceptorModel model) {
        if (model == null) {
            return null;
        }
        switch (model) {
            case GLORY_CI5:
            case GLORY_CI10:
                return GLORY;
            case RENVOVEX_1F:
                return RENVOVEX;
            case CashKeeper_CK900:
                return CashKeeper;
            default:
                return CASHSPEED;
        }
    }

    public Currency getDefaultCurrency() {
        return defaultCurrency;
    }

    /**
     * Also sets it on the denominations of the stackers already built for the family's models.
     */
    public void setDefaultCurrency(Currency currency) {
        this.defaultCurrency = currency;
        for (CoinAcceptorModel model : CoinAcceptorModel.values()) {
            if (fromModel(model) == this) {
                for (Stacker stacker : model.getStackers()) {
                    stacker.getDenomination().setCurrency(currency);
                }
            }
        }
    }
}
