/*
 * Builds an in-memory description of an API from JSON text. withClasses splits a class array into
 * QtClass objects, registers the enums nested in each class through withEnums, and then links each
 * class's ancestors to the other loaded classes. Classes and enums are kept in insertion order and
 * deduplicated by case-insensitive name, so the first definition of a name wins. The KEY constants
 * are the JSON keys read from that text with HandshakeMessage helpers.
 */
package fr.selranor.generator.model;

import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.generator.exception.GeneratorException;

import java.util.ArrayList;

/**
 * Model of the api corresponding to the generated Java api classes
 */
public class ApiModel {
    public final static String API_NAME_KEY = "apiName";

    public final static String API_CLASSES_KEY = "classes";
    public final static String ENUMS_KEY = "enums";

    public final static String NAME_KEY = "name";
    public final static String DECORATED_NAME_KEY = "decoratedName";
    public final static String FIELD_KEY = "variables";
    public final static String FUNCTION_KEY = "functions";
    public final static String PARAMETERS_KEY = "parameters";
    public final static String VALUES_KEY = "values";
    public final static String TYPE_KEY = "type";
    public final static String REFERENCE_KEY = "byReference";
    public final static String ANCESTOR_KEY = "ancestors";

    private final ArrayList<QtClass> classes;
    private final ArrayList<QtEnum> enums;

    private final String name;

    public ApiModel(String name) {
        this.classes = new ArrayList<>();
        this.enums = new ArrayList<>();
        this.name = name;
    }

    public ApiModel withClasses(String json) throws GeneratorException {
        String subStr = json.trim().substring(1, json.trim().length() - 1); // retrieve arrays removing brackets or braces
        // Each class object must begin with the ancestors key. Splitting on that marker removes
        // it, so every non-empty piece gets it put back. For
        // [{"ancestors":[],"name":"A"},{"ancestors":[],"name":"B"}], the inner text splits into an
        // empty piece, which is skipped, then pieces for A and B.
        if (subStr.contains("{\""+ANCESTOR_KEY+"\":")) {
            String [] jsons = subStr.split("\\{\\\""+ANCESTOR_KEY+"\\\":"); // dividing each QtClass describes in json
            for (String classJson : jsons) {
                if (!classJson.isEmpty()) {
                    classJson = "{\""+ANCESTOR_KEY+"\":" + classJson;
                    String ancestors = HandshakeMessage.extractValueForKey(classJson, ANCESTOR_KEY);
                    String functions = HandshakeMessage.extractValueForKey(classJson, FUNCTION_KEY);
                    String variables = HandshakeMessage.extractValueForKey(classJson, FIELD_KEY);
                    String enums = HandshakeMessage.extractValueForKey(classJson, ENUMS_KEY);

                    withEnums(enums);

                    // The functions and enums text is removed before reading the name, so that a
                    // name key inside them is not picked up in place of the class name.
                    addClassIfNotExists(
                            new QtClass(
                                    HandshakeMessage.extractValueForKey(classJson.replace(functions,"").replace(enums,""),NAME_KEY)
                            ).withAncestors(ancestors).withFunctions(functions).withFields(variables)
                    );
                }
            }
        }

        // set ancestors matching describes classes in the api
         for(QtClass qc : getClasses()){
            // Runs only after every class has been added, so an ancestor can resolve to a class
            // that appears later in the array. It also runs when no class marker was found.
            if(qc.hasAncestors()){
                qc.manageAncestorsDependencies(getClasses());
            }
        }

        return this;
    }

    public ApiModel withEnums(String json) {
        // Input shorter than two characters counts as empty, so an absent or blank enum list adds
        // nothing.
        String subStr = json.trim().length() < 2 ? "" : json.trim().substring(1, json.trim().length() - 1); // retrieve arrays removing brackets or braces
        while (!subStr.isEmpty()){
            String enumJson = HandshakeMessage.cleanExtracted(subStr);
            if(!enumJson.isEmpty()){
                addEnumIfNotExists(
                        new QtEnum(HandshakeMessage.extractValueForKey(enumJson, NAME_KEY)).withValues(HandshakeMessage.extractValueForKey(enumJson, VALUES_KEY))
                );
            }
            // Removing the handled text and then one leading comma shrinks subStr until the loop
            // can end. replace drops every copy of that text, not only the first.
            subStr = subStr.replace(enumJson, "");
            subStr = subStr.startsWith(",") ? subStr.replaceFirst(",", "").trim() : subStr;
        }
        return this;
    }

    private void addEnumIfNotExists(QtEnum qe){
        for(QtEnum qt : enums){
            // The match ignores case, so a later enum named like an earlier one is ignored.
            if(qt.getName().equalsIgnoreCase(qe.getName())) return;
        }
        enums.add(qe);
    }

    private void addClassIfNotExists(QtClass qc){
        for(QtClass qt : classes){
            if(qt.getName().equalsIgnoreCase(qc.getName())) return;
        }
        classes.add(qc);
    }

    public ArrayList<QtClass> getClasses() {return this.classes; }

    public ArrayList<QtEnum> getEnums() {return this.enums; }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append("\n*****************************************************************\n")
                .append("**************\t\t\t\tAPI MODEL LOADED\t\t************\n")
                .append("*****************************************************************\n")
                .append("\t Name : ").append(name);

        res.append("\n\t Classes : ");
        for(QtClass qc : classes)
            res.append(qc.toString());

        res.append("\n\n\t Enums : ");
        for (QtEnum qe : enums)
            res.append(qe.toString());

        res.append("\n*****************************************************************");

        return res.toString();
    }
}
