/*
 * Error that ECRServiceIO raises when opening the socket to the terminal fails; it reports code 20
 * and a localized connection-error message.
 */
package com.torterio.io;

import android.content.Context;

import com.evvador.R;

public class ConnectionException extends ErrorException
{
    public ConnectionException(final String pMessage)
    {
        super(pMessage);
    }

    public int getERROR_CONNECTION() {
        return 20;
    }

    @Override
    public String getMessage(Context context) {
        return context.getResources().getString(R.string.error_occured_connection);
    }
}
