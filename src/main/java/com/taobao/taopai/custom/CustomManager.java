/*
 * A process-wide singleton that picks a customizer provider for the current scene and serves
 * customizers from it. setTaopaiParameters compares the scene key of the new params with the
 * current one. On a change it releases both providers, instantiates the provider class registered
 * for the scene by reflection, and installs it as primary alongside a fresh default provider.
 * getCustomizer asks the primary provider first and falls back to the default one, while
 * getResourceId consults only the primary. installProvider, applyParams, getCustomizer and
 * getResourceId hold mLock while they touch the providers.
 */
package com.taobao.taopai.custom;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.custom.api.AbstractCustomizerProvider;
import com.taobao.taopai.custom.api.TaopaiCustomizer;
import com.taobao.taopai.custom.imp.defaultCustom.DefaultCustomizerProvider;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class CustomManager {

    private static final String DEFAULT = "default";

    private static CustomManager instance;
    /**
     * Maps a scene key to a provider class name. registerProvider overwrites any existing entry
     * for the same key.
     */
    private final HashMap<String, String> customizerClasses = new HashMap<>();
    private AbstractCustomizerProvider primaryProvider;
    private AbstractCustomizerProvider defaultProvider;
    private final ReentrantLock mLock = new ReentrantLock();
    /**
     * The last params passed to setTaopaiParameters, possibly null. applyParams stores them even
     * when the scene is unchanged.
     */
    private TaopaiParams currentParams;

    /**
     * Three scene keys map to the same class. DEFAULT backs any scene key that has no entry.
     */
    private CustomManager() {
        registerProvider("tbonion", "com.taobao.ugcvision.onion.OnionCustomizerProvider");
        registerProvider("tbonion_fitting_room", "com.taobao.ugcvision.onion.OnionCustomizerProvider");
        registerProvider("tbonion_rate", "com.taobao.ugcvision.onion.OnionCustomizerProvider");
        registerProvider(DEFAULT, "com.taobao.taopai.custom.imp.defaultCustom" +
                ".DefaultCustomizerProvider");
    }

    public static CustomManager getInstance() {
        synchronized (CustomManager.class) {
            if (null == instance) {
                instance = new CustomManager();
            }
            return instance;
        }
    }

    /**
     * Unknown keys fall back to DEFAULT; for example, a scene key "live" with no entry loads the
     * default provider class. The class needs an accessible no-argument constructor. A missing
     * class, an inaccessible constructor, or an object that is not an AbstractCustomizerProvider
     * all end in null.
     */
    private AbstractCustomizerProvider loadProvider() {
        String key = getSceneKey(currentParams);
        if (!customizerClasses.containsKey(key)) {
            key = DEFAULT;
        }
        String className = customizerClasses.get(key);
        AbstractCustomizerProvider customerObj = null;

        ClassLoader classLoader = getClass().getClassLoader();
        if (classLoader != null) {
            try {
                Class<?> c = classLoader.loadClass(className);
                Object obj = c.newInstance();
                if (obj == null) {
                    customerObj = null;
                } else {
                    if (obj instanceof AbstractCustomizerProvider) {
                        customerObj = (AbstractCustomizerProvider) obj;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        return customerObj;
    }

    /**
     * Loads the primary provider first, if there is one, then a new DefaultCustomizerProvider.
     * Both get currentParams, which applyParams has already replaced.
     */
    private void installProvider(AbstractCustomizerProvider provider) {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            primaryProvider = provider;
            if (null != primaryProvider) {
                primaryProvider.setTaopaiParameters(currentParams);
                primaryProvider.load();
            }

            if (null != defaultProvider) {
                defaultProvider.release();
            }
            defaultProvider = new DefaultCustomizerProvider();
            defaultProvider.setTaopaiParameters(currentParams);
            defaultProvider.load();
        } finally {
            lock.unlock();
        }
    }

    private boolean applyParams(TaopaiParams params) {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            // The comparison uses the old currentParams, because the finally block stores the new
            // params only afterwards, and it does so on this early return too. An unchanged scene
            // keeps both providers loaded.
            if (isSameScene(getSceneKey(params), getSceneKey(currentParams))) {
                return false;
            }
            if (null != primaryProvider) {
                primaryProvider.release();
                primaryProvider = null;
            }
            if (null != defaultProvider) {
                defaultProvider.release();
                defaultProvider = null;
            }

            // Null params return false after both providers are released. setTaopaiParameters
            // still reloads, because primaryProvider is now null and it takes its else branch,
            // where key "" falls back to DEFAULT.
            return null != params;
        } finally {
            currentParams = params;
            lock.unlock();
        }
    }

    private static boolean isSameScene(String scene1, String scene2) {
        // An empty or null key never matches. So a scene without bizScene or extensionScene, or a
        // first call while currentParams is null, always counts as a change.
        if (TextUtils.isEmpty(scene1) || TextUtils.isEmpty(scene2)) {
            return false;
        }
        return scene1.equals(scene2);
    }

    private static String getSceneKey(TaopaiParams params) {
        if (null == params) {
            return "";
        } else {
            // extensionScene wins over bizScene: with extensionScene "tbonion_rate", the key is
            // "tbonion_rate" whatever bizScene holds.
            if (TextUtils.isEmpty(params.extensionScene)) {
                return params.bizScene;
            } else {
                return params.extensionScene;
            }
        }
    }

    /**
     * Only the primary provider is released. The default provider stays, so getCustomizer keeps
     * answering from it.
     */
    public void releaseProvider() {
        if (primaryProvider != null) {
            primaryProvider.release();
            primaryProvider = null;
        }
    }

    public void registerProvider(String bizName, String provicerClassName) {
        customizerClasses.put(bizName, provicerClassName);
    }

    /**
     * The fallback order is primary, then default. This relies on setTaopaiParameters having
     * already installed defaultProvider.
     */
    public final TaopaiCustomizer getCustomizer(@TaopaiCustomizer.CustomFeature int customFeature) {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            TaopaiCustomizer t = null;
            if (primaryProvider != null) {
                t = primaryProvider.getCustomizer(customFeature);
            }
            if (t == null) {
                t = defaultProvider.getCustomizer(customFeature);
            }
            return t;
        } finally {
            lock.unlock();
        }
    }

    public int getResourceId(String iconName) {
        final ReentrantLock lock = this.mLock;
        lock.lock();
        try {
            // The default provider is never asked here, so without a primary the result is
            // INVALIED_RESID.
            if (primaryProvider != null) {
                return primaryProvider.getResourceId(iconName);
            }
            return AbstractCustomizerProvider.INVALIED_RESID;
        } finally {
            lock.unlock();
        }
    }

    public final void setTaopaiParameters(TaopaiParams params) {
        // An unchanged scene with a primary provider only passes currentParams to both providers
        // again. Every other case loads and installs providers again, which also replaces the
        // default provider. That includes an unchanged scene whose primary was never found or was
        // dropped by releaseProvider.
        if (!applyParams(params) && null != primaryProvider) {
            if (primaryProvider != null) {
                primaryProvider.setTaopaiParameters(currentParams);
            }
            if (defaultProvider != null) {
                defaultProvider.setTaopaiParameters(currentParams);
            }
        } else {
            AbstractCustomizerProvider provider = loadProvider();
            if (null == provider) {
                new LoadCustomizerProviderTask().execute(this);
            }
            // a scene whose provider is missing is served by the default provider alone
            installProvider(provider);
        }
    }

    private static final class LoadCustomizerProviderTask
            extends AsyncTask<CustomManager, Void, Void> {

        @Override
        protected Void doInBackground(CustomManager... customManagers) {
            return null;
        }
    }
}
