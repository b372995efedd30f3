package com.taobao.idlefish.windmill;

import com.taobao.windmill.service.IWMLNavBarService;

/**
 * The app's navigation bar service for Windmill mini-apps, registered at Windmill init.
 */
public class FishWMLNavServiceImpl implements IWMLNavBarService {
}
