/*
 * Stand-in for the AliWeex location adapter interface (com.alibaba.aliweex): marks an Activity
 * that can provide a location to Weex pages. No members are called by this project.
 */
package com.alibaba.aliweex.adapter.module;

public interface ILocationModule {
}
