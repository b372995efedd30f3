/*
 * Serializable holder of a name and a Paster list; the setter stores the given list reference and
 * the getter returns that same list.
 */
package com.taobao.taopai.business.image.edit.entities;

import java.io.Serializable;
import java.util.List;

/**
 * 一组贴纸: a named category and its pasters.
 */
public class PasterGroup implements Serializable {
    private String name;
    private List<Paster> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Paster> getList() {
        return list;
    }

    public void setList(List<Paster> list) {
        this.list = list;
    }
}
