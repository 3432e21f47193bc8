/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject (not served): an XML element
 * of a SOAP body, with its attributes and its child elements (properties) in order.
 * SoapSerializationEnvelope writes and parses it.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<AttributeInfo> attributes = new ArrayList<>();
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String namespace, String name, Object value) {
        properties.add(new PropertyInfo(namespace, name, value));
        return this;
    }

    public SoapObject addSoapObject(SoapObject soapObject) {
        properties.add(new PropertyInfo(soapObject.getNamespace(), soapObject.getName(), soapObject));
        return this;
    }

    public SoapObject addAttribute(String name, Object value) {
        return addAttribute("", name, value);
    }

    public SoapObject addAttribute(String namespace, String name, Object value) {
        AttributeInfo attribute = new AttributeInfo();
        attribute.setNamespace(namespace);
        attribute.setName(name);
        attribute.setValue(value);
        return addAttribute(attribute);
    }

    public SoapObject addAttribute(AttributeInfo attribute) {
        attributes.add(attribute);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    /**
     * @throws RuntimeException when there is no such property, as ksoap2 does
     */
    public Object getProperty(String name) {
        for (PropertyInfo property : properties) {
            if (property.getName().equals(name)) {
                return property.getValue();
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    /**
     * In this stub the attribute count is package-private, so it is reachable only from the
     * envelope in this package. In ksoap2 it is a public method that any caller can use.
     */
    int getAttributeCount() {
        return attributes.size();
    }

    AttributeInfo getAttributeInfo(int index) {
        return attributes.get(index);
    }

    /**
     * @throws RuntimeException when there is no such attribute, as ksoap2 does
     */
    public Object getAttribute(String name) {
        for (AttributeInfo attribute : attributes) {
            if (attribute.getName().equals(name)) {
                return attribute.getValue();
            }
        }
        throw new RuntimeException("illegal attribute: " + name);
    }

    public String getAttributeAsString(String name) {
        return String.valueOf(getAttribute(name));
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo property : properties) {
            text.append(property.getName()).append('=').append(property.getValue()).append("; ");
        }
        return text.append('}').toString();
    }
}
