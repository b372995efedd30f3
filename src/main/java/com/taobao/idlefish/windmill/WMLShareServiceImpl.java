package com.taobao.idlefish.windmill;

import com.taobao.windmill.service.IWMLShareService;

/**
 * The app's share service for Windmill mini-apps, registered at Windmill init.
 */
public class WMLShareServiceImpl implements IWMLShareService {
}
