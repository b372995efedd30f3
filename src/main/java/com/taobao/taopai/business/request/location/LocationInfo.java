package com.taobao.taopai.business.request.location;

import java.io.Serializable;

/**
 * A place the video is published from.
 */
public class LocationInfo implements Serializable {

    public String name;

    public String address;

    public String longitude;

    public String latitude;
}
