package fr.selranor.api.model;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.delegates.history.Loggable;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;
import fr.selranor.generated.structure.Message;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Expression of a request that needs to be send to the server using RPC protocol. Once fulfilled, can turns to a JSON format <br/>
 *
 * @see {@link fr.selranor.api.model.HandshakeMessage} to get more information
 */
@SuppressWarnings("WeakerAccess")
public class MessageRequest implements Loggable {

	/**
	 * Function's name which is one of the precepts of RPC calls
	 */
	private String function = "";
	/**
	 * Identification building using UUID type for the job
	 */
	private final String jobId;
	/**
	 * Instance that describes the implied structure
	 */
	private final AbstractMessage instance;
	/**
	 * Functional parameter that can be either a generated structure or object
	 */
	private final AbstractMessage parameter;

	/**
	 * Expected result that can be either a real result just at the time the request is send to the server or a empty structure for
	 * initialization. Implies that a future server response will be able to fill up the empty structure.
	 */
	private final AbstractMessage result;

	/**
	 * Constructor that initializes the object by filling up the jobId with a random UUID
	 *
	 * @param instance
	 * 		generated structure which represents an instance to affect a QtStructure in JMonetic
	 * @param parameter
	 * 		generated structure or object that describes the functional parameter of the request
	 * @param result
	 * 		generated structure which describes or represents the expected result of the call
	 *
	 * @throws ServerException
	 * 		in case a field of the parameter cannot be registered in the result
	 */
	public MessageRequest(AbstractMessage instance, AbstractMessage parameter, AbstractMessage result)
			throws ServerException {
		//Affect input
		this.instance = instance;
		this.parameter = parameter;

		//Job id generation
		this.jobId = UUID.randomUUID().toString();

		//Additional management for result
		this.result = result;

		//For every field in the parameter, register it in the result
		for (Map.Entry<String, DataModel> entry : parameter.getFieldDefinitions().entrySet()) {
			DataModel model = entry.getValue();
			//Will throw an exception in case a field has been registered twice
			this.result.withField(entry.getKey(), model.getGlobalType(), model.getElementType());
		}
	}

	/**
	 * Get the initialized result which is a generated structure. It can be a filled up if the request succeeded, a null value if the
	 * structure couldn't be generated if the result couldn't be returned or uninitialized in case the request hasn't been fulfilled yet
	 *
	 * @return the structure representing the result returned by the server
	 */
	public AbstractMessage getResult() {
		return this.result;
	}

	/**
	 * Check if a request is valid. It generally defines by <br/>
	 * <ul>
	 * <li>Specific rules used to define a request valid can be implemented</li>
	 * <li>function name needs to be set before returned value is set</li>
	 * </ul>
	 *
	 * @return true if all the field part to be sent are fulfilled, false otherwise
	 */
	private boolean isValidRequest() throws ServerException {
		//Check the function name
		if (function.isEmpty()) {
			throw new ServerException(RenvoVexError.MISSING_FUNCTION);
		}
		//Should be valid then
		return true;
	}

	/**
	 * Convert the current request object to a JSON using SMJP format for SMJW tool of RenvoVex.
	 *
	 * @return a JSON formatted representation of the current instance
	 *
	 * @throws ServerException
	 * 		custom exception to handle behavior when something cannot be validated regarding the current request. Can also be due to a
	 * 		wrong JSON or connection error.
	 */
	public String toJson() throws ServerException {
		StringBuilder json = new StringBuilder();
		// isValidRequest either returns true or throws, so an empty string is never returned here.
		if (isValidRequest()) {
			json.append("{");
			json.append(getCallerObject());
			json.append("}");
		}
		return json.toString();
	}

	/**
	 * Construct the JSON String for the caller part cm_ws_rpc_call
	 *
	 * @return the JSON String related to the part to be sent for the call
	 */
	private String getCallerObject() {
		// function and job_id are always written first, which lets every later part start with its
		// own comma. Null instance or result parts are left out entirely.
		StringBuilder json = new StringBuilder("\"" + HandshakeMessage.CALLER_KEY + "\" : {");

		json.append(this.getSimplePair(HandshakeMessage.FUNCTION_KEY, function, false));
		json.append(",");
		json.append(this.getSimplePair(HandshakeMessage.JOB_ID_KEY, jobId, false));

		if (!HandShakeDelegate.getSessionId().isEmpty()) {
			json.append(",");
			json.append(this.getSimplePair(HandshakeMessage.SESSION_ID, HandShakeDelegate.getSessionId(), false));
		}

		//Optional part which depends on the instance and param
		if (this.instance != null) {
			json.append(",");

			json.append(this.getObjectPair(HandshakeMessage.INSTANCE_KEY, this.instance));
		}
		if (this.parameter != null) {
			json.append(",");

			json.append(this.getObjectPair(HandshakeMessage.PARAM_KEY, this.parameter));
		}

		if (this.result != null) {
			json.append(",");
			json.append(this.getObjectPair(HandshakeMessage.RESULT_KEY, this.result));
		}

		return json.append("}").toString();
	}

	/**
	 * Get an object simple representation in JSON format using a pair key/value
	 *
	 * @param key
	 * 		the key of the JSON field to be filled
	 * @param value
	 * 		the value that needs to be affected for the given key
	 * @param isMeta
	 * 		indicates if the value is a descriptive data or a value that makes sense in the business of the application
	 *
	 * @return the JSON representation of the pair key/value given
	 */
	private String getSimplePair(String key, String value, boolean isMeta) {
		// With isMeta true the value is written raw and must already be a JSON literal. Otherwise
		// it is quoted, with quotes and backslashes inside it escaped.
		StringBuilder builder = new StringBuilder("\"");
		builder.append(key);
		builder.append("\":");
		if (isMeta) {
			builder.append(value);
		} else {
			builder.append("\"");
			builder.append(escapeJson(value));
			builder.append("\"");
		}
		return builder.toString();
	}

	private static String escapeJson(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Get an object complex representation in JSON format using a pair key/value field definition. The value is an actual object part of
	 * the model part of the application.
	 *
	 * @param key
	 * 		the key of the JSON field to be filled
	 * @param value
	 * 		the value that needs to be affected for the given key
	 *
	 * @return the JSON representation of the pair key/value given
	 */
	private String getObjectPair(String key, Object value) {
		// A value that is not an AbstractMessage, including null, gives an empty object {}. Fields
		// follow HashMap iteration order.
		StringBuilder json = new StringBuilder("\"");
		json.append(key);
		json.append("\":{");

		//If it's a result, it needs to be handled differently
		if (value instanceof AbstractMessage) {
			boolean first = true;
			HashMap<String, DataModel> map = ((AbstractMessage) value).getFieldDefinitions();
			for (String subKey : map.keySet()) {
				if (first) {
					json.append(doForOneField(subKey, map.get(subKey)));
					first = false;
				} else {
					json.append(",");
					json.append(doForOneField(subKey, map.get(subKey)));
				}
			}
		}

		return json.append("}").toString();
	}

	/**
	 * Build a partial JSON String for a key.value which is a list part of the model
	 *
	 * @param key
	 * 		the concerned key key which allows to fill up the JSON key value pair
	 * @param value
	 * 		the value that needs to be filled up in the JSON key value pair
	 *
	 * @return the partial or complete JSON representation of the key value pair given
	 */
	private String getListPair(String key, Object value) {

		//Case of hash call which is not set
		if (key.startsWith("ahash_")) {
			return "\"" + key + "\":[]";
		}

		//Simple process which iterate over the elements of the list
		StringBuilder builder = new StringBuilder("\"");
		builder.append(key);
		builder.append("\":[");
		// Only ArrayList values are walked; other types give []. Structures use a toJson declared
		// on the element's own class, whose output is wrapped in braces here. One failing
		// structure turns the whole list into [].
		if (value instanceof ArrayList) {
			int index = 0;
			for (Object element : (ArrayList) value) {
				if (index++ > 0) {
					builder.append(",");
				}
				if (element instanceof QtStructure) {
					builder.append("{");
					try {
						Method method = element.getClass().getDeclaredMethod("toJson", null);
						builder.append(method.invoke(element, null));
					} catch (Exception ex) {
						Log.info(" ATTEMPT TO EXPORT A LIST ELEMENT THAT IS NOT A VALID STRUCTURE OR REFERENCE RESULT RETURNED [KEY:"
								+ key + "] ");
						return "\"" + key + "\":[]";
					}
					builder.append("}");
				} else if (element instanceof Enum) {
					try {
						Method method = element.getClass().getDeclaredMethod("getValue", null);
						builder.append(method.invoke(element, null));
					} catch (Exception ex) {
						Log.error(" ATTEMPT TO EXPORT A LIST ELEMENT THAT IS NOT A VALID ENUM OR REFERENCE RESULT RETURNED [KEY:"
								+ key + "] ", ex);
					}
				} else if (element instanceof String) {
					builder.append("\"").append(escapeJson((String) element)).append("\"");
				} else if (element == null || element instanceof Number || element instanceof Boolean) {
					builder.append(element);
				}

			}
		}
		return builder.append("]").toString();
	}

	/**
	 * Process building JSON substring representation of one field of the concerned data model
	 *
	 * @param key
	 * 		the key of the field in the data model
	 * @param value
	 * 		the value of the field in the data model
	 *
	 * @return the JSON string which represents the field deriving from the data model
	 */
	private String doForOneField(String key, DataModel value) {
		String json;
		// String values are quoted. Boolean, BigDecimal, Integer, Double, Float and Long are
		// written unquoted through toString. ArrayList becomes a JSON array, and anything else,
		// including null, goes through getObjectPair.
		if (value.getGlobalType() instanceof String) {
			json = this.getSimplePair(key, value.getGlobalType().toString(), false);
		} else if (value.getGlobalType() instanceof Boolean) {
			json = this.getSimplePair(key, value.getGlobalType().toString(), true);
		} else if (value.getGlobalType() instanceof BigDecimal) {
			json = this.getSimplePair(key, value.getGlobalType().toString(), true);
		} else if (value.getGlobalType() instanceof Integer
				|| value.getGlobalType() instanceof Double
				|| value.getGlobalType() instanceof Float
				|| value.getGlobalType() instanceof Long) {
			json = this.getSimplePair(key, value.getGlobalType().toString(), true);
		} else if (value.getGlobalType() instanceof ArrayList) {
			json = this.getListPair(key, value.getGlobalType());
		} else {
			json = this.getObjectPair(key, value.getGlobalType());
		}

		return json;
	}

	/********************************************
	 ****************** Getters *****************
	 *******************************************/

	/**
	 * Adds an associated function to the current request and return the current instance
	 *
	 * @param function
	 * 		the function related to the request
	 *
	 * @return the current instance of the current request
	 */
	public MessageRequest withFunction(String function) {
		this.function = function;
		return this;
	}

	public String getJobId() {
		return this.jobId;
	}

	public String getFunction() {
		return this.function;
	}

	public AbstractMessage getParameter() {
		return this.parameter;
	}

	/**
	 * Formatted String to represent the current request for the log
	 *
	 * @return the simple String representing the current instance
	 */
	@Override
	public String format() {
		StringBuilder builder = new StringBuilder();
		builder.append("[ REQUEST ]").append("\t");
		// The function column is padded to 70 characters so parameters line up in the log.
		builder.append(String.format("%1$-70s", "[ " + this.getFunction() + " ]"));
		builder.append("\t");
		if (this.getParameter().getFieldDefinitions().size() > 0) {
			//Simple dummy representation of the function parameters
			builder.append("[ PARAMS => ");
			for (String key : this.getParameter().getFieldDefinitions().keySet()) {
				StringBuilder param = new StringBuilder()
						.append(" ").append(key).append(" : ");
				// An enum element type prints its name. A type from the generated structure
				// package prints "QtStructure". Anything else prints the global value.
				if (this.getParameter().getFieldDefinitions().get(key).getElementType().getClass().isEnum()) {
					param.append(this.getParameter().getFieldDefinitions().get(key).getElementType().toString());
				} else if (this.getParameter().getFieldDefinitions().get(key).getElementType().getClass().getPackage()
						.equals(Message.class.getPackage())) {
					param.append("QtStructure");
				} else {
					param.append(this.getParameter().getFieldDefinitions().get(key).getGlobalType().toString());
				}
				builder.append(String.format("%1$1s", param.toString())).append("\t");
			}
			builder.trimToSize();
			builder.append(" ]");
		}
		return builder.append("\n").toString();
	}

	/**
	 * Gets the JSON String which describes the request being aborted and the reason it has been aborted
	 *
	 * @param reset
	 * 		a boolean to indicate if the aborted has been caused due to a reset connection
	 *
	 * @return the JSON String in case of better analyze regarding the aborted operation
	 */
	public String getAbortedRequestJson(boolean reset) throws ServerException {
		StringBuilder message = new StringBuilder();
		// "\\n" writes a backslash and n, which reads as an escaped newline inside the JSON
		// string.
		message.append("Aborted operation :\\n ");
		if (reset) {
			message.append("Client has been disconnected \\n");
		} else {
			message.append("Cancelled according to user's choices \\n");
		}

		StringBuilder model = new StringBuilder("{\"cm_ws_rpc_call\":{\"function\":\"%s\",\"job_id\":\"%s\",");

		//Part where sessionId is only added if id exist
		if (!HandShakeDelegate.getSessionId().isEmpty()) {
			model.append("\"session_id\":\"%s\",");
		}

		model.append(getObjectPair(HandshakeMessage.RESULT_KEY, this.result).replace("%", "%%"));
		// The abort is reported through ii_status with the ABORTED_FUNCTION value, in the same
		// shape as a server status.
		model.append(",\"status\":{\"ii_status\":")
				.append(RenvoVexError.ABORTED_FUNCTION.getValue())
				.append(" , \"is_message\":\"")
				.append(message.toString())
				.append("\"} }}");

		// A session id is required here. Without one, INVALID_JSON_GENERATION carrying the
		// function name is thrown instead of JSON.
		if (HandShakeDelegate.getSessionId().isEmpty()) {
			throw new ServerException(RenvoVexError.INVALID_JSON_GENERATION.withExtraMessage(this.getFunction()));
		} else {
			return String.format(
					model.toString(),
					this.getFunction(),
					this.getJobId(), HandShakeDelegate.getSessionId());
		}
	}

	/**
	 * Defines if the current request is a dialog request in the sense where it attempts to validate or cancel a dialog that has just been
	 * displayed
	 *
	 * @return true if it's a cancel or valid dialog request, false otherwise
	 */
	public boolean isDialogRequest() {
		// Matches these suffixes anywhere in the function name.
		return (this.getFunction().contains(".dialogCancel") || this.getFunction().contains(".dialogValid"));
	}
}
