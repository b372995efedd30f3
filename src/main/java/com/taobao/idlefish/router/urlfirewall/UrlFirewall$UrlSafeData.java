package com.taobao.idlefish.router.urlfirewall;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 合并后的防火墙名单
 */
class UrlFirewall$UrlSafeData {
    final Set<String> hostWhiteList = Collections.synchronizedSet(new LinkedHashSet<String>());
    final Set<String> hostBlackList = Collections.synchronizedSet(new LinkedHashSet<String>());
    final Set<String> schemeWhiteList = Collections.synchronizedSet(new LinkedHashSet<String>());
    final Set<String> schemeBlackList = Collections.synchronizedSet(new LinkedHashSet<String>());
    final Set<String> whiteUserNickList = Collections.synchronizedSet(new LinkedHashSet<String>());
    final Set<String> thirdPartyList = Collections.synchronizedSet(new LinkedHashSet<String>());
}
