package com.taobao.idlefish.dhh;

/**
 * The app's adapter for the redirect (302) monitor of incoming links, handed to the AFC deep-link SDK.
 */
public class Tfc302MonitorPlugin {
}
