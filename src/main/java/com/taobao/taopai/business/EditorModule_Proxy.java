/*
 * Static helper that creates EditorModule instances, with a private constructor blocking
 * instantiation.
 */
package com.taobao.taopai.business;

public final class EditorModule_Proxy {
  private EditorModule_Proxy() {}

  public static EditorModule newInstance() {
    return new EditorModule();
  }
}
