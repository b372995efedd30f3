package com.taobao.taopai.container.edit.module;

import com.taobao.taopai.container.module.CustomModuleGroup;

import java.util.Set;

/**
 * Makes the module groups of the names it supports; a module manager asks it by name.
 */
public interface IModuleFactory {

    CustomModuleGroup createModuleGroup(String name);

    Set<String> getSupportedModuleGroupNames();
}
