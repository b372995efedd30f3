package com.taobao.idlefish.live.component.follow;

/**
 * The "follow the streamer" part of a live room; FollowCreator is registered with the live
 * framework to make it.
 */
public class XinayuFollowController {

    public static class FollowCreator {
    }
}
