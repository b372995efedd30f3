package com.taobao.taopai.business.util;

/**
 * Settings the host sets at run time (see {@link OrangeUtil#setRuntimeConfiguration}); they take
 * precedence over the remote config.
 */
public interface RuntimeConfiguration {

    Key<Boolean> KEY_IMAGE_QUERY_NO_SIZE = new Key<>("imageQueryNoSize", false);

    boolean isOpened();

    boolean hasMusicPaster();

    /**
     * A remote config key and its default value.
     */
    final class Key<T> {
        public final String name;
        public final T value;

        public Key(String name, T value) {
            this.name = name;
            this.value = value;
        }
    }
}
