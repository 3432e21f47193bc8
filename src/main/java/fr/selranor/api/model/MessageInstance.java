package fr.selranor.api.model;

/**
 * The instance part of a request: the server-side object the function applies to.
 */
public class MessageInstance extends AbstractMessage {
}
