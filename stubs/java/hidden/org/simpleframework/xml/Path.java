/*
 * Stand-in for the annotation of Simple XML (Path) as relocated inside the terminal SDK under
 * the hidden. prefix (not served under that name); only the attributes used.
 */
package hidden.org.simpleframework.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Path {
    String value();
}
