package fr.selranor.generator.model;

import fr.selranor.api.model.HandshakeMessage;

import java.util.ArrayList;

/**
 * An enum of the API description: its name and its values.
 */
public class QtEnum {

    private final String name;
    private final ArrayList<String> values = new ArrayList<>();

    public QtEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @param json the values, an array of objects each with a name
     */
    public QtEnum withValues(String json) {
        values.addAll(QtClass.namesOf(json));
        return this;
    }

    @Override
    public String toString() {
        return "\n\t\t" + name + " " + values;
    }

    static String nameOf(String json) {
        return HandshakeMessage.extractValueForKey(json, ApiModel.NAME_KEY);
    }
}
