/*
 * Frames any content view in a shared dialog layout that cannot be cancelled, with an optional
 * title bar and positive, negative and neutral buttons. Every constructor chains into the
 * six-argument one, which inflates dialog_main_view, sets the labels and window gravity, and
 * appends the caller's view to main_layout. Subclasses set listeners and visibilities, which are
 * only stored until show() attaches the listeners and reapplies the visibilities. On some Sunmi T2
 * models, every dialog except ProgressDialog is shown through Tools.setTimeout. The window-size
 * helpers edit the window attributes for wrap, full-width or full-screen display.
 */
package com.evvador.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.branono.devicerecognizer.POSDevices;

import java.util.Objects;

public class MyDialog extends Dialog {
    public static final String TAG = "MyDialog";
    /**
     * The caller's content view; getView returns it so subclasses can look up their own widgets.
     */
    private final View mainView;

    private final Button positiveButton;
    private final Button negativeButton;
    private final Button neutralButton;

    private final TextView titleTextView;
    private final TextView subtitleTextView;
    private final LinearLayout topLayout;

    private final Context context;

    /**
     * Window gravity. TOP also sets the window's y offset to 5 in setRatio.
     */
    private final int gravityDefault;

    /**
     * Held until show() attaches them; a null listener leaves a button with no click handler.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private View.OnClickListener neutralListener;

    private final LinearLayout layoutWithButtons;

    /**
     * Last visibility requested for each button, reapplied by show(). Positive and negative
     * default to VISIBLE, neutral to GONE.
     */
    private int positiveVisibility;
    private int negativeVisibility;
    private int neutralVisibility;

    public MyDialog(Context ctx, View view) {
        // Defaults to the valid, back and cancel labels at the top of the screen.
        this(ctx, view, R.string.valid, R.string.back, R.string.action_cancel, Gravity.TOP);
    }

    public MyDialog(Context ctx, View view, int positive, int negative, int neutral) {
        this(ctx, view, positive, negative, neutral, Gravity.TOP);
    }

    public MyDialog(Context ctx, View view, int gravity) {
        this(ctx, view, R.string.valid, R.string.back, R.string.action_cancel, gravity);
    }

    public MyDialog(Context ctx, View view, int positive, int negative, int neutral, int gravity) {
        super(ctx, R.style.ThemeOverlayAppMaterialAlertDialog);

        setContentView(R.layout.dialog_main_view);
        // Back and outside taps do not close the dialog; it closes only through dismiss(), for
        // example from a button listener.
        setCancelable(false);

        context = ctx;
        mainView = view;

        this.gravityDefault = gravity;

        final LinearLayout ll = findViewById(R.id.main_layout);

        topLayout = findViewById(R.id.top_layout);
        layoutWithButtons = findViewById(R.id.layoutWithButtons);

        // The title bar stays hidden until setTitle receives non-blank text.
        topLayout.setVisibility(View.GONE);

        positiveButton = findViewById(R.id.positive);
        negativeButton = findViewById(R.id.negative);
        neutralButton = findViewById(R.id.neutral);
        titleTextView = findViewById(R.id.txt_dia);
        subtitleTextView = findViewById(R.id.txt_sub_dia);

        // Only the labels are set here; show() attaches the listeners.
        setNegativeButton(negative, null);
        setPositiveButton(positive, null);
        setNeutralButton(neutral, null);

        positiveVisibility = View.VISIBLE;
        negativeVisibility = View.VISIBLE;
        neutralVisibility = View.GONE;

        ll.addView(mainView);
        setRatio();
        // ADJUST_RESIZE lets the window resize when the soft keyboard opens. A null window stops
        // construction here with a NullPointerException.
        Objects.requireNonNull(getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setButtonsVertical() {
        // Stacks the buttons at full width only when the left_drawer resource is false; otherwise
        // the layout is left as it is.
        if(!getContext().getResources().getBoolean(R.bool.left_drawer)) {
            layoutWithButtons.setOrientation(LinearLayout.VERTICAL);
            positiveButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            negativeButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            neutralButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setNegativeButton(int nTexteId, Object tag) {
        negativeButton.setText(nTexteId);
    }

    public void setPositiveButton(int pTextId, Object tag) {
        positiveButton.setText(pTextId);
    }

    public void setNeutralButton(int nTxtId, Object tag) {
        neutralButton.setText(nTxtId);
    }

    // Si le tag contient une view, on cache le neutralButton
    public void setNeutralButton(String nTxt, Object tag) {
        // Without a View tag, null or empty text leaves the button's label and visibility
        // unchanged.
        if(tag instanceof View) {
            neutralButton.setVisibility(View.GONE);
            neutralVisibility = View.GONE;
        } else {
            if (nTxt!=null && !nTxt.isEmpty()) {
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setText(nTxt);
                neutralVisibility = View.VISIBLE;
            }
        }
    }

    private void setRatio() {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);

        // Only height and gravity are set here; width keeps its current value until one of the
        // size helpers below changes it.
        final WindowManager.LayoutParams params = getWindow().getAttributes();

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        params.gravity = gravityDefault;
        if(gravityDefault==Gravity.TOP) {
            params.y = 5;
        }
    }

    public void setFullWidth() {
        final WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setWrapContent() {
        final WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setFullScreen() {
        final WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    public Button getNeutralButton() { return neutralButton; }

    public void setSubTitle(CharSequence txt) {
        // Null, empty or whitespace-only text is ignored and leaves the subtitle unchanged.
        if(txt != null && !txt.toString().trim().isEmpty()) {
            subtitleTextView.setText(txt);
            subtitleTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setSubTitle(int txtId) {
        setSubTitle(context.getString(txtId));
    }

    @Override
    public void setTitle(CharSequence txt) {
        // Blank text is ignored, so the title bar stays hidden unless a non-blank title has been
        // set.
        if(txt != null && !txt.toString().trim().isEmpty()) {
            titleTextView.setText(txt);
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int txtId) {
        setTitle(context.getString(txtId));
    }

    public View getView() {
        return mainView;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNeutralListener(View.OnClickListener listener) {
        neutralListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    /**
     * Applies the value at once and records it, so show() restores it even if the button's
     * visibility changed since.
     */
    public void setPositiveVisibility(int visibility) {
        if(positiveButton!=null) {
            positiveButton.setVisibility(visibility);
        }
        positiveVisibility = visibility;
    }

    public void setNegativeVisibility(int visibility) {
        if(negativeButton!=null) {
            negativeButton.setVisibility(visibility);
        }
        negativeVisibility = visibility;
    }

    public void setNeutralVisibility(int visibility) {
        if(neutralButton!=null) {
            neutralButton.setVisibility(visibility);
        }
        neutralVisibility = visibility;
    }

    @Override
    public void show() {
        Debug.d(TAG, "show() is called");
        // Listeners take effect only here, so one set after show() does nothing until show() runs
        // again.
        positiveButton.setOnClickListener(positiveListener);
        setPositiveVisibility(positiveVisibility);

        negativeButton.setOnClickListener(negativeListener);
        setNegativeVisibility(negativeVisibility);

        neutralButton.setOnClickListener(neutralListener);
        setNeutralVisibility(neutralVisibility);

        // ProgressDialog and other devices show at once. On Sunmi T2, T2 Lite and T2s Lite, the
        // base show is handed to Tools.setTimeout with 200.
        if(!(this instanceof ProgressDialog) && (POSDevices.INSTANCE.isSunmiT2() || POSDevices.INSTANCE.isSunmiT2Lite() || POSDevices.INSTANCE.isSunmiT2SLite())) {
            Debug.d(TAG, "showWithTimeOut() is called");
            Tools.setTimeout(MyDialog.super::show, 200);
        }
        else {
            super.show();
        }
    }

    public Dialog get() {
        return this;
    }
}
