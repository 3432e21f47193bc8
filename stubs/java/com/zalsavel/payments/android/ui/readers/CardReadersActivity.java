// Stand-in for the card payment SDK's card reader screen (com.zalsavel.payments.android), not
// served. Card readers are devices: none is found, and the screen closes.
package com.zalsavel.payments.android.ui.readers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CardReadersActivity extends Activity {

    public static Intent newIntent(Context context) {
        return new Intent(context, CardReadersActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
