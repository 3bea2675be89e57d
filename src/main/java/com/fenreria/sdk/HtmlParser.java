/*
 * Hooks into Html.fromHtml so a TagListener sees every element's start and end. The first
 * handleTag call swaps this object in as the XMLReader's content handler and keeps the reader's
 * original handler as delegate. From then on, each SAX event is forwarded to the delegate, and
 * startElement and endElement also call the listener with the output Editable. tagStack pairs each
 * end event with its start.
 */
package com.fenreria.sdk;

import android.text.Editable;
import android.text.Html;

import java.util.ArrayDeque;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class HtmlParser implements Html.TagHandler, ContentHandler {
    /**
     * Holds one flag per open element, pushed in startElement and popped in endElement. A false
     * flag forwards the end event to the delegate, and every push here is false.
     */
    private final ArrayDeque<Boolean> tagStack = new ArrayDeque<>();
    /**
     * Set together with the handler swap in handleTag, so forwarding only begins once it is
     * non-null.
     */
    private ContentHandler delegate;
    private Editable output;
    private final TagListener tagListener;

    /**
     * Matches on the attribute's local name, case-sensitively, and returns null when no attribute
     * matches.
     */
    public static String getAttribute(Attributes attributes, String name) {

        int length = attributes.getLength();

        for (int i = 0; i < length; i++) {
            if (name.equals(attributes.getLocalName(i))) {
                return attributes.getValue(i);
            }
        }

        return null;
    }

    public HtmlParser(TagListener tagListener) {
        this.tagListener = tagListener;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        delegate.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        delegate.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (!tagStack.removeLast().booleanValue()) {
            delegate.endElement(uri, localName, qName);
        }
        // The listener hears the end after the delegate has closed the element; attributes are
        // null.
        this.tagListener.handleTag(false, localName, this.output, null);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        delegate.endPrefixMapping(prefix);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable editable, XMLReader xmlReader) {
        // Take over the reader's content handler on the first custom tag
        if (this.delegate == null) {
            this.output = editable;
            this.delegate = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
            // This false stands for the custom tag that is already open when the swap happens, so
            // that tag's endElement pops a matching entry.
            this.tagStack.addLast(Boolean.valueOf(false));
        }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        delegate.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        delegate.processingInstruction(target, data);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        delegate.setDocumentLocator(locator);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        delegate.skippedEntity(name);
    }

    @Override
    public void startDocument() throws SAXException {
        delegate.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The listener runs before the delegate handles the start, and its boolean result is not
        // used here.
        this.tagListener.handleTag(true, localName, this.output, attributes);
        tagStack.addLast(Boolean.valueOf(false));
        this.delegate.startElement(uri, localName, qName, attributes);
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        delegate.startPrefixMapping(prefix, uri);
    }

    /**
     * Told of each element's start (with its attributes) and end (attributes null).
     */
    public interface TagListener {
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }
}
