/*
 * Turns app-monitor events into UT log records, adds them to the log store, and hands the consumed
 * objects back to BalancedPool. commitEvent stores a ready UTEvent. The two aggregate paths fill a
 * pooled UTEvent: they merge the common args with the dimension map, serialize a JSON object
 * holding "meta" and a "data" array of event JSON under the event type's aggregate key, then call
 * storeEvent. storeEvent builds the Log and recycles the UTEvent. Events passed in are offered
 * back to the pool once serialized, so callers must not use them afterwards.
 */
package com.alibaba.appmonitor.util;

import com.alibaba.analytics.core.model.Log;
import com.alibaba.analytics.core.model.LogField;
import com.alibaba.analytics.core.store.LogStoreMgr;
import com.alibaba.appmonitor.delegate.AppMonitorDelegate;
import com.alibaba.appmonitor.delegate.SdkMeta;
import com.alibaba.appmonitor.event.Event;
import com.alibaba.appmonitor.event.EventType;
import com.alibaba.appmonitor.event.UTEvent;
import com.alibaba.appmonitor.model.UTDimensionValueSet;
import com.alibaba.appmonitor.pool.BalancedPool;
import com.alibaba.appmonitor.pool.ReuseJSONArray;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明: commit aggregated event For UT
 * 
 */
public class UTUtil {
	
	public static void commitEvent(UTEvent event){
		if (event == null) {return;}
		
		Log log = new Log(event.page, String.valueOf(event.eventId), event.arg1,
				event.arg2, event.arg3, event.args);
		LogStoreMgr.getInstance().add(log);
		// The Log is built from the event's fields before the event is returned to the pool.
		BalancedPool.getInstance().offer(event);
	}

	/**
	 * Commits a single event as an aggregated UT event (event id 6699).
	 */
	public static void commitAggregateEvent(UTDimensionValueSet dimensionValues, Event event){
		Integer utEventId = dimensionValues.getEventId();
		if (utEventId == null){
			return;
		}
		EventType eventType = EventType.getEventType(utEventId);
		UTEvent utEvent = BalancedPool.getInstance().poll(UTEvent.class);
		utEvent.eventId = 6699;
		utEvent.arg1 = event.module;
		utEvent.arg2 = event.monitorPoint;
		utEvent.args.putAll(AppMonitorDelegate.getCommonArgs());
		Map<String,String> dimensionMap = dimensionValues.getMap();
		if ( dimensionMap!= null){
			utEvent.args.putAll(dimensionMap);
			// The dimension map may carry "commitDay"; it is dropped after merging so it is not
			// written into the record's args.
			utEvent.args.remove("commitDay");
		}
		Map<String,Object> jsonObject = new HashMap<>();
		jsonObject.put("meta", SdkMeta.getSdkMeta());
		jsonObject.put("_event_id", utEventId);
		ReuseJSONArray array = BalancedPool.getInstance().poll(ReuseJSONArray.class);
		array.add(event.toJSONObject());
		// The event is already serialized into the array, so it can go back to the pool before the
		// JSON string is built.
		BalancedPool.getInstance().offer(event);
		jsonObject.put("data", array);
		utEvent.args.put(eventType.getAggregateEventArgsKey(), JSON.toJSONString(jsonObject));
		utEvent.args.put(LogField.EVENTID.toString(), String.valueOf(6699));
		// storeEvent returns utEvent to the pool, so utEvent must not be touched after this call.
		storeEvent(utEvent);
		// The array is recycled only after JSON.toJSONString has captured its contents.
		BalancedPool.getInstance().offer(array);
	}
	
	public static void storeEvent(UTEvent utEvent){	
		Log log = new Log(utEvent.page, String.valueOf(utEvent.eventId), utEvent.arg1,
				utEvent.arg2, utEvent.arg3, utEvent.args);
		
		LogStoreMgr.getInstance().add(log);
		
		// The UTEvent is recycled only after the Log has taken its fields, which is why the store
		// call comes first.
		BalancedPool.getInstance().offer(utEvent);
	}
	
	/**
	 * KEY: dimensionValues , 数值维度相同的.
	 * VALUE： List<Event>, JSONArray的内容  每个value 作为一个数组元素存在.
	 * @param events
	 */
	public static void commitAggregatedEvents(Map<UTDimensionValueSet,List<Event>> events){
		
		for(Map.Entry<UTDimensionValueSet,List<Event>> entry : events.entrySet()){
			StringBuilder arg1Builder = new StringBuilder();
			StringBuilder arg2Builder = new StringBuilder();
			
			UTDimensionValueSet keyDimens = entry.getKey();
			List<Event> eventList = entry.getValue();
			// An empty list or a missing event id produces no record; the dimension set is still
			// recycled.
			if (eventList.size() == 0){
				BalancedPool.getInstance().offer(keyDimens);
				continue;
			}
			
			Integer utEventId = keyDimens.getEventId();
			if (utEventId == null){
				BalancedPool.getInstance().offer(keyDimens);
				continue;
			}
			EventType eventType = EventType.getEventType(utEventId);
			UTEvent utEvent = BalancedPool.getInstance().poll(UTEvent.class);
			utEvent.eventId = utEventId;
			utEvent.args.putAll(AppMonitorDelegate.getCommonArgs());
			Map<String,String> dimensionMap = keyDimens.getMap();
			if (dimensionMap != null){
				utEvent.args.putAll(dimensionMap);
				utEvent.args.remove("commitDay");
			}
			
			Map<String,Object> jsonObject = new HashMap<>();
			jsonObject.put("meta", SdkMeta.getSdkMeta());
			ReuseJSONArray array = BalancedPool.getInstance().poll(ReuseJSONArray.class);
			int index = 0;
			for(Event event : eventList){
				array.add(event.toJSONObject());
				
				// 拼接 arg1 & arg2
				if (index == 0) {
					arg1Builder.append(event.module);
					arg2Builder.append(event.monitorPoint);
				} else {
					arg1Builder.append(",").append(event.module);
					arg2Builder.append(",").append(event.monitorPoint);
				}
				++index;
				
				BalancedPool.getInstance().offer(event);
			}
			jsonObject.put("data", array);
			utEvent.args.put(eventType.getAggregateEventArgsKey(), JSON.toJSONString(jsonObject));
			
			final String arg1 = arg1Builder.toString();
			final String arg2 = arg2Builder.toString();
			// The joined values go both into args under the ARG1/ARG2 keys and into the arg1/arg2
			// fields that storeEvent passes to the Log.
			utEvent.args.put(LogField.ARG1.toString(), arg1);
			utEvent.args.put(LogField.ARG2.toString(), arg2);
			
			utEvent.arg1 = arg1;
			utEvent.arg2 = arg2;

			storeEvent(utEvent);
			BalancedPool.getInstance().offer(array);
			// The dimension set is recycled once its record is stored, so the map's keys are
			// unusable after this method returns.
			BalancedPool.getInstance().offer(keyDimens);
		}
	}
}
