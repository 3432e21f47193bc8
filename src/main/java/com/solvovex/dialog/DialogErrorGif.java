package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvador.R;
import com.solvovex.CoinAcceptor;

/**
 * An error of the cash machine the cashier must clear: its code and the animation the machine
 * serves to show how. Once cleared, the button resets the machine.
 */
public class DialogErrorGif extends Dialog {

    public DialogErrorGif(Activity ctx, CoinAcceptor coinAcceptor, String errorCode, String urlOfGif) {
        super(ctx);
        setTitle(R.string.coin_acceptor_error);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView code = new TextView(ctx);
        code.setText(ctx.getString(R.string.coin_acceptor_error) + " : " + errorCode);
        ImageView animation = new ImageView(ctx);
        Glide.with(ctx).asGif().load(urlOfGif).into(animation);
        Button reset = new Button(ctx);
        reset.setText(R.string.reset_coin_acceptor);
        reset.setOnClickListener(v -> {
            coinAcceptor.resetCoinAcceptor();
            dismiss();
        });
        root.addView(code);
        root.addView(animation);
        root.addView(reset);
        setContentView(root);
    }
}
