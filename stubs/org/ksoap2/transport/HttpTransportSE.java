// Stand-in for org.ksoap2.transport.HttpTransportSE (ksoap2-android SOAP client library, not served by any
// registry here). Posts a SOAP 1.1 request over HttpURLConnection and parses the reply with org.xmlpull.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final int TIMEOUT = 20000;

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        envelope.bodyIn = null;
        byte[] request = writeRequest(envelope.bodyOut).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }

            int status = connection.getResponseCode();
            if (status < 400) {
                byte[] reply = readAll(connection.getInputStream());
                envelope.bodyIn = parseBody(reply);
            } else {
                byte[] reply = readAll(connection.getErrorStream());
                try {
                    envelope.bodyIn = parseBody(reply);
                } catch (XmlPullParserException | IOException e) {
                    throw new IOException("HTTP " + status + " " + connection.getResponseMessage(), e);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String writeRequest(Object body) {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
        xml.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
        xml.append(" xmlns:soap=\"").append(SOAP_ENV).append("\">");
        xml.append("<soap:Body>");
        if (body instanceof SoapObject) {
            writeObject(xml, (SoapObject) body, true);
        }
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString();
    }

    private static void writeObject(StringBuilder xml, SoapObject object, boolean withNamespace) {
        xml.append('<').append(object.getName());
        if (withNamespace && object.getNamespace() != null && object.getNamespace().length() > 0) {
            xml.append(" xmlns=\"").append(escape(object.getNamespace())).append('"');
        }
        xml.append('>');
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getProperty(i);
            if (value instanceof SoapObject) {
                writeObject(xml, (SoapObject) value, false);
            } else if (value == null) {
                xml.append('<').append(name).append("/>");
            } else {
                xml.append('<').append(name).append('>');
                xml.append(escape(value.toString()));
                xml.append("</").append(name).append('>');
            }
        }
        xml.append("</").append(object.getName()).append('>');
    }

    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                default:
                    escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("No response body");
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int count;
            while ((count = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, count);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Object parseBody(byte[] reply) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new ByteArrayInputStream(reply), null);

        // Find soap:Body, then its first child element.
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                break;
            }
            event = parser.next();
        }
        if (event == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("No SOAP Body in the reply");
        }
        event = parser.nextTag();
        if (event != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("Empty SOAP Body in the reply");
        }
        if ("Fault".equals(parser.getName())) {
            return readFault(parser);
        }
        return readObject(parser);
    }

    /**
     * Only faultstring is kept here; ksoap2's SoapFault also carries faultcode, faultactor and
     * detail.
     */
    private static SoapFault readFault(XmlPullParser parser) throws XmlPullParserException, IOException {
        String faultstring = null;
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String text = readContent(parser);
            if ("faultstring".equals(name)) {
                faultstring = text;
            }
        }
        return new SoapFault(faultstring);
    }

    // Parser is on a START_TAG; reads the element up to its END_TAG.
    private static SoapObject readObject(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            object.addProperty(name, readValue(parser));
        }
        return object;
    }

    // Parser is on a START_TAG; returns its text, or a nested SoapObject when it has element children.
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        StringBuilder text = new StringBuilder();
        SoapObject nested = null;
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (nested == null) {
                    nested = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                nested.addProperty(childName, readValue(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of the reply");
            }
            event = parser.next();
        }
        // Text-only elements come back as plain Strings here, whereas ksoap2 wraps such values in
        // SoapPrimitive.
        return nested != null ? nested : text.toString();
    }

    private static String readContent(XmlPullParser parser) throws XmlPullParserException, IOException {
        return readValue(parser).toString();
    }
}
