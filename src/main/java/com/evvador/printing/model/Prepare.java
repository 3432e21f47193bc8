/*
 * Gathers what one preparation printer should print for a single source: either a NoteTicket or an
 * Order, depending on which constructor is used, with the other left null. Preparation and
 * cancellation lines are added through addPreparation and addCancellation. Both skip a line equal
 * to one already held when the autoCumulPrepare preference is on, which is the default when it is
 * unset. The object also carries a message, the reclam-light flag, the rubric and product filters,
 * and the order details to mark as sent.
 */
package com.evvador.printing.model;

import android.content.Context;

import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.OrderDetail;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Prepare {
    @Expose
    private final NoteTicket ticket;
    @Expose
    private final Order order;
    @Expose
    private String message;
    @Expose
    private final String printerName;
    @Expose
    private final boolean isReclamLight;
    /**
     * Despite the get prefix, these are fields; their getters return the live lists.
     */
    @Expose
    private final List<NoteDetailPrepare> getPreparations, getCancellations;
    @Expose
    private ArrayList<OrderDetail> toFlagSended;
    /**
     * Left null by the ticket constructor; the getters substitute empty lists.
     */
    @Expose
    private ArrayList<Long> rubrics, products;

    /**
     * Not exposed to Gson; used only to read the deduplication preference.
     */
    private final Context ctx;

    public Prepare(Context ctx, NoteTicket ticket, String printerName, boolean isReclamLight) {
        this.ctx = ctx;
        this.ticket = ticket;

        this.order = null;
        this.message = "";
        this.printerName = printerName;
        this.isReclamLight = isReclamLight;
        this.getPreparations = new ArrayList<>();
        this.getCancellations = new ArrayList<>();
        this.toFlagSended = new ArrayList<>();
    }

    public Prepare(Context ctx, Order order, String printerName, boolean isReclamLight, ArrayList<Long> rubrics, ArrayList<Long> products) {
        this.ctx = ctx;
        this.order = order;
        this.ticket = null;
        this.message = "";
        this.rubrics = rubrics;
        this.products = products;
        this.printerName = printerName;
        this.isReclamLight = isReclamLight;
        this.getPreparations = new ArrayList<>();
        this.getCancellations = new ArrayList<>();
        this.toFlagSended = new ArrayList<>();
    }

    /**
     * A null field yields a new empty list that is not stored, so items added to it are lost.
     */
    public ArrayList<Long> getRubrics() {
        if (rubrics == null)
            return new ArrayList<>();

        return rubrics;
    }

    public ArrayList<Long> getProducts() {
        if (this.products == null)
            return new ArrayList<>();

        return this.products;
    }


    public void setProducts(ArrayList<Long> products) {
        this.products = products;
    }

    public void setRubrics(ArrayList<Long> rubrics) {
        this.rubrics = rubrics;
    }

    public boolean isReclamLight() {
        return isReclamLight;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<OrderDetail> getSended() {
        return toFlagSended;
    }

    public void setSended(ArrayList<OrderDetail> toFlagSended) {
        this.toFlagSended = toFlagSended;
    }

    public String getPrinterName() {
        return printerName;
    }

    public NoteTicket getTicket() {
        return ticket;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * True as soon as a reclam-type preparation not yet marked as sent is found; cancellations are
     * not checked.
     */
    public boolean hasPreparationsToReclam() {
        for (NoteDetailPrepare notePrepare : this.getPreparations) {
            if (notePrepare.getPrintType() == NoteDetailPrepare.TYPE_RECLAM && !notePrepare.isAlreadySended()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deduplication relies on NoteDetailPrepare.equals and scans the whole list on each add. With
     * the preference off, duplicates are kept.
     */
    public void addPreparation(NoteDetailPrepare noteDetailPrepare) {
        if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.autoCumulPrepare, true)) {
            for (NoteDetailPrepare notePrepare: this.getPreparations) {
                if (notePrepare.equals(noteDetailPrepare)) {
                    return;
                }
            }
        }

        this.getPreparations.add(noteDetailPrepare);
    }

    /**
     * Same duplicate rule as addPreparation, applied to the cancellation list.
     */
    public void addCancellation(NoteDetailPrepare noteDetailPrepare) {
        if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.autoCumulPrepare, true)) {
            for (NoteDetailPrepare notePrepare: this.getCancellations) {
                if (notePrepare.equals(noteDetailPrepare)) {
                    return;
                }
            }
        }

        this.getCancellations.add(noteDetailPrepare);
    }

    public List<NoteDetailPrepare> getPreparations() {
        return getPreparations;
    }

    public List<NoteDetailPrepare> getCancellations() {
        return getCancellations;
    }
}
