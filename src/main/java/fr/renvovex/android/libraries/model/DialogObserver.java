/*
 * Dialog listener; AbstractCustomDialog fires onOpen when opened and onDismiss after dismissal.
 */
package fr.renvovex.android.libraries.model;

public interface DialogObserver {

    void onValid();

    void onCancel();

    void onOpen();

    void onDismiss();

}
