/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo (not served): a child
 * element of a SoapObject, its value a SoapObject, a SoapPrimitive or a plain value.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    private final String namespace;
    private final String name;
    private final Object value;

    PropertyInfo(String namespace, String name, Object value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
