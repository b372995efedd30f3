package com.taobao.idlefish;

/** The start as a test: the Application boots and the launcher screen shows something. */
public class AppStartTest extends AppStart {
}
