/*
 * Parses UI XML from a string, reader or stream into a `UiXmlNode` tree using a hardened SAX
 * parser. Each call creates its own SAX parser and `NodeBuildingHandler`. The handler keeps a
 * stack of open elements, adds text to the top element and, at each end tag, turns that element
 * into an immutable node attached to its parent. Checked parser and IO exceptions come back as
 * `UiXmlParseException`, and the class itself has no fields.
 */
package com.weldazo.voxelui.client.ui.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses UI XML through a restricted SAX pipeline and builds a compact immutable node tree.
 *
 * <p>The parser disables DOCTYPE declarations and external entities. The returned structure is
 * normalized to make mapper code simpler: leading/trailing whitespace is trimmed and whitespace
 * runs are collapsed into single spaces.
 */
public final class UiXmlParser {
    /**
     * Parses a UI document from plain XML text.
     */
    public UiXmlNode parse(String xml) {
        // Blank text is rejected before SAX runs, with a clearer message than the parser would
        // give.
        if (xml == null || xml.isBlank()) {
            throw new UiXmlParseException("XML input is empty");
        }
        return parse(new StringReader(xml));
    }

    /**
     * Parses a UI document from a reader.
     */
    public UiXmlNode parse(Reader reader) {
        if (reader == null) {
            throw new UiXmlParseException("XML reader is null");
        }

        try {
            InputSource source = new InputSource(reader);
            return parse(source);
        } catch (ParserConfigurationException | SAXException | IOException exception) {
            throw new UiXmlParseException("Failed to parse UI XML", exception);
        }
    }

    /**
     * Parses a UI document from an input stream.
     */
    public UiXmlNode parse(InputStream inputStream) {
        if (inputStream == null) {
            throw new UiXmlParseException("XML input stream is null");
        }

        try {
            // With a byte stream, SAX works out the character encoding from the XML declaration or
            // byte order mark itself.
            InputSource source = new InputSource(inputStream);
            return parse(source);
        } catch (ParserConfigurationException | SAXException | IOException exception) {
            throw new UiXmlParseException("Failed to parse UI XML", exception);
        }
    }

    private UiXmlNode parse(InputSource source) throws ParserConfigurationException, SAXException, IOException {
        // A fresh handler per call keeps the stack and root from one document out of the next.
        SAXParser parser = newSaxParser();
        NodeBuildingHandler handler = new NodeBuildingHandler();
        parser.parse(source, handler);
        // Throws if no top-level element was ever closed.
        return handler.root();
    }

    private static SAXParser newSaxParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness, element and attribute names are the names as written, such
        // as "ui:button", which is why the handler reads `qName`.
        factory.setNamespaceAware(false);
        factory.setXIncludeAware(false);
        // Turns on secure processing in the factory.
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // A document with a DOCTYPE fails as a `SAXException` and is reported as a parse failure.
        // A factory that does not recognize one of these features throws here, and that also
        // surfaces as "Failed to parse UI XML".
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return factory.newSAXParser();
    }

    /**
     * For example, "  Hello \n   world  " becomes "Hello world", and null or whitespace-only text
     * becomes "".
     */
    private static String normalizeText(String value) {
        if (value == null || value.isBlank()) {
            return "";
        }
        return value.trim().replaceAll("\\s+", " ");
    }

    /**
     * Collects SAX events into nodes: start pushes an element, characters add to the top element,
     * end pops and attaches.
     */
    private static final class NodeBuildingHandler extends DefaultHandler {
        private final Deque<MutableNode> stack = new ArrayDeque<>();
        private UiXmlNode root;
        private Locator locator;

        @Override
        public void setDocumentLocator(Locator locator) {
            this.locator = locator;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            Map<String, String> attributeMap = new LinkedHashMap<>();
            for (int i = 0; i < attributes.getLength(); i++) {
                attributeMap.put(attributes.getQName(i), attributes.getValue(i));
            }
            // SAX locators report the line where the current event ends, so this is the line of
            // the start tag's closing `>`, or -1 when the parser supplies no locator.
            int line = this.locator == null ? -1 : this.locator.getLineNumber();
            this.stack.push(new MutableNode(qName, attributeMap, line));
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // Characters may arrive in several chunks, and text on both sides of a child is added
            // to the same buffer, so `<a>x<b/>y</a>` gives "xy". Text outside any element is
            // dropped.
            if (!this.stack.isEmpty()) {
                this.stack.peek().text.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Guards against an end event with no open element.
            if (this.stack.isEmpty()) {
                return;
            }

            MutableNode current = this.stack.pop();
            UiXmlNode builtNode = current.build();
            // An empty stack after the pop means the outermost element has just closed, and it
            // becomes the root.
            if (this.stack.isEmpty()) {
                this.root = builtNode;
                return;
            }

            this.stack.peek().children.add(builtNode);
        }

        UiXmlNode root() {
            if (this.root == null) {
                throw new UiXmlParseException("XML document has no root element");
            }
            return this.root;
        }
    }

    /**
     * Mutable builder for an open element; `build` hands its collections to the `UiXmlNode`
     * constructor, which copies them.
     */
    private static final class MutableNode {
        private final String name;
        private final Map<String, String> attributes;
        private final int sourceLine;
        private final List<UiXmlNode> children = new ArrayList<>();
        private final StringBuilder text = new StringBuilder();

        private MutableNode(String name, Map<String, String> attributes, int sourceLine) {
            this.name = name;
            this.attributes = attributes;
            this.sourceLine = sourceLine;
        }

        private UiXmlNode build() {
            // Text is normalized once, when the element closes and all of its chunks have been
            // collected.
            return new UiXmlNode(name, attributes, children, normalizeText(text.toString()), sourceLine);
        }
    }
}
