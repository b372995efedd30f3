/*
 * Resolves a configuration key by choosing among conditional values with XPath boolean selectors.
 * Each source function is tried in order, and within a source the entries key#0#selector,
 * key#1#selector and so on are evaluated until one is true or none is left. The value stored under
 * the matching key#N, or else under the plain key, is returned. Selector variables come from a map
 * that setVariables installs on the shared XPath object.
 */
package com.taobao.tixel.configuration.filter;

import com.taobao.tixel.api.function.Function;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * Resolve multiple policies for a key with a selector.
 */
public class XPathPolicyFilter implements Function
{
    private static final String TAG = "XPathPolicyFilter";

    public static final String SELECTOR_SEPARATOR = "#";
    public static final String SELECTOR_SUFFIX = SELECTOR_SEPARATOR + "selector";

    private final XPath xpath;

    /**
     * Value sources, queried in array order; the first non-null result wins.
     */
    private final Function<String, String> [] selectorFunctions;

    public XPathPolicyFilter(XPathFactory xPathFactory, Function<String, String> ... selectorFunctions)
    {
        this.xpath = xPathFactory.newXPath();
        this.selectorFunctions = selectorFunctions;
    }

    public static XPathPolicyFilter create(Function<String, String> ... selectorFunctions)
    {
        return new XPathPolicyFilter(XPathFactory.newInstance(), selectorFunctions);
    }

    /**
     * A missing or null variable evaluates as "", so a selector comparing it to a string simply
     * fails to match.
     */
    static final Object lookupVariable(Map input, QName qName)
    {
        Object inp = input.get(qName.getLocalPart());
        if (null != inp) {
            return inp;
        }
        else {
            return "";
        }
    }

    /**
     * For key "fps" this looks up "fps#0#selector". When that expression is true it returns the
     * value of "fps#0"; otherwise it moves on to "fps#1#selector". The scan stops at the first
     * index whose selector is absent.
     */
    private String resolveWithSelectors(Function<String, String> selectorFunction, String key)
    {
        int index = 0;
        while (true)
        {
            // Indices must be contiguous: a gap at index N hides every selector after it.
            String expression = selectorFunction.apply(key + SELECTOR_SEPARATOR + index + SELECTOR_SUFFIX);
            if (null == expression) {
                break;
            }

            boolean result = false;
            try {
                // There is no context node, so the outcome depends on the expression and its
                // variables.
                result = (boolean) this.xpath.evaluate(expression, (Object) null, XPathConstants.BOOLEAN);
            }
            catch (XPathExpressionException e) {
            }
            // A selector that fails to parse or evaluate leaves result false and is skipped like a
            // non-matching one.
            if (result) {
                return selectorFunction.apply(key + SELECTOR_SEPARATOR + index);
            }
            ++index;
        }

        /* if all of the selectors does not match, return unconditioned value. */
        return selectorFunction.apply(key);
    }

    /**
     * The lambda holds the map itself, so later changes to it are seen by later evaluations; until
     * this is called the XPath object has no variable resolver set.
     */
    public void setVariables(Map<String, Object> variables)
    {
        this.xpath.setXPathVariableResolver(qName -> XPathPolicyFilter.lookupVariable(variables, qName));
    }

    @Override
    public Object apply(Object key)
    {
        return this.filter((String) key);
    }

    /**
     * If a source yields null for every selector and for the plain key, the next source is tried;
     * null comes back only when all sources do.
     */
    public String filter(String key)
    {
        for (Function<String, String> selectorFunction : this.selectorFunctions)
        {
            String value = this.resolveWithSelectors(selectorFunction, key);
            if (null != value) {
                return value;
            }
        }
        return null;
    }
}
