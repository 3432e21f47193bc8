package com.torterio.io;

import android.content.Context;

/**
 * A failure of the ECR exchange, with the message to show the cashier.
 */
public abstract class ErrorException extends Exception
{
    public ErrorException(final String pMessage)
    {
        super(pMessage);
    }

    public abstract String getMessage(Context context);
}
