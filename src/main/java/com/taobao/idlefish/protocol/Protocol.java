package com.taobao.idlefish.protocol;

/**
 * 模块注册协议接口, 接口统一以 P 开头,
 * 如接口为 IUcenter 则对应的 protocal 接口为 PUcenter
 */
public interface Protocol {
}
