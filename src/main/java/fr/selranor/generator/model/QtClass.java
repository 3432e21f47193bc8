package fr.selranor.generator.model;

import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.generator.exception.GeneratorException;

import java.util.ArrayList;

/**
 * A class of the API description: its name, its ancestors, its functions and its fields.
 */
public class QtClass {

    private final String name;
    private final ArrayList<String> ancestorNames = new ArrayList<>();
    private final ArrayList<QtClass> ancestors = new ArrayList<>();
    private final ArrayList<String> functions = new ArrayList<>();
    private final ArrayList<String> fields = new ArrayList<>();

    public QtClass(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @param json the ancestors' names, an array of strings
     */
    public QtClass withAncestors(String json) {
        for (String ancestor : strip(json).split(",")) {
            if (!ancestor.replace("\"", "").trim().isEmpty()) {
                ancestorNames.add(ancestor.replace("\"", "").trim());
            }
        }
        return this;
    }

    /**
     * @param json the functions, an array of objects each with a name
     * @throws GeneratorException when the functions are not an array
     */
    public QtClass withFunctions(String json) throws GeneratorException {
        if (!json.trim().isEmpty() && !json.trim().startsWith("[")) {
            throw new GeneratorException("Functions of " + name + " are not an array");
        }
        functions.addAll(namesOf(json));
        return this;
    }

    /**
     * @param json the fields, an array of objects each with a name
     */
    public QtClass withFields(String json) {
        fields.addAll(namesOf(json));
        return this;
    }

    public boolean hasAncestors() {
        return !ancestorNames.isEmpty();
    }

    /**
     * Links the ancestors named by this class to the classes of the API bearing those names.
     */
    public void manageAncestorsDependencies(ArrayList<QtClass> classes) {
        ancestors.clear();
        for (QtClass candidate : classes) {
            if (ancestorNames.contains(candidate.getName())) {
                ancestors.add(candidate);
            }
        }
    }

    @Override
    public String toString() {
        ArrayList<String> linked = new ArrayList<>();
        for (QtClass ancestor : ancestors) {
            linked.add(ancestor.getName());
        }
        return "\n\t\t" + name + " : " + linked + " functions " + functions + " fields " + fields;
    }

    /**
     * @return the name of each object of a JSON array, consumed one object at a time
     */
    static ArrayList<String> namesOf(String json) {
        ArrayList<String> names = new ArrayList<>();
        String rest = strip(json);
        while (rest.startsWith("{")) {
            String object = HandshakeMessage.cleanExtracted(rest);
            names.add(QtEnum.nameOf(object));
            rest = rest.substring(object.length()).trim();
            rest = rest.startsWith(",") ? rest.substring(1).trim() : rest;
        }
        return names;
    }

    private static String strip(String json) {
        String trimmed = json.trim();
        return trimmed.startsWith("[") ? trimmed.substring(1, trimmed.length() - 1).trim() : trimmed;
    }
}
