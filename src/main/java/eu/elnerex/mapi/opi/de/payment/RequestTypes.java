package eu.elnerex.mapi.opi.de.payment;

/** Part of a terminal result; carried as it is, with no members called. */
public class RequestTypes {
}
