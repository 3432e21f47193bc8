package fr.selranor.api.model;

/**
 * The parameters of a request.
 */
public class MessageParameter extends AbstractMessage {
}
