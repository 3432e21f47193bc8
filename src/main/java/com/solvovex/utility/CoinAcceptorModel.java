package com.solvovex.utility;

import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;

import java.util.ArrayList;
import java.util.List;

/**
 * The cash machines the app drives, each with its recycling stackers and its collection units.
 * A model holds one set of them for the whole app, built on first use: the controller of the
 * machine updates them and every screen reads them.
 */
public enum CoinAcceptorModel {

    GLORY_CI5("CI-5", new float[]{5, 10, 20}, 30, 100),
    GLORY_CI10("CI-10", new float[]{5, 10, 20, 50}, 100, 200),
    CashKeeper_CK900("CK-900", new float[]{5, 10, 20, 50}, 80, 150),
    Cashspeed("Cashspeed", new float[]{5, 10, 20, 50}, 80, 150),
    RENVOVEX_1F("1F", new float[]{5, 10, 20, 50}, 60, 100);

    private static final float[] COINS = {0.01f, 0.02f, 0.05f, 0.10f, 0.20f, 0.50f, 1f, 2f};

    private final String label;
    private final float[] notes;
    private final int notesMax;
    private final int coinsMax;
    private List<Stacker> stackers;
    private StackerCollect[] stackerCollect;

    CoinAcceptorModel(String label, float[] notes, int notesMax, int coinsMax) {
        this.label = label;
        this.notes = notes;
        this.notesMax = notesMax;
        this.coinsMax = coinsMax;
    }

    /**
     * The model of this label (as toString gives it) or of this constant name; null for none.
     */
    public static CoinAcceptorModel fromString(String text) {
        for (CoinAcceptorModel model : values()) {
            if (model.label.equals(text) || model.name().equals(text)) {
                return model;
            }
        }
        return null;
    }

    /**
     * The stackers, coins first then notes, in the default currency of the model's family.
     */
    public synchronized List<Stacker> getStackers() {
        if (stackers == null) {
            stackers = new ArrayList<>();
            CoinAcceptorTypeConstant type = CoinAcceptorTypeConstant.fromModel(this);
            for (float coin : COINS) {
                stackers.add(new Stacker(new Denomination(coin, type.getDefaultCurrency()), coinsMax));
            }
            for (float note : notes) {
                stackers.add(new Stacker(new Denomination(note, type.getDefaultCurrency()), notesMax));
            }
        }
        return stackers;
    }

    /**
     * The coin box, then the note collection unit.
     */
    public synchronized StackerCollect[] getStackerCollect() {
        if (stackerCollect == null) {
            stackerCollect = new StackerCollect[]{new StackerCollect("COFB", false), new StackerCollect("CollectionUnit", true)};
        }
        return stackerCollect;
    }

    /**
     * Whether this value is one of the model's notes.
     */
    public boolean isNote(float value) {
        for (float note : notes) {
            if (Math.round(note * 100) == Math.round(value * 100)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return label;
    }
}
