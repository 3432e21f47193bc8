/*
 * On-screen numeric keypad that inflates keyboard_numeric into itself and types into its own text
 * field. Digit buttons append their label, clear empties the field and backspace removes the last
 * character. After every key, and only if a listener is set, the error line is hidden and
 * onKeyPressed fires. setErrorText shows an error until the next key press or setInputText, and
 * setmPasswordField switches the field to masked input.
 */
package com.evvador.utility;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.tools.FontManager;

public class NumericKeyboardView extends FrameLayout implements View.OnClickListener{
    public static final String TAG = "NumericKeyboardView";
    private TextView errorField;
    private EditText mPasswordField;

    /**
     * Optional; with no listener set, key presses still edit the text but never clear the error
     * line.
     */
    private MyListener listener;

    public void setListener(MyListener listener){
        this.listener = listener;
    }

    /**
     * Notified whenever a key of the keyboard is pressed.
     */
     public interface MyListener{
        void onKeyPressed();
    }

    public NumericKeyboardView(Context context) {
        super(context);
        init();
    }

    public NumericKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumericKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Passing this as root attaches the layout's children to this view. Every constructor
        // calls init, so the views exist before any setter runs.
        inflate(getContext(), R.layout.keyboard_numeric, this);
        initViews();
    }

    private void initViews(){

        mPasswordField = $(R.id.text_field);
        errorField = $(R.id.error_field);

        $(R.id.t9_key_0).setOnClickListener(this);
        $(R.id.t9_key_1).setOnClickListener(this);
        $(R.id.t9_key_2).setOnClickListener(this);
        $(R.id.t9_key_3).setOnClickListener(this);
        $(R.id.t9_key_4).setOnClickListener(this);
        $(R.id.t9_key_5).setOnClickListener(this);
        $(R.id.t9_key_6).setOnClickListener(this);
        $(R.id.t9_key_7).setOnClickListener(this);
        $(R.id.t9_key_8).setOnClickListener(this);
        $(R.id.t9_key_9).setOnClickListener(this);
        $(R.id.t9_key_clear).setOnClickListener(this);
        $(R.id.t9_key_backspace).setOnClickListener(this);

        // Both special keys get the icon font, so their labels are expected to be icon glyphs.
        TextView remove = ((TextView)$(R.id.t9_key_backspace));
        remove.setTypeface(FontManager.getFontAwesome(getContext()));

        TextView clear = ((TextView)$(R.id.t9_key_clear));
        clear.setTypeface(FontManager.getFontAwesome(getContext()));

    }

    @Override
    public void onClick(View v) {
        Debug.d(TAG, "onClick() is called");
        if(v.getTag() != null) {
            Debug.d(TAG, "getTag = " + v.getTag());
        }
        // Digits are recognised by the tag "number_button", not by id. A digit key without that
        // tag falls into the switch and matches no case.
        if(v.getTag() != null && "number_button".equals(v.getTag())) {
            // START NUMBER
            TextView btn = (TextView) v;
            Debug.d(TAG, "getText = " + btn.getText());
            mPasswordField.append(btn.getText());
            // END NUMBER
        }else {
            Debug.d(TAG, "v.getId() = " + v.getId());
            switch(v.getId()){
                case R.id.t9_key_clear:
                    mPasswordField.setText(null);
                    break;

                case R.id.t9_key_backspace:
                        Editable editable = mPasswordField.getText();
                        int charCount = editable.length();
                        if( charCount > 0 ) {
                            // For "123", charCount is 3 and the range [2, 3) is deleted, leaving
                            // "12". The guard above skips empty text.
                            editable.delete(charCount - 1, charCount);
                        }
                    break;
            }
        }

        if(listener != null){
            // The error is cleared before the listener runs, so the listener can set a fresh error
            // with setErrorText.
            errorField.setVisibility(GONE);
            errorField.setText(null);
            listener.onKeyPressed();
        }
    }

    public EditText getmPasswordField() {
        return mPasswordField;
    }

    public void setErrorText(String text){
        errorField.setVisibility(VISIBLE);
        errorField.setText(text);
    }

    /**
     * The return type is inferred from the assignment target. A view of another class throws
     * ClassCastException there, and a missing id gives null.
     */
    protected <T extends View> T $(int id) {
        return super.findViewById(id);
    }

    public void setmPasswordField() {

        mPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Sets a text-class password input type, so a system keyboard shown for this field is a
        // text one, not a number pad.
        mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setInputText(String input){
        mPasswordField.setText(input);
        // Also clears any error, like a key press does, but without notifying the listener.
        errorField.setVisibility(GONE);
        errorField.setText(null);
    }

    public String getInputText(){
        return mPasswordField.getText().toString();
    }
}
