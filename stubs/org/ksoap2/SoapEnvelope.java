// Stand-in for org.ksoap2.SoapEnvelope (ksoap2-android SOAP client library, not served by any registry here).
// Only the members the app's callers use are kept.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public Object bodyIn;
    public Object bodyOut;

    // Only SOAP 1.1 (VER11) is spoken here, so the version is not kept.
    public SoapEnvelope(int version) {
    }
}
