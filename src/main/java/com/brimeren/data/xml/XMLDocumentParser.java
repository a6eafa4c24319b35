/*
 * Reads XML with dom4j and turns it into a DocumentComponent tree. parse configures a SAXReader,
 * reads the document and hands its root element to parseElement. parseElement recursively copies
 * each element's name, text, attributes and child elements. Any failure while reading or
 * converting is rethrown as IllegalArgumentException.
 */
package com.brimeren.data.xml;

import com.brimeren.data.ComponentAttribute;
import com.brimeren.data.DocumentComponent;
import com.brimeren.data.DocumentParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XMLDocumentParser implements DocumentParser{

    @Override
    public DocumentComponent parse(Reader reader) {
        SAXReader saxReader = new SAXReader();
        // Keep external entities and DTDs from being resolved
        try {
            // The catch below ignores failures from these calls, so parsing goes on with the
            // reader's defaults if a feature is not supported.
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }catch (Exception ex){
        }
        DocumentComponent main = null;
        try {
            Document doc = saxReader.read(reader);
            Element rootElement = doc.getRootElement();
            // main is still null, so parseElement creates the root component.
            main = parseElement(rootElement, main);
        }catch (Exception ex){
            // Wraps every exception from reading or from parseElement and keeps it as the cause.
            throw new IllegalArgumentException("The document cannot be read as XML", ex);
        }
        return main;
    }

    /**
     * Fills the given component, or a new one when it is null, and returns it.
     */
    public DocumentComponent parseElement(Element element, DocumentComponent component){
        if(component == null){
            component = new DocumentComponent();
        }
        component.setName(element.getName());
        // getText takes only this element's own text, so for <a>x<b>y</b></a> the value is "x".
        component.setValue(element.getText());

        // The attribute list is created only when at least one attribute exists, so an element
        // without attributes leaves the attributes unset.
        if(element.attributes()!= null && element.attributes().size() > 0){
            component.setAttributes(new ArrayList<ComponentAttribute>());
            Iterator attributeIterator = element.attributes().iterator();
            while(attributeIterator.hasNext()){
                Attribute attribute = (Attribute) attributeIterator.next();
                ComponentAttribute at = new ComponentAttribute();
                at.setName(attribute.getName());
                at.setValue(attribute.getValue());
                component.getAttributes().add(at);
            }
        }

        // Children are converted depth-first in document order, and an element without children
        // gets no composite list, which ends the recursion.
        if(element.elements()!= null && element.elements().size() > 0){
            List<DocumentComponent> result = new ArrayList<DocumentComponent>();
            Iterator elementIterator=element.elements().iterator();
            while(elementIterator.hasNext()){
                Element elm = (Element)elementIterator.next();
                DocumentComponent cmp = null;
                // Passing null gives each child its own new component.
                cmp = parseElement(elm, cmp);
                result.add(cmp);
            }
            component.setComposite(result);
        }
        return component;
    }
}
