// Stand-in for the Windmill mini-app SDK, which can't be had: the routing service a host registers.
package com.taobao.windmill.service;

public interface IWMLRouterService {
}
