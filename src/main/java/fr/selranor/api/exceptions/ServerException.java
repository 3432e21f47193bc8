package fr.selranor.api.exceptions;

import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;
import fr.selranor.generated.enumeration.MessageType;

/**
 * Specific exception that handles a specific error that can happen during communication with the WebSocket server of RenvoVex
 *
 * @see {@link RenvoVexError} to see more information
 */
public class ServerException extends Exception {

	/**
	 * Error returned by the server which has been thrown in order to apply a behavior
	 */
	private final RenvoVexError error;

	/**
	 * Unique constructor which allows to set the error at creation time and call the super constructor using the description from the error
	 *
	 * @param error
	 * 		RenvoVex error thrown
	 */
	public ServerException(RenvoVexError error) {
		// The exception message is the error's own message, with the detail it gives out once.
		super(error.getMessage());
		this.error = error;
	}

	/**
	 * Handles the error and adjust the behavior related to the error thrown
	 */
	public void handle() {
		//Log the code from the error
		Log.error(" \n ERROR CODE : " + error.getCode());
		// INVALID_SESSION reconnects with ping pong left running and a 250 ms pause.
		// SESSION_ID_ALREADY_USED stops ping pong first and pauses 2500 ms. Every case only logs,
		// so none of them rethrows.
		switch (error) {
			case INVALID_SESSION:
				String info = MessageApp.MSG_INVALID_SESSION.toString();
				info += "  [" + HandShakeDelegate.getSessionId() + "]";
				//Send a message signal to the GUI for a user message
				ApiManager.getInstance().sendMessageSignal(MessageType.WARNING, info);

				//Reconnect using a handshake
				reconnect(false);
				break;
			case SESSION_ID_ALREADY_USED:
				//Reconnect using a handshake
				reconnect(true);
				break;
			case MAX_CONNECTION_REACHED:
				Log.error(" Device busy ");
				break;
			case FIELD_ALREADY_DEFINED:
				//Simply abort
				Log.error(" Duplicate call ");
				break;
			case MISSING_FUNCTION:
				Log.error(" Function to call on server is mandatory ");
				break;
			case FUNCTION_NOT_IMPLEMENTED:
				Log.error(" Function hasn't been implemented : " + error.getMessage());
				break;
			// Only the error code line logged above is written for this case.
			case ON_DEVELOPMENT_PART:
				//Do not show anything concerning this specific exception case
				break;
			case UNKNOWN:
				Log.error(" Unknown error ");
				break;
			default:
				Log.error(getMessage());
				break;
		}

	}

	/**
	 * Get the error thrown
	 *
	 * @return the error
	 */
	public RenvoVexError getError() {
		return this.error;
	}

	/**
	 * Reconnects the client using a handshake by closing the current connection and establishing another one
	 *
	 * @param stopPingPong
	 * 		true if ping pong must be stopped before establishing a new connection, false otherwise
	 */
	private void reconnect(boolean stopPingPong) {
		//Try to reconnect a few times
		try {
			//Prevent other client to try establish a new connection when reconnecting
			ApiManager.getInstance().setReconnecting(true);
			// The pause is in milliseconds. It is 250 unless ping pong is stopped, which raises it
			// to 2500.
			long delay = 250;
			if (stopPingPong) {
				//Stop possible ping pong
				ApiManager.getInstance().getPingPongDelegate().stopControl();
				//Give a few seconds to clear properly the previous connection before retrying to begin a new one
				delay = 2500;
			}

			//Disconnect
			ApiManager.getInstance().disconnect();

			// An interruption ends the pause, is logged, keeps the interrupt status and skips
			// retryConnect.
			try {
				//Give a delay
				Thread.sleep(delay);
			} catch (InterruptedException ex) {
				Log.warn(ex.getMessage());
				Thread.currentThread().interrupt();
				ApiManager.getInstance().setReconnecting(false);
				return;
			}

			//Reconnect using a handshake
			ApiManager.getInstance().retryConnect();

		} catch (ServerException ex) {
			//Declare we are not trying to reconnect anymore for another cause
			ApiManager.getInstance().setReconnecting(false);

			//Log the message
			Log.error(" Max tries reached ");
		}
	}

}
