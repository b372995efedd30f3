// Stand-in for the UT ABTest SDK, which can't be had. No experiment server can be reached: the
// experiments a client is in are read from the local preferences file "utabtest" (key
// "component/module", value a JSON object of variable names to values), which a run or a test can
// set; an experiment that is not there gives null, as the SDK does for no experiment.
package com.alibaba.ut.abtest;

import android.content.Context;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UTABTest {

    public static final String PREFS = "utabtest";

    private static volatile Context sContext;
    private static volatile Configuration sConfiguration;
    private static volatile String sServer;
    private static volatile String sUserNick;
    private static volatile String sUserId;

    public static class Configuration {
        UTABMethod method = UTABMethod.Pull;
        boolean debug;
        UTABEnvironment environment = UTABEnvironment.Product;
    }

    public static class ConfigurationBuilder {
        private final Configuration configuration = new Configuration();

        public ConfigurationBuilder a(UTABMethod method) {
            configuration.method = method;
            return this;
        }

        public ConfigurationBuilder a(boolean debug) {
            configuration.debug = debug;
            return this;
        }

        public ConfigurationBuilder a(UTABEnvironment environment) {
            if (environment != null) {
                configuration.environment = environment;
            }
            return this;
        }

        public Configuration a() {
            return configuration;
        }
    }

    public static ConfigurationBuilder newConfigurationBuilder() {
        return new ConfigurationBuilder();
    }

    public static void initialize(Context context, Configuration configuration) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sConfiguration = configuration;
    }

    public static void activateServer(String server) {
        sServer = server;
    }

    public static void updateUserAccount(String nick, String userId) {
        sUserNick = nick;
        sUserId = userId;
    }

    public static VariationSet activate(String component, String module) {
        return getVariations(component, module, null);
    }

    public static VariationSet activate(String component, String module, Map<String, Object> attributes, Object pageObject) {
        return getVariations(component, module, attributes);
    }

    public static VariationSet getVariations(String component, String module, Map<String, Object> attributes) {
        Context context = sContext;
        if (context == null || component == null || module == null) {
            return null;
        }
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(component + "/" + module, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Map<String, String> values = new LinkedHashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, obj.optString(key, null));
            }
            return new VariationSet(values);
        } catch (Exception e) {
            return null;
        }
    }
}
