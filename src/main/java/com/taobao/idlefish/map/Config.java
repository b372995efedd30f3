package com.taobao.idlefish.map;

import java.io.Serializable;

/**
 * 远端配置 android_switch_high / query_division_config：省市区查询的配置
 */
public class Config implements Serializable {
}
