// Stand-in for the site's access-control web service: a small SOAP 1.1 (.NET ASMX style) server over
// plain HTTP on 127.0.0.1, backed by the in-memory Site. Test and demo use only.
package standin.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves POST at /WebService/AccessWS.asmx (any path ending in .asmx). The method is the local name
 * of the Body's first child element, its parameters that element's children by local name. The
 * reply is {@code <XResponse xmlns="http://tempuri.org/"><XResult>} + the result XML as text; an
 * unknown method or a malformed request gets HTTP 500 with a soap:Fault.
 *
 * <p>Run: {@code java -cp <classes> standin.service.AccessWebService 18080}, then point the app at
 * 127.0.0.1:18080 with suffix WebService/AccessWS.asmx and log in as Administrator / admin123.
 */
public final class AccessWebService {
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private final HttpServer server;
    private final Site site = new Site();

    private AccessWebService(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with a freshly seeded site. */
    public static AccessWebService start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            AccessWebService service = new AccessWebService(http);
            http.createContext("/", service::handle);
            http.start();
            return service;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The site behind this server, for tests that want to call it directly. */
    public Site site() {
        return site;
    }

    public static void main(String[] args) {
        AccessWebService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stand-in access-control web service on http://127.0.0.1:" + service.port()
                + "/WebService/AccessWS.asmx (user " + Site.USER + ", password " + Site.PASSWORD + ")");
    }

    private void handle(HttpExchange x) throws IOException {
        try (x) {
            byte[] body = x.getRequestBody().readAllBytes();
            if (!x.getRequestURI().getPath().toLowerCase().endsWith(".asmx")) {
                send(x, 404, "text/plain; charset=utf-8", "Not found");
                return;
            }
            Element call;
            try {
                call = firstChild(body(parse(body)));
            } catch (Exception e) {
                call = null;
            }
            if (call == null) {
                fault(x, "soap:Client", "Malformed SOAP request");
                return;
            }
            String method = call.getLocalName();
            Map<String, String> params = new HashMap<>();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element e) params.put(e.getLocalName(), e.getTextContent());
            String result;
            try {
                result = site.call(method, params);
            } catch (RuntimeException e) {
                fault(x, "soap:Server", "Server error: " + e);
                return;
            }
            if (result == null) {
                fault(x, "soap:Client", "Unknown method: " + method);
                return;
            }
            send(x, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><"
                    + method + "Result>" + escape(result) + "</" + method + "Result></" + method + "Response>"));
        }
    }

    private static Document parse(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
    }

    private static Element body(Document d) {
        Element env = d.getDocumentElement();
        if (!"Envelope".equals(env.getLocalName())) return null;
        for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element e && "Body".equals(e.getLocalName())) return e;
        return null;
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element e) return e;
        return null;
    }

    private static void fault(HttpExchange x, String code, String text) throws IOException {
        send(x, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code + "</faultcode><faultstring>"
                + escape(text) + "</faultstring></soap:Fault>"));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange x, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }
}
