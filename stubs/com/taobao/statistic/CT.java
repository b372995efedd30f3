// Stand-in for the old TBS statistic API's control types (com.taobao.statistic.CT).
package com.taobao.statistic;

public enum CT {
    Button,
    ListItem,
    Image,
    Text,
    Other
}
