package fr.selranor.api.model;

import fr.selranor.api.ApiManager;
import fr.selranor.api.delegates.history.Loggable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Wrapper request status class that describes the status of a request according to a potential response from the server.
 * <br/>
 * A status can be valid or invalid, with a potential warning. <br/>
 * A status is always linked to a job id which correspond to request identification. <br/>
 *
 * @see {@link fr.selranor.api.model.MessageRequest} to get more information
 */
@SuppressWarnings("WeakerAccess")
public class RequestStatus implements Loggable {

	/**
	 * Status's code value which means valid when 0 and invalid otherwise
	 */
	private int code;

	/**
	 * Error message in case a non valid code has been returned
	 */
	private String message;

	/**
	 * Warning list given by the server during the request return in order to inform about a possible behavior
	 */
	private final ArrayList<String> warnings;

	/**
	 * Binding element with the request which is a job identifiant
	 */
	private String jobId;

	/**
	 * Flag to indicate if the request result has been returned
	 */
	private boolean resultReturned;

	/**
	 * Result of the request returned
	 */
	private final MessageResult result;

	/**
	 * Constructor which intializes values to default
	 */
	public RequestStatus(MessageResult result) {
		//Initialize
		this.code = -1;
		// The code starts at -1 so a status is invalid until a code is set.
		this.message = "";
		this.warnings = new ArrayList<>();
		this.jobId = "";
		this.resultReturned = false;
		this.result = result;
	}

	/**
	 * Binds the given status code to the current handshakemessage
	 *
	 * @param code
	 * 		status's code value which means valid when 0 and invalid otherwise
	 *
	 * @return the current instance
	 */
	public RequestStatus withCode(int code) {
		this.code = code;
		return this;
	}

	/**
	 * Binds the given error message to the current handshakemessage
	 *
	 * @param message
	 * 		error message returned for a request
	 *
	 * @return the current instance
	 */
	public RequestStatus withMessage(String message) {
		this.message = message;
		return this;
	}

	/**
	 * Binds the given warnings to the current handshakemessage by first clearing the list of previous warnings added
	 *
	 * @param warnings
	 * 		warnings that needs to be added
	 *
	 * @return the current instance
	 */
	public RequestStatus withWarnings(String warnings) {
		this.warnings.clear();

		// Expects a bracketed list of at least two characters, such as the "[]" default from
		// getWarnings. For example, [w1,w2] gives w1 and w2, [w1] gives w1, and [] or [ ] give
		// nothing. Items keep their spaces and quotes.
		String s = warnings.substring(1, warnings.length() - 1);
		String[] array = s.split(",");
		if (array.length > 1) {
			this.warnings.addAll(Arrays.asList(array));
		} else {
			if (!s.trim().isEmpty()) {
				this.warnings.add(s);
			}
		}

		return this;
	}

	/**
	 * Binds the given job id to the current handshakemessage
	 *
	 * @param jobId
	 * 		the current associate job id of the current request
	 *
	 * @return the current instance
	 */
	public RequestStatus withJobId(String jobId) {
		this.jobId = jobId;
		return this;
	}

	/**
	 * Binds the flag telling if a result has been returned to the current instance
	 *
	 * @param isFilled
	 * 		a flag to define if a result has been returned
	 *
	 * @return the current instance
	 */
	public RequestStatus withResultReturned(boolean isFilled) {
		this.resultReturned = isFilled;
		return this;
	}

	/**
	 * Check if the current result is matching the request in order to identify if the given result is an appropriate response or not
	 *
	 * @param request
	 * 		the request the result should be matching to validate the response
	 *
	 * @return true if the given request matches, false otherwise
	 */
	public boolean isMatchingRequest(MessageRequest request) {
		// Job ids are UUID strings, compared without regard to case.
		return this.jobId.equalsIgnoreCase(request.getJobId());
	}

	/**
	 * Getter for the result of the current status
	 *
	 * @return the result instance to handle a status
	 */
	public MessageResult getResult() {
		return this.result;
	}

	/**
	 * Gets if the current handshakemessage is valid or not
	 *
	 * @return true if the current handshakemessage is valid, false otherwise
	 */
	public boolean isValid() {
		// Only code 0 counts as valid; the initial -1 and every error code do not.
		return (this.code == 0);
	}

	/**
	 * Check if the current status has warnings to share
	 *
	 * @return true if there are warnings, false otherwise
	 */
	public boolean hasWarning() {
		return (warnings.size() > 0);
	}

	public ArrayList<String> getWarnings() {
		// This returns the internal list itself, so changes by callers are seen here and are
		// cleared by withWarnings.
		return this.warnings;
	}

	/**
	 * Gets back the error message for a handshakemessage that was not valid. The message is empty for a valid handshakemessage
	 *
	 * @return the value given in order to explain something happened or the string result could not be returned properly. Returns an empty
	 * 		String for a valid handshakemessage
	 */
	public String getErrorMessage() {
		// The message is prefixed with a space and is dropped entirely when the status is valid.
		StringBuilder message = new StringBuilder();
		if (!isValid()) {
			message.append(" ").append(this.message);
		}
		return message.toString();
	}

	/**
	 * Getter for the status code
	 *
	 * @return the code of the current status
	 */
	public int getCode() {
		return this.code;
	}

	/**
	 * @return a simple String which represent the instance of the current handshakemessage
	 */
	@Override
	public String toString() {
		StringBuilder info = new StringBuilder("Job : ");
		info.append(jobId);
		info.append("\nhas been finished ");
		if (isValid()) {
			info.append("successfully ");
		} else {
			info.append("with error ");
		}
		if (resultReturned) {
			info.append("\nResult : ");
			info.append(result);
		} else {
			info.append("\nResult : ").append("no data returned");
		}

		info.append("\nRequest HandshakeMessage : ");
		info.append(message);
		return info.toString();
	}

	/**
	 * Simple formatted display of the current instance in a readable String format
	 *
	 * @return the String displaying the current current instance readable by a human
	 */
	@Override
	public String format() {
		StringBuilder builder = new StringBuilder("[ RESULT  ]").append("\t");
		// Relies on the manager still holding the request for this job id.
		builder.append(String.format("%1$-70s", "[ " + ApiManager.getInstance().getRequestByJobId(this.jobId).getFunction() + " ]"));
		builder.append("\t");
		if (isValid()) {
			if (resultReturned) {
				builder.append("[").append(getResult().getRawReturnedJson()).append(" ]").append("\t");
			}
		} else {
			builder.append("[ ERROR MESSAGE : ");
			// Newline characters are removed to keep the entry on one log line.
			builder.append(this.getErrorMessage().replaceAll("\\n", ""));
			builder.append(" ]").append("\t");
		}
		return builder.append("\n").toString();
	}

}
