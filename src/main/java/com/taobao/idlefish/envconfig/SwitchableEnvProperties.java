package com.taobao.idlefish.envconfig;

/**
 * Configuration of a build whose environment may be switched while it runs (debug builds);
 * PEnv.isSwitchable tells the two apart.
 */
public class SwitchableEnvProperties extends EnvProperties {
}
