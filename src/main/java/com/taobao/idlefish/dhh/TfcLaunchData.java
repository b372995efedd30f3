package com.taobao.idlefish.dhh;

/**
 * The app's adapter for the launch data of a link that started the app, handed to the AFC deep-link SDK.
 */
public class TfcLaunchData {
}
