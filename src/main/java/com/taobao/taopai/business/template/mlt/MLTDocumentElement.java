/*
 * Parses a template XML file with the JDK DOM parser: each direct child of the root named
 * producer, playlist or tractor becomes an MLTProducer in mlt, in document order, and a
 * record_attr child is read as JSON into RecordAttr with fastjson. Other root children, and nested
 * elements other than property, track, entry and filter, are ignored. findProducer resolves the
 * ids that producers list in their tracks, which is how callers walk from one producer to those it
 * plays.
 */
package com.taobao.taopai.business.template.mlt;

import com.alibaba.fastjson.JSON;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A recording template: an MLT-style XML document. Its top-level producers (&lt;producer&gt;,
 * &lt;playlist&gt;, &lt;tractor&gt;, each with &lt;property name=".."&gt; values, &lt;track
 * producer=".."/&gt; or &lt;entry producer=".."/&gt; references and &lt;filter
 * mlt_service=".."&gt; children) are kept in document order, the main one last; a
 * &lt;record_attr&gt; element holds the recorder settings as JSON.
 */
public class MLTDocumentElement {

    /** the producers, in document order */
    public MLTProducer[] mlt = new MLTProducer[0];

    /** the folder the document was read from; resources are relative to it */
    public File baseDir;

    /**
     * Stays null when the document has no record_attr element; with several, the last one read
     * wins.
     */
    private RecordAttr recordAttr;

    public RecordAttr getRecordAttr() {
        return recordAttr;
    }

    /**
     * Linear search returning the first producer with that id, so with duplicate ids the earlier
     * one wins; a null id or no match gives null.
     */
    public MLTProducer findProducer(String id) {
        for (MLTProducer producer : mlt) {
            if (id != null && id.equals(producer.id)) {
                return producer;
            }
        }
        return null;
    }

    /**
     * Throws whatever the parser or fastjson throws on unreadable XML or bad record_attr JSON;
     * baseDir is null when the file has no parent folder.
     */
    public static MLTDocumentElement parse(File file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        MLTDocumentElement document = new MLTDocumentElement();
        document.baseDir = file.getParentFile();
        List<MLTProducer> producers = new ArrayList<>();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // DOM also returns text, whitespace and comments as child nodes, and these are
            // skipped.
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            String name = element.getTagName();
            if ("record_attr".equals(name)) {
                document.recordAttr = JSON.parseObject(element.getTextContent().trim(), RecordAttr.class);
            } else if ("producer".equals(name) || "playlist".equals(name) || "tractor".equals(name)) {
                producers.add(parseProducer(element));
            }
        }
        // Replaces the initial empty array, so mlt is not null after parse even when there are no
        // producers.
        document.mlt = producers.toArray(new MLTProducer[0]);
        return document;
    }

    private static MLTProducer parseProducer(Element element) {
        MLTProducer producer = new MLTProducer();
        producer.id = element.getAttribute("id");
        producer.type = element.getTagName();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element child = (Element) node;
            String name = child.getTagName();
            if ("property".equals(name)) {
                // A repeated property name keeps the last value read.
                producer.properties.put(child.getAttribute("name"), child.getTextContent().trim());
            } else if ("track".equals(name) || "entry".equals(name)) {
                // Track and entry both append to the same list, so a playlist's entries and a
                // tractor's tracks are walked alike.
                producer.tracks.add(child.getAttribute("producer"));
            } else if ("filter".equals(name)) {
                String service = child.getAttribute("mlt_service");
                // The subclass is chosen by service name so finders can tell face and colour table
                // filters apart with instanceof; any other service becomes a plain
                // MLTFilterElement.
                MLTFilterElement filter = MLTGLFaceFilterElement.SERVICE.equals(service) ? new MLTGLFaceFilterElement()
                        : MLTGLTableFilterElement.SERVICE.equals(service) ? new MLTGLTableFilterElement()
                        : new MLTFilterElement();
                filter.service = service;
                // getElementsByTagName searches all descendants, so property elements nested
                // deeper inside the filter are collected too.
                NodeList properties = child.getElementsByTagName("property");
                for (int j = 0; j < properties.getLength(); j++) {
                    Element property = (Element) properties.item(j);
                    filter.properties.put(property.getAttribute("name"), property.getTextContent().trim());
                }
                producer.filters.add(filter);
            }
        }
        return producer;
    }

    /**
     * The recorder settings of a template.
     */
    public static class RecordAttr {
        /** 0 back camera, 1 front */
        public int facing;
        public int speedLevel;
        public boolean selfTimer;
        /**
         * Each switch is null when the JSON omits it, so callers check for null before reading
         * off.
         */
        public Switch musicSwitch;
        public Switch pasterSwitch;
        public Switch rateSwitch;
        public FilterConfig filterConfig;

        public int getFacing() {
            return facing;
        }

        public int getSpeedLevel() {
            return speedLevel;
        }

        public boolean isSelfTimerEnabled() {
            return selfTimer;
        }
    }

    /**
     * A feature of the recorder the template turns off.
     */
    public static class Switch {
        public boolean off;
    }

    public static class FilterConfig {
        public boolean showRecordFilter;
    }
}
