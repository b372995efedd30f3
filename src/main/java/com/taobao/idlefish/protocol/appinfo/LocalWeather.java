/*
 * Serializable holder for the current weather in a city; every value, including temperature and
 * report time, is a raw string that is not parsed here.
 */
package com.taobao.idlefish.protocol.appinfo;

import java.io.Serializable;

public class LocalWeather implements Serializable {

    private static final long serialVersionUID = 6025558635447499905L;

    public String city;//城市名称
    public String cityCode;//城市代码
    public String weather;//天气现象
    public String temperature;//实时气温
    public String windDir;//风向描述
    public String windPower;//风力级别
    public String humidity;//空气湿度
    public String reportTime;//天气数据发布时间
}
