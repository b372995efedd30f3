package com.taobao.idlefish.dhh;

/**
 * The app's adapter for the login state an incoming link may need, handed to the AFC deep-link SDK.
 */
public class TfcLoginImp {
}
