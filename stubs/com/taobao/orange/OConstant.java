// Stand-in for the Orange SDK's OConstant: environments, server types, update modes and the
// default hosts per environment. The config server can't be had: every default host is this
// machine, or the host named by the system property "orange.host".
package com.taobao.orange;

public class OConstant {
    private static final String HOST = System.getProperty("orange.host", "localhost");

    public enum ENV {
        ONLINE(0),
        PREPARE(1),
        TEST(2);

        private final int envMode;

        ENV(int envMode) {
            this.envMode = envMode;
        }

        public int getEnvMode() {
            return envMode;
        }
    }

    public enum SERVER {
        TAOBAO,
        YOUKU
    }

    public enum UPDMODE {
        O_XMD,
        O_ALL,
        O_EVENT
    }

    /** Indexed by env mode. */
    public static final String[][] PROBE_HOSTS = {{HOST}, {HOST}, {HOST}};
    public static final String[] DC_TAOBAO_HOSTS = {HOST, HOST, HOST};
    public static final String[] DC_YOUKU_HOSTS = {HOST, HOST, HOST};
    public static final String[] ACK_TAOBAO_HOSTS = {HOST, HOST, HOST};
    public static final String[] ACK_YOUKU_HOSTS = {HOST, HOST, HOST};
}
