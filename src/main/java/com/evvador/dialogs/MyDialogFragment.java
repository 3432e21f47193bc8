/*
 * Gives subclasses a titled frame with content and three buttons, set up from the fragment
 * arguments. onCreateDialog removes the platform title bar, onCreateView inflates the frame, finds
 * its parts and applies labels and content, and onStart sizes and places the window. The setters
 * act on views found in onCreateView, so they work only once it has run; before that those fields
 * are null. A title or subtitle appears only when it is given non-blank text.
 */
package com.evvador.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evvador.R;

/**
 * The frame of MyDialog (title bar, content, three buttons) as a DialogFragment. Its arguments
 * give the content layout ("layout"), the button labels ("positive", "negative", "neutral"), the
 * window gravity ("gravity") and "full_width"; without full_width the window takes
 * width_dialog_percent of the screen. Subclasses call super.onCreateView, then set titles,
 * listeners and visibilities on the frame; mainView is the content, and the three buttons are
 * theirs to use.
 */
public class MyDialogFragment extends DialogFragment {

    public static final String TAG = "MyDialogFragment";

    private LinearLayout topLayout;
    private LinearLayout mainLayout;
    private TextView titleTextView;
    private TextView subtitleTextView;
    /**
     * Stays null when no "layout" argument is given and setLayout is never called.
     */
    protected View mainView;
    protected Button positiveButton;
    protected Button negativeButton;
    protected Button neutralButton;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before content is set, which is why it is done
        // here on the new dialog before the fragment adds its view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments count as an empty bundle, so every default below applies.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        View view = inflater.inflate(R.layout.dialog_main_view, container, false);
        topLayout = view.findViewById(R.id.top_layout);
        mainLayout = view.findViewById(R.id.main_layout);
        titleTextView = view.findViewById(R.id.txt_dia);
        subtitleTextView = view.findViewById(R.id.txt_sub_dia);
        positiveButton = view.findViewById(R.id.positive);
        negativeButton = view.findViewById(R.id.negative);
        neutralButton = view.findViewById(R.id.neutral);

        // The title bar shows once a title is set.
        topLayout.setVisibility(View.GONE);
        // getInt returns 0 for an absent key, and 0 is never a valid resource id, so 0 means no
        // content layout.
        if (args.getInt("layout") != 0)
            setLayout(inflater.inflate(args.getInt("layout"), mainLayout, false));
        setPositiveButton(args.getInt("positive", R.string.valid));
        setNegativeButton(args.getInt("negative", R.string.back));
        setNeutralButton(args.getInt("neutral", R.string.action_cancel));
        // A default neutral label is set anyway, but the button shows only when the caller
        // supplied its own label.
        setNeutralVisibility(args.containsKey("neutral") ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (dialog == null || dialog.getWindow() == null)
            return;
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = args.getInt("gravity", Gravity.CENTER);
        // With a 1080 px wide screen and a percent of 80, the width is 1080 * 80 / 100 = 864 px;
        // multiplying before dividing keeps the integer result exact.
        params.width = args.getBoolean("full_width")
                ? ViewGroup.LayoutParams.MATCH_PARENT
                : getResources().getDisplayMetrics().widthPixels * getResources().getInteger(R.integer.width_dialog_percent) / 100;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // By onStart the dialog's window exists and holds its content, so these values are applied
        // to the window actually shown.
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Replaces the content of the frame.
     */
    public void setLayout(View view) {
        // Clearing first keeps a single content view, so mainView is always the one displayed.
        mainView = view;
        mainLayout.removeAllViews();
        mainLayout.addView(view);
    }

    public void setTitle(CharSequence title) {
        // A null or blank title is ignored and the previous text and bar stay as they were, so
        // this cannot hide the bar again.
        if (title != null && !title.toString().trim().isEmpty()) {
            titleTextView.setText(title);
            topLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * getString needs the fragment attached to a context.
     */
    public void setTitle(int titleRes) {
        setTitle(getString(titleRes));
    }

    public void setSubTitle(CharSequence subtitle) {
        if (subtitle != null && !subtitle.toString().trim().isEmpty()) {
            subtitleTextView.setText(subtitle);
            subtitleTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setSubTitle(int subtitleRes) {
        setSubTitle(getString(subtitleRes));
    }

    public void setPositiveButton(int textRes) {
        positiveButton.setText(textRes);
    }

    public void setNegativeButton(int textRes) {
        negativeButton.setText(textRes);
    }

    public void setNeutralButton(int textRes) {
        neutralButton.setText(textRes);
    }

    /**
     * Each set replaces the previous listener; a button with none does nothing on tap, not even
     * dismiss.
     */
    public void setPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setNeutralListener(View.OnClickListener listener) {
        neutralButton.setOnClickListener(listener);
    }

    public void setPositiveVisibility(int visibility) {
        positiveButton.setVisibility(visibility);
    }

    public void setNegativeVisibility(int visibility) {
        negativeButton.setVisibility(visibility);
    }

    public void setNeutralVisibility(int visibility) {
        neutralButton.setVisibility(visibility);
    }
}
