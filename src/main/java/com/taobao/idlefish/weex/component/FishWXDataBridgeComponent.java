package com.taobao.idlefish.weex.component;

/**
 * The data bridge component of Weex pages, registered as "dataBridge".
 */
public class FishWXDataBridgeComponent {
}
