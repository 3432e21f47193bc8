package fr.selranor.api.delegates.dialog;

import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.signal.DialogNotification;

/**
 * Asks the user a question of the server, answered by validating or cancelling.
 */
public class Question extends Notification {

    public void manageQuestion(String title, String question) throws ServerException {
        DialogNotification notification = new DialogNotification();
        notification.setTitle(title);
        notification.setMessage(question);
        notification.setCanCancel(true);
        notification.setCanValid(true);
        manageNotification(notification);
    }
}
