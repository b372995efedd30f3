/*
 * Forwards a named event to FishBlink.triverChannel as a JSON string, posting the send to the UI
 * thread through PExecutor.runOnUI. The channel is checked inside the runnable, so the event is
 * dropped silently if the channel is null when the runnable runs.
 */
package com.taobao.idlefish.init;

import com.alibaba.fastjson.JSON;
import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.notify.PFlutterEvent;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.Map;

@FishModule(protocol = "com.taobao.idlefish.protocol.notify.PFlutterEvent")
public class FlutterEvent implements PFlutterEvent {
	@Override
	public void sendEvent(String name, Map event) {
			XModuleCenter.moduleForProtocol(PExecutor.class).runOnUI(new Runnable() {
				@Override
				public void run() {
					if (FishBlink.triverChannel != null) {
						FishBlink.triverChannel
								.sendEventToTR(name,
										JSON.toJSONString(event));
					}
				}
			});
	}
}
