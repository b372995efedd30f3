/*
 * Provides the PMenu protocol, registered through the FishModule annotation, by returning
 * MenuPanelView.getInstance for the given context.
 */
package com.taobao.idlefish.share.menu;

import android.content.Context;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.panel.PMenu;

@FishModule(protocol = "com.taobao.idlefish.protocol.panel.PMenu")
public class MenuPanelImpl implements PMenu {
    @Override
    public MenuWork getMenuView(Context context) {
        return MenuPanelView.getInstance(context);
    }
}
