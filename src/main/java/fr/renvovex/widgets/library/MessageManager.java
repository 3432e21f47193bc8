package fr.renvovex.widgets.library;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Keeps the last messages the device sent, newest first, for the last-messages dialog.
 */
public class MessageManager {

    /**
     * Levels from this one up are errors.
     */
    public static final int ERROR_LEVEL = 2;

    private static MessageManager instance;

    private final LinkedList<String[]> messages = new LinkedList<>();
    private final LinkedList<Integer> levels = new LinkedList<>();
    private int nbMessageSaved = 10;

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public synchronized void setNbMessageSaved(int nbMessageSaved) {
        this.nbMessageSaved = nbMessageSaved;
        trim();
    }

    /**
     * A message with the id of a kept one replaces it.
     */
    public synchronized void receiveMessage(String messageFull, int level, String severityLabel, String messageLabel, String messageSublabel, String messageId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i)[4].equals(messageId)) {
                messages.remove(i);
                levels.remove(i);
                break;
            }
        }
        messages.addFirst(new String[]{messageFull, severityLabel, messageLabel, messageSublabel, messageId});
        levels.addFirst(level);
        trim();
    }

    public synchronized boolean containsErrorMessageInList() {
        for (int level : levels) {
            if (level >= ERROR_LEVEL) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the kept messages, newest first: full text, severity, label, sub label, id
     */
    public synchronized ArrayList<String[]> getMessages() {
        return new ArrayList<>(messages);
    }

    private void trim() {
        while (messages.size() > nbMessageSaved) {
            messages.removeLast();
            levels.removeLast();
        }
    }
}
