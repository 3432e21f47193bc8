/*
 * Error that ECRServiceIO raises when reading or writing fails on an already connected socket; it
 * reports code 21 and a localized transaction-error message.
 */
package com.torterio.io;

import android.content.Context;

import com.evvador.R;

public class TransactionException extends ErrorException
{
    public TransactionException(final String pMessage)
    {
        super(pMessage);
    }

    public int getERROR_TRANSACTION() {
        return 21;
    }

    @Override
    public String getMessage(final Context context) {
        return context.getResources().getString(R.string.error_occured_transaction);
    }
}
