package com.taobao.idlefish.card.weexcard;

/**
 * The native card component of Weex pages, registered as "xncard".
 */
public class NWComponent {
}
