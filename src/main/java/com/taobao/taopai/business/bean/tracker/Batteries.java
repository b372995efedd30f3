package com.taobao.taopai.business.bean.tracker;

import java.io.Serializable;

public class Batteries implements Serializable {
    public int remain; // remaining battery in percent
}
