package com.taobao.idlefish.dhh;

/**
 * The app's adapter for the stage data of an incoming link, handed to the AFC deep-link SDK.
 */
public class TfcStageDataImp {
}
