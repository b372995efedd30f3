/*
 * Checks XPathPolicyFilter's key lookup across two sources. For a key, the remote function is
 * first asked for numbered policy entries, each with a selector: an XPath expression over the
 * filter's variables that decides whether that policy's value is used. If no policy matches, the
 * remote plain value is used. Only a key the remote source lacks is read from the asset
 * properties.
 */
package com.taobao.tixel.configuration.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.configuration.source.PropertiesConfigurationSource;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class XPathPolicyFilterTest {

    @SuppressWarnings("unchecked")
    @Test
    public void selectorPicksPolicyAndSourcesFallBackInOrder() {
        final Map<String, String> remote = new HashMap<>();
        // Policies are numbered from 0 under "key#n", each with its expression under
        // "key#n#selector"; "a" itself holds the plain value.
        remote.put("a#0#selector", "$brand = 'acme' and $version > 20");
        remote.put("a#0", "for-acme");
        // A selector that does not parse raises no exception; that policy is simply not taken.
        remote.put("a#1#selector", "this is not xpath (");
        remote.put("a#1", "broken");
        remote.put("a", "plain");

        final Properties assets = new Properties();
        assets.setProperty("b", "from-assets");
        // This value is never returned, because the remote source already has "a".
        assets.setProperty("a", "ignored");

        XPathPolicyFilter filter = XPathPolicyFilter.create(
                new Function<String, String>() {
                    @Override
                    public String apply(String key) {
                        return remote.get(key);
                    }
                },
                new PropertiesConfigurationSource(() -> assets));

        Map<String, Object> variables = new HashMap<>();
        variables.put("brand", "acme");
        variables.put("version", 26);
        filter.setVariables(variables);

        assertEquals("for-acme", filter.filter("a"));

        // the map is read at evaluation time; an unmatched or broken selector gives the plain value
        variables.put("brand", "other");
        // With brand "other", policy 0's selector is false and policy 1's cannot be evaluated, so
        // the plain remote value wins.
        assertEquals("plain", filter.filter("a"));

        assertEquals("from-assets", filter.filter("b"));
        // A key in neither source gives null.
        assertNull(filter.filter("c"));
    }
}
