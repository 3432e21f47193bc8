package fr.selranor.generator.exception;

/**
 * The JSON description of the API can't be read.
 */
public class GeneratorException extends Exception {

    public GeneratorException(String message) {
        super(message);
    }
}
