// Stand-in for the life-service address search SDK, which can't be had: the address a user picks
// on its search page, handed back under "deliverSearch".
package com.taobao.lifeservice.addrsearch;

import java.io.Serializable;

public class DeliverAddressProvider {

    public static class ArriveAddressInfo implements Serializable {
        public String name;
        public String address;
        public String lon;
        public String lat;
        public String cityCode;
    }
}
