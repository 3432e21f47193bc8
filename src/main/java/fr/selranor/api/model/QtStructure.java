package fr.selranor.api.model;

import fr.selranor.api.utils.ObjectLoader;

import java.lang.reflect.Field;

/**
 * Base of the generated structures, whose fields carry QtMatcher annotations.
 */
public abstract class QtStructure {

    /**
     * Sets each annotated field from the member of the JSON object named by its id; a member
     * missing from the JSON leaves its field as it is.
     *
     * @param json a JSON object, with or without its braces
     * @return this structure
     */
    public QtStructure fill(String json) {
        for (Class<?> clazz = getClass(); clazz != QtStructure.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                QtMatcher matcher = field.getAnnotation(QtMatcher.class);
                if (matcher == null) {
                    continue;
                }
                String raw = HandshakeMessage.extractValueForKey(json, matcher.id());
                if (!raw.isEmpty()) {
                    try {
                        field.setAccessible(true);
                        field.set(this, ObjectLoader.load(raw, field.getType(), field.getGenericType(), field.get(this)));
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        fr.renvovex.core.logs.Log.error(" STRUCTURE FIELD NOT LOADED [" + matcher.id() + "] ", e);
                    }
                }
            }
        }
        return this;
    }
}
