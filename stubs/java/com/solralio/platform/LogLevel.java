// Stand-in for the payment terminal SDK's platform logging (com.solralio.platform), not served:
// the log levels its scanner code names.
package com.solralio.platform;

public enum LogLevel {
    LOG_ERROR,
    LOG_DEBUG
}
