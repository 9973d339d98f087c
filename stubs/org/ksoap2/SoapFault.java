// Stand-in for org.ksoap2.SoapFault (ksoap2-android SOAP client library, not served by any registry here).
// A SOAP 1.1 fault received from the service.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
