package com.taobao.idlefish.router.urlfirewall;

import java.io.Serializable;
import java.util.List;

/**
 * 下发的一份防火墙名单（JSON）
 */
public class UrlFirewall$UrlSafeBean implements Serializable {
    public List<String> whitelist;
    public List<String> blacklist;
    public List<String> schemeWhitelist;
    public List<String> schemeBlacklist;
    public List<String> whiteUserNickList;
    public List<String> thirdPartyList;
}
