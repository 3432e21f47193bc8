/*
 * Builds an editable form for a note ticket's attributes, lets the user attach a photo and saves
 * the values back. The constructor merges the attributes defined for the note's sale method into
 * the note, inflates one text field per attribute, records whether required data is missing and
 * picks which field gets focus. On the positive button, save copies each field into its attribute.
 * The table attribute is parsed into integers and, while the note is below CLOSED, checked with
 * GetTableTask, whose not-found callback logs any table change and runs save again without the
 * check. Once required fields pass, InsertNoteInformationTask stores the note, prints a
 * change-table message if one was built, dismisses the dialog and calls the subclass's onFinish.
 */
package com.evvador.dialogs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.asynctask.multipos.GetTableTask;
import com.evvador.asynctask.multipos.InsertNoteInformationTask;
import com.evvador.datas.GlideImageOrderable;
import com.evvador.datas.InfoNote;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.manager.RequestCodeManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.SaveImageUtility;
import com.google.android.material.textfield.TextInputLayout;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply onFinish, which runs only after the note information has been stored
 * successfully.
 */
public abstract class InfoNoteDialog  extends MyDialog {
    public static final String TAG = "InfoNoteDialog";


    /**
     * Activity used to request permissions, start the camera for a result and provide the progress
     * dialog shown by the tasks.
     */
    protected MyAppCompatActivity ctx;

    private final EditText noteComment;
    /**
     * Table numbers joined with commas, captured before any edit; onNotFound compares against this
     * to detect a table change, and it stays null when the note had no locations.
     */
    private String oldLocations = null;
    /**
     * Id of the attribute that holds the table numbers; the row with this id is displayed, parsed
     * and checked differently from the others.
     */
    private final long tableID;
    /**
     * Computed once in the constructor and not updated by later edits in the form.
     */
    private boolean hasRequired;

    private final List<InfoNoteRow> infoNoteRows;
    private final NoteTicket myNote;
    /**
     * Stays null unless onNotFound sees different locations; when set, it is printed to the
     * preparation printers after the note is stored.
     */
    private String changeTable ;

    public InfoNoteDialog(MyAppCompatActivity context, NoteTicket myNote) {
        super(context, View.inflate(context, R.layout.info_note_layout, null));
        Debug.d(TAG, "InfoNoteDialog is called");

        // The snapshot is taken here, before the rows are built, so later edits cannot affect the
        // comparison.
        if (myNote.getLocations() != null) {
            oldLocations = myNote.getLocations().getImplode(true,false, ",");
        }

        tableID = MerchantAccount.Companion.getInstance().getID_TableAttribute();
        LinearLayout infoNoteLayout = getView().findViewById(R.id.infoNoteLayout);

        this.myNote = myNote;
        this.ctx = context;

        // Attribute definitions that apply to the note's sale method; each one ends up on the note
        // and gets a row.
        List<InfoNote> infoNotes = MyApplication.getInstance().getDatabase().infoNoteHelper.getInBySm(myNote.getSaleMethod().getId());

        this.infoNoteRows = new ArrayList<>();
        this.noteComment = getView().findViewById(R.id.comment);

        ImageView imageView = (ImageView) findViewById(R.id.picture);
        // The stored picture for this note id; the image view is only made visible when one
        // exists.
        Bitmap bitmap = MyApplication.getInstance().getDatabase().notePictureHelper.get(myNote.idNote);
        if(bitmap !=null) {
            imageView.setVisibility(View.VISIBLE);
            GlideImageOrderable.Companion.execute(ctx, imageView, bitmap);
        }
        this.hasRequired = false;
        // Definitions the note lacks (matched by id) are appended to its attributes. hasRequired
        // becomes true for a new required definition, or for an existing required one whose first
        // value is empty.
        for (InfoNote infoNote1: infoNotes) {
            InfoNote infoNote = myNote.hasAttribute(infoNote1.getId());
            if (infoNote == null) {
                //new
                myNote.getAttributes().add(infoNote1);
                if (infoNote1.isRequired()) {
                    hasRequired = true;
                }
            } else {
                //check null
                if (infoNote.isRequired() && infoNote.getFirstValue().isEmpty()) {
                    hasRequired = true;
                }
            }
        }

        // hasRequiredFocused tracks the first empty required field; hasFocused tracks the first
        // empty field of any kind while no required field has been focused yet.
        boolean hasRequiredFocused = false;
        boolean hasFocused = false;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(InfoNote infoNote: myNote.getAttributes()) {
            InfoNoteRow infoNoteRow = new InfoNoteRow();

            infoNoteRow.infoNote = infoNote;
            infoNoteRow.textInputLayout = (TextInputLayout) layoutInflater.inflate(R.layout.partial_attribute_view, infoNoteLayout, false);
            infoNoteRow.editText = infoNoteRow.textInputLayout.getEditText();
            infoNoteRow.editText.setSelectAllOnFocus(true);
            infoNoteRow.textInputLayout.setHint(infoNoteRow.infoNote.getName());

            // If reading or trimming the first value throws, the error is logged and the field is
            // left empty.
            try {
                infoNoteRow.editText.setText(infoNote.getFirstValue().trim());
            } catch (Exception ex) {
                Debug.e(TAG, "Exception", ex);
            }

            if (infoNoteRow.infoNote.isNumeric()) {
                infoNoteRow.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // The table row shows every value joined by commas, so values 3 and 12 appear as
            // "3,12", and its input type replaces the numeric one set just above.
            if (tableID == infoNote.getId()) {
                infoNoteRow.editText.setText(infoNote.getImplode(true,false, ","));
                infoNoteRow.editText.setInputType(InputType.TYPE_CLASS_PHONE);
            }

            // Only the first empty required field gets focus and the " (*)" hint; later empty
            // required fields keep their plain name.
            if (infoNoteRow.infoNote.isRequired() && !hasRequiredFocused && infoNoteRow.editText.getText().toString().isEmpty()) {
                Debug.d(TAG, "isRequired : " +infoNoteRow.infoNote.getName());

                infoNoteRow.editText.requestFocus();
                infoNoteRow.textInputLayout.setHint(infoNoteRow.infoNote.getName() + " (*)");
                hasRequiredFocused = true;
            }
            infoNoteLayout.addView(infoNoteRow.textInputLayout);

            // An empty optional field placed before the first empty required one requests focus
            // here, but the required field requests focus again when its row is reached.
            if (!hasFocused && !hasRequiredFocused && infoNoteRow.editText.getText().toString().isEmpty()) {
                Debug.d(TAG, "requestFocus : " + infoNoteRow.infoNote.getName());

                infoNoteRow.editText.requestFocus();
                hasFocused = true;
            }
            infoNoteRows.add(infoNoteRow);
        }

        noteComment.setText(myNote.getComment());



        // Negative closes without saving; positive runs save with the table check enabled.
        this.setNegativeListener(view -> InfoNoteDialog.this.dismiss());

        this.setPositiveListener(view -> save(true));

        this.setNeutralVisibility(View.VISIBLE);
        this.setNeutralButton(R.string.photo, null);
        // The photo button only opens the camera when the licence allows note pictures; otherwise
        // a restriction dialog is shown instead.
        this.setNeutralListener(v -> {
                    if (LicenceManager.hasNotePictureMangement(context)) {
                        dispatchTakePictureIntent();
                    } else {
                        LicenceRestrictedDialog licenceRestrictedDialog = new LicenceRestrictedDialog(context, R.string.restriction);
                        licenceRestrictedDialog.show();
                    }
                }
        );
    }



    public boolean hasRequired() {
        return this.hasRequired;
    }


    /**
     * When the camera permission is missing, this call only requests it together with external
     * storage write under MY_PERMISSIONS_REQUEST_CAMERA and starts no capture.
     */
    private void dispatchTakePictureIntent() {

        if (ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted; request the permission
            ActivityCompat.requestPermissions(ctx,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    RequestCodeManager.MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            // Permission has already been granted
            takePictureIntent();
        }
    }


    /**
     * Nothing happens when no activity can handle ACTION_IMAGE_CAPTURE. The target file is created
     * first and then read back from SaveImageUtility.
     */
    private void takePictureIntent() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(ctx.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                SaveImageUtility.getInstance().createImageFile(ctx);

                photoFile = SaveImageUtility.getInstance().getImageFile();

                if (photoFile != null) {
                    // The camera writes the full image through this content URI; getUriForFile
                    // throws IllegalArgumentException if the authority does not match a
                    // FileProvider declared by the app.
                    Uri photoURI = FileProvider.getUriForFile(ctx,
                            "com.abill",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                    // The activity receives the result under TAKE_PHOTO, not this dialog.
                    ctx.startActivityForResult(takePictureIntent, RequestCodeManager.TAKE_PHOTO);
                }
            } catch(IOException ex) {
                // Error occurred while creating the File
                Debug.e(TAG, "IOException " + ex.getMessage());
            }
        }
    }

    /**
     * Rebuilds each attribute's values from its field. With checkTable true and the note below
     * CLOSED, reaching the table row starts an asynchronous check and returns at once. The rows
     * after it are processed when onNotFound calls save(false), which walks all rows again.
     */
    private void save(boolean checkTable) {
        for (final InfoNoteRow infoNoteRow : infoNoteRows) {

            infoNoteRow.editText.setError(null);
            String result = "";
            if (infoNoteRow.editText.getText() != null) {
                result = infoNoteRow.editText.getText().toString().trim();
            }
            infoNoteRow.infoNote.getValues().clear();

            if (infoNoteRow.infoNote.getId() == tableID) {
                // Table text is split on commas, hyphens and dots, and each piece is kept only if
                // it parses as an int. For example, "4,7-9" gives 4, 7 and 9, and "4,a" gives 4
                // and logs an error for "a". Empty text gives one empty piece, which fails to
                // parse and leaves no values.
                String[] splitString = result.split("[,\\-.]");
                int i = splitString.length;
                if (i > 0) {
                    for (String aSplitString : splitString) {
                        try {
                            infoNoteRow.infoNote.addValue(String.valueOf(Integer.parseInt(aSplitString)));
                        } catch(NumberFormatException nfe) {
                            Debug.e(TAG, "NumberFormatException : " + nfe.getMessage());
                        }
                    }
                }
            } else {
                infoNoteRow.infoNote.addValue(result);
            }

            if (myNote.level < NoteTicket.CLOSED && checkTable) {
                    if (infoNoteRow.infoNote.getId() == tableID) {
                        Debug.d(TAG, "checkTable && (infoNoteRow.infoNote.getId() == tableID)");

                        try {
                            new GetTableTask(ctx.getProgressDialog()) {
                                @Override
                                public void onSuccess(NoteTicket noteTicket) {
                                    Debug.d(TAG, "GetTableTask onSuccess noteTicket / " + noteTicket.toString());
                                    infoNoteRow.infoNote.getValues().clear();
                                    infoNoteRow.editText.setError(ctx.getString(R.string.error_used_table));
                                    infoNoteRow.editText.requestFocus();
                                }

                                @Override
                                public void onError() {
                                    Debug.d(TAG, "GetTableTask onError");
                                }

                                @Override
                                public void onNotFound()
                                {
                                    Debug.d(TAG, "onNotFound()");
                                    if (myNote.getLocations() != null && oldLocations != null && !oldLocations.isEmpty() ) {
                                        Debug.d(TAG, "getLocations = " + myNote.getLocations().getImplode(true, false, ","));
                                        Debug.d(TAG, "oldLocations = " + oldLocations);
                                        if (!myNote.getLocations().getImplode(true, false, ",").equals(oldLocations)) {
                                            HashMap<String, String> dataLog = new HashMap<>();
                                            dataLog.put("data_1", myNote.getIdentification());
                                            dataLog.put("data_2", infoNoteRow.infoNote.getFirstValue());
                                            MyApplication.getInstance().getTracing().addFiscalLawOperation(ctx, NF525_Events.AUDIT_CHANGE_TABLE,
                                                    TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_CHANGE_TABLE, dataLog).toString());
                                            changeTable = String.format(ctx.getString(R.string.change_table), oldLocations, myNote.getLocations().getImplode(true, false, ","));
                                        }
                                    }
                                    // Re-entering save with the check off processes every row
                                    // again and goes on to validation and storing.
                                    save(false);
                                }
                            }.launch(ctx, myNote.idNote, myNote.getSaleMethod().getId(), infoNoteRow.infoNote.getIntValues());
                            // Stops this pass so the note is not stored before the table check
                            // answers.
                            return;
                        } catch(NumberFormatException ex) {
                            Debug.e(TAG, "NumberFormatException", ex);
                        }
                    }
                }
        }


        myNote.setComment(noteComment.getText().toString());

        // When a required field is empty, no request is sent and that field shows an error. On an
        // insert error nothing happens, so the dialog stays open.
        if (hasValidInformations()) {
            new InsertNoteInformationTask(ctx.getProgressDialog()) {
                @Override
                public void onSuccess(NoteTicket noteTicket) {
                    if (changeTable != null)
                        printChangeTable(ctx,myNote,changeTable);
                    InfoNoteDialog.this.dismiss();
                    InfoNoteDialog.this.onFinish();
                }

                @Override
                public void onError() {
                }
            }.launch(ctx,myNote);
        }
    }



    /**
     * Rows are checked in order and only the first required row with a blank first value gets the
     * error and focus, so the user sees one error at a time.
     */
    private boolean hasValidInformations() {
        for(int i = 0; i<infoNoteRows.size(); i++) {
            if (infoNoteRows.get(i).infoNote.getFirstValue().trim().isEmpty() && infoNoteRows.get(i).infoNote.isRequired()) {
                infoNoteRows.get(i).editText.setError(ctx.getString(R.string.error_field_required));
                infoNoteRows.get(i).editText.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the print service on the application context. In its callback, it sends the message
     * for the note to every Prepare-type printer, passing an empty list when the service reports
     * no printers.
     */
    public static void printChangeTable(Context context,NoteTicket noteTicket,String message) {
        PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), printService -> {
            ArrayList<DevicePrinter> printers = new ArrayList<>();
            if (printService.getPrinters() != null)
                for (final DevicePrinter printer: printService.getPrinters()) {
                    if (printer.device.isType(DeviceType.Prepare))
                        printers.add(printer);
                }
            printService.kitchen_message(noteTicket, message, printers);
        });
    }

    /**
     * Links one text field and its layout to the attribute it edits; save reads editText and
     * writes into infoNote.
     */
    private static class InfoNoteRow {
        private TextInputLayout textInputLayout;
        private EditText editText;
        private InfoNote infoNote;
    }

    /**
     * Called after a successful insert, once the dialog has been dismissed.
     */
    public abstract void onFinish();
}
