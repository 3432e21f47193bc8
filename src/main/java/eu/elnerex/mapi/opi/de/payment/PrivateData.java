package eu.elnerex.mapi.opi.de.payment;

/** The private data block of an OPI message; DefaultPrivateData is the one kind the app has. */
public interface PrivateData {
}
