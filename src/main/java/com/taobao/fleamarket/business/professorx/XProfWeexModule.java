package com.taobao.fleamarket.business.professorx;

import com.taobao.weex.common.WXModule;

/**
 * Weex module of the ProfessorX user-track collector, registered as "xprofessor".
 */
public class XProfWeexModule extends WXModule {
}
