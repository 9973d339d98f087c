// Stand-in for org.ksoap2.serialization.SoapObject (ksoap2-android SOAP client library, not served by any
// registry here). A named element with ordered properties; toString() prints "Name{prop=value; prop2=value2; }",
// which the app's screens cut up by the first '=' and the last ';'.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<String>();
    private final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append(name).append('{');
        for (int i = 0; i < propertyNames.size(); i++) {
            text.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
        }
        text.append('}');
        return text.toString();
    }
}
