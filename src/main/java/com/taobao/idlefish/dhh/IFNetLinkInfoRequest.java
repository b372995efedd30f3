package com.taobao.idlefish.dhh;

/**
 * The app's adapter for the link info request of an incoming link, handed to the AFC deep-link SDK.
 */
public class IFNetLinkInfoRequest {
}
