// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android SOAP client library, not
// served by any registry here). Holds the outgoing SoapObject and the parsed reply.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (bodyIn instanceof SoapObject) {
            SoapObject reply = (SoapObject) bodyIn;
            return reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
        }
        return null;
    }
}
