/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.AttributeInfo (not served): an XML
 * attribute of a SoapObject.
 */
package org.ksoap2.serialization;

/**
 * A plain holder: each setter stores its value and the matching getter returns it unchanged.
 */
public class AttributeInfo {

    private String namespace = "";
    private String name;
    private Object value;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
