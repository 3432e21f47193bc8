package fr.selranor.api.model;

import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;

import java.util.HashMap;

/**
 * A part of a request (instance, parameters or result): its fields by key.
 */
public abstract class AbstractMessage {

    private final HashMap<String, DataModel> fieldDefinitions = new HashMap<>();

    public HashMap<String, DataModel> getFieldDefinitions() {
        return fieldDefinitions;
    }

    /**
     * @param key         the field's key in the JSON
     * @param value       the field's value
     * @param elementType the element giving the value's type (see DataModel)
     * @throws ServerException FIELD_ALREADY_DEFINED when the key is already there
     */
    public AbstractMessage withField(String key, Object value, Object elementType) throws ServerException {
        if (fieldDefinitions.containsKey(key)) {
            throw new ServerException(RenvoVexError.FIELD_ALREADY_DEFINED.withExtraMessage(key));
        }
        fieldDefinitions.put(key, new DataModel(value, elementType));
        return this;
    }
}
