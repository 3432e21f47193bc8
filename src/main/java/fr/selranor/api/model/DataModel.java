package fr.selranor.api.model;

/**
 * A field of a message: its value (global type) and the element giving its type (the value
 * itself, a list's first element, or an enum constant whose value is sent).
 */
public class DataModel {

    private final Object globalType;
    private final Object elementType;

    public DataModel(Object globalType, Object elementType) {
        this.globalType = globalType;
        this.elementType = elementType;
    }

    public Object getGlobalType() {
        return globalType;
    }

    public Object getElementType() {
        return elementType;
    }

    @Override
    public String toString() {
        return String.valueOf(globalType);
    }
}
