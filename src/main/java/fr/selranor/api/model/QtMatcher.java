package fr.selranor.api.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ties a field of a generated structure to its key in the server's JSON (id) and to its rank in
 * the server-side structure (index).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface QtMatcher {

    String id();

    int index();
}
