package com.taobao.idlefish.ui.bar;

/**
 * An action of the title bar whose entry a remote switch can open, with the url it goes to.
 */
public interface IFishTitleBarAction {

    String getTypeName();

    boolean isOpen();

    void setOpen(boolean open);

    String getDefaultUrl();

    void setUrl(String url);
}
