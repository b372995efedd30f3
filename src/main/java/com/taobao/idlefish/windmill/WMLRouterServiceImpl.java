package com.taobao.idlefish.windmill;

import com.taobao.windmill.service.IWMLRouterService;

/**
 * The app's routing service for Windmill mini-apps, registered at Windmill init.
 */
public class WMLRouterServiceImpl implements IWMLRouterService {
}
