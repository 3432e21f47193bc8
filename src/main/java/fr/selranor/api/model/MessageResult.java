package fr.selranor.api.model;

import fr.selranor.api.utils.ObjectLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The result part of a request. It holds the request's fields, and once the server has answered,
 * their returned values.
 */
public class MessageResult extends AbstractMessage {

    private final HashMap<String, Object> fieldValues = new HashMap<>();
    private String rawReturnedJson = "";

    /**
     * Reads each field's value from the result object returned by the server, typed like the
     * field's element; a field the server didn't return keeps the value sent.
     */
    public MessageResult withReturnedJson(String json) {
        this.rawReturnedJson = json;
        for (Map.Entry<String, DataModel> entry : getFieldDefinitions().entrySet()) {
            DataModel model = entry.getValue();
            String raw = HandshakeMessage.extractValueForKey(json, entry.getKey());
            Object value = model.getGlobalType();
            if (!raw.isEmpty()) {
                Object template = model.getElementType();
                if (model.getGlobalType() instanceof ArrayList) {
                    value = ObjectLoader.loadList(raw, template);
                } else if (template != null) {
                    value = ObjectLoader.load(raw, template.getClass(), template.getClass(), template);
                }
            }
            fieldValues.put(entry.getKey(), value);
        }
        return this;
    }

    public HashMap<String, Object> getFieldValues() {
        return fieldValues;
    }

    public String getRawReturnedJson() {
        return rawReturnedJson;
    }

    @Override
    public String toString() {
        return fieldValues.toString();
    }
}
