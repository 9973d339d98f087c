// Stand-in for Android's platform SAXParserFactory (the namespace-aware Expat-based parser). Under Robolectric
// SAXParserFactory.newInstance() would give the JDK's non-namespace-aware factory, so handlers would get an
// empty localName. Registered through META-INF/services for the Robolectric runs only.
package standin.sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class PlatformSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory delegate;

    public PlatformSAXParserFactory() {
        delegate = SAXParserFactory.newDefaultInstance();
        delegate.setNamespaceAware(true);
        super.setNamespaceAware(true);
    }

    @Override
    public void setNamespaceAware(boolean awareness) {
        // The platform parser is always namespace-aware.
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        delegate.setValidating(isValidating());
        return delegate.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        delegate.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return delegate.getFeature(name);
    }
}
