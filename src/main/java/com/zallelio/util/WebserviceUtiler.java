package com.zallelio.util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * One call of the site's web service: a SOAP 1.1 request in .NET style to url, whose SOAPAction is
 * the namespace followed by the method, with the parameters in the order they are given.
 */
public class WebserviceUtiler {
    private String nameSpace;
    private String methodName;
    private String url;
    private String[] paramsNames;
    private Object[] paramsValues;

    public WebserviceUtiler(String nameSpace, String methodName, String url,
                            String[] paramsNames, Object[] paramsValues) {
        this.nameSpace = nameSpace;
        this.methodName = methodName;
        this.url = url;
        this.paramsNames = paramsNames;
        this.paramsValues = paramsValues;
    }

    /** Sends the call and returns the envelope, its bodyIn set from the reply. */
    public SoapSerializationEnvelope getWebServicesReturner() throws IOException, XmlPullParserException {
        SoapObject request = new SoapObject(nameSpace, methodName);
        for (int i = 0; i < paramsNames.length; i++) {
            request.addProperty(paramsNames[i], paramsValues[i]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        new HttpTransportSE(url).call(nameSpace + methodName, envelope);
        return envelope;
    }
}
