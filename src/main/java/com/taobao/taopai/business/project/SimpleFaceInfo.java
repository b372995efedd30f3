package com.taobao.taopai.business.project;

import java.io.Serializable;

/**
 * The face shape template chosen for a project: its id and name.
 */
public class SimpleFaceInfo implements Serializable {

    public String templateID;

    public String name;
}
