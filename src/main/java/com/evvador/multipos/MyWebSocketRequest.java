/*
 * Builds the JSON messages for print and update requests sent over the multipos WebSocket link.
 * Each method returns a Gson object with an "action" (mostly "print") and a "what" code, taken
 * from PrintingTaskType or from the caller, plus the ids, printer name or serialised objects that
 * request needs. Objects are serialised with excludeFieldsWithoutExposeAnnotation, so only fields
 * marked @Expose are sent. Each method catches any exception, logs it and returns the object
 * filled so far, so a failure gives a partial message instead of an exception.
 */
package com.evvador.multipos;

import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.tasks.PrintingTaskType;
import com.evvador.utility.Debug;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class MyWebSocketRequest {
    private static final String TAG = "MyWebSocketRequest";

    /**
     * The what code comes from the caller rather than a fixed PrintingTaskType. If serialising the
     * cancellations does not give a JSON array, for example when the list is null, the cast throws
     * and the result has neither cancellations nor printers.
     */
    public JsonObject getPreparePrintTask(int what, NoteTicket noteTicket, int quantity, ArrayList<DevicePrinter> printers) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", what);

            // Only one id is sent: the ticket id when it is positive, else the note id. With
            // idTicket 0 and idNote 42 the object holds "id_note": 42 and no id_ticket.
            if (noteTicket.idTicket > 0) {
                jsonObject.addProperty("id_ticket", noteTicket.idTicket);
            } else {
                jsonObject.addProperty("id_note", noteTicket.idNote);
            }
            jsonObject.addProperty("quantity", quantity);

            JsonArray array = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create()
                    .toJsonTree(noteTicket.getCancellation())
                    .getAsJsonArray();
            jsonObject.add("cancellations", array);

            // A null printer list becomes an empty array, so "printers" is always present once
            // this point is reached.
            if (printers != null) {
                JsonArray array2 = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation().create()
                        .toJsonTree(printers)
                        .getAsJsonArray();
                jsonObject.add("printers", array2);
            } else {
                jsonObject.add("printers", new JsonArray());
            }

            Debug.d(TAG, "getPreparePrintTask " + jsonObject.toString());

        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }

    /**
     * Carries the note id, target printer and free text for a KITCHEN_MESSAGE print.
     */
    public JsonObject getKitchenMessageTask(long idNote, String message, String printerName) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", PrintingTaskType.KITCHEN_MESSAGE);
            jsonObject.addProperty("printer", printerName);
            jsonObject.addProperty("id_note", idNote);
            jsonObject.addProperty("message", message);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }

    public JsonObject getCBReceiptTask(String message, String printerName) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", PrintingTaskType.CB_RECEIPT);
            jsonObject.addProperty("printer", printerName);
            jsonObject.addProperty("message", message);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }

    /**
     * Sends only an id with PREPARE_REPRINT, and no printer name.
     */
    public JsonObject getReprintPrepareTask(long id) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", PrintingTaskType.PREPARE_REPRINT);
            jsonObject.addProperty("id", id);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }

    /**
     * Sends only the ticket id and printer name; the ticket contents themselves are not
     * serialised.
     */
    public JsonObject getPrintTicketTask(NoteTicket ticket, String printerName) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", PrintingTaskType.TICKET);
            jsonObject.addProperty("printer", printerName);
            jsonObject.addProperty("id_ticket", ticket.idTicket);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }

    public JsonObject getPrintWaitingNoteTask(NoteTicket noteTicket, String printer) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", PrintingTaskType.WAITING_NOTE);
            jsonObject.addProperty("printer", printer);
            jsonObject.addProperty("id_note", noteTicket.idNote);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }

    /**
     * Same shape as getPrintOrderPrepareTask, with the whole order as an "order" object; only the
     * what code differs, ORDER here against ORDER_KITCHEN there.
     */
    public JsonObject getPrintOrderTask(Order order, String printer) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", PrintingTaskType.ORDER);
            jsonObject.addProperty("printer", printer);

            JsonObject o = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create()
                    .toJsonTree(order)
                    .getAsJsonObject();
            jsonObject.add("order", o);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }

    public JsonObject getPrintOrderPrepareTask(Order order, String printerName) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", PrintingTaskType.ORDER_KITCHEN);
            jsonObject.addProperty("printer", printerName);

            JsonObject o = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create()
                    .toJsonTree(order)
                    .getAsJsonObject();
            jsonObject.add("order", o);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }

    public JsonObject getPrintContremarqueTask(NoteTicket ticket, String printerName) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", PrintingTaskType.CONTREMARQUE);
            jsonObject.addProperty("printer", printerName);
            jsonObject.addProperty("id_ticket", ticket.idTicket);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }

    /**
     * Unlike getPrintTicketTask, this sends the full serialised ticket under "ticket" as well as
     * its id.
     */
    public JsonObject getPrintJustificatifTask(NoteTicket ticket, String printerName) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "print");
            jsonObject.addProperty("what", PrintingTaskType.JUSTIFICATIF);
            jsonObject.addProperty("printer", printerName);
            jsonObject.addProperty("id_ticket", ticket.idTicket);

            JsonObject ticketJson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create()
                    .toJsonTree(ticket)
                    .getAsJsonObject();
            jsonObject.add("ticket", ticketJson);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }

    /**
     * The only "update" action in this set: type is "duplicata", "what" holds the duplicata id and
     * "id" the ticket id.
     */
    public JsonObject getDuplicataTask(int idDuplicata, long idTicket) {
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "update");
            jsonObject.addProperty("type", "duplicata");
            jsonObject.addProperty("what", idDuplicata);
            jsonObject.addProperty("id", idTicket);
        } catch (Exception ex) {
            Debug.e(TAG, "Exception " + ex.getMessage());
        }
        return jsonObject;
    }


}
