/*
 * Builds an outlined MaterialButton from one of two layouts and applies optional colours, text,
 * icon and click action. A null name selects the icon-only layout. Stroke and tint colours apply
 * only for positive resource ids. Any exception is logged and can leave btnView null.
 */
package com.evvador.utility;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.evvador.R;
import com.google.android.material.button.MaterialButton;

public class ItemOutlinedButton {
    public static final String TAG = "ItemOutlinedButton";
    private View rootView;
    private MaterialButton btnView;

    public MaterialButton getBtnView() {
        return btnView;
    }

    public ItemOutlinedButton(Activity activity, String name, Drawable drawable, int colorResIdButton, int colorResIdStrokeColor, Runnable onClick){
        try {
            // Only the name decides the layout: with a name, both branches inflate the same text
            // layout whether or not a drawable is given.
            if (name == null) {
                rootView = View.inflate(activity, R.layout.material_icon_button_outlined, null);
            } else if (drawable != null) {
                rootView = View.inflate(activity, R.layout.material_button_outlined, null);
            } else {
                rootView = View.inflate(activity, R.layout.material_button_outlined, null);
            }
            btnView = (MaterialButton) rootView.findViewById(R.id.btn);
            // Resource ids are positive, so passing 0 means "keep the layout's colour".
            if (colorResIdStrokeColor > 0) {
                btnView.setStrokeColor(ColorStateList.valueOf(activity.getResources().getColor(colorResIdStrokeColor)));
            }
            if (colorResIdButton > 0) {

                // All four state entries share one colour at alpha 50 of 255, about 20 % opacity,
                // for checked-and-pressed, pressed, checked and disabled. Text, icon and ripple
                // get the same colour fully opaque.
                int states[][] = {{android.R.attr.state_checked, android.R.attr.state_pressed}, {android.R.attr.state_pressed}, {android.R.attr.state_checked}, {-android.R.attr.state_enabled}};
                int colors[] = {ColorUtils.setAlphaComponent(activity.getResources().getColor(colorResIdButton), 50), ColorUtils.setAlphaComponent(activity.getResources().getColor(colorResIdButton), 50), ColorUtils.setAlphaComponent(activity.getResources().getColor(colorResIdButton), 50), ColorUtils.setAlphaComponent(activity.getResources().getColor(colorResIdButton), 50)};


                ColorStateList myList = new ColorStateList(states, colors);
                btnView.setBackgroundTintList(myList);
                btnView.setTextColor(ColorStateList.valueOf(activity.getResources().getColor(colorResIdButton)));
                btnView.setIconTint(ColorStateList.valueOf(activity.getResources().getColor(colorResIdButton)));
                btnView.setRippleColor(ColorStateList.valueOf(activity.getResources().getColor(colorResIdButton)));
            }
            if (name != null) {
                btnView.setText(name);
                // The tag repeats the label so callers can find the button by its text.
                btnView.setTag(name);
            }
            if (drawable != null) {
                btnView.setIcon(drawable);
            }
            if(onClick != null){
                btnView.setOnClickListener(v -> onClick.run());
            }
        }catch(Exception ex){
            // After a failure getBtnView may return null.
            Debug.e(TAG,"Exception " + ex.getMessage());
        }
    }

}
