package eu.elnerex.mapi.core;

/** Part of a terminal result; carried as it is, with no members called. */
public class PaymentAuthenticationDetails {
}
