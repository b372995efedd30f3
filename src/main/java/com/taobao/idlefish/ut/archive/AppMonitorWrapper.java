/*
 * Implements the PAppMonitor protocol by forwarding to AppMonitor's static Alarm, Counter and Stat
 * APIs, and is registered for that protocol through FishModule. Overloads that take an
 * AppMonitorEvent unpack its module and point fields (plus the error fields for alarms) and call
 * the String-based overloads or the SDK directly. statRegister turns nested maps keyed by
 * ValueType into the SDK's MeasureSet and DimensionSet. All statRegister variants funnel into the
 * four-argument form.
 */
package com.taobao.idlefish.ut.archive;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.Dimension;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.tbs.AppMonitorEvent;
import com.taobao.idlefish.protocol.tbs.PAppMonitor;

import java.util.Map;

/** AppMonitor 的封装类，更简化的使用 */
@FishModule(protocol = "com.taobao.idlefish.protocol.tbs.PAppMonitor")
public class AppMonitorWrapper implements PAppMonitor{

	@Override
	public void alarmCommitFail(AppMonitorEvent event, String monitorPoint) {
		// The event must be non-null; its errorCode and errorMsg become the failure details.
		alarmCommitFail(event.module, event.point, monitorPoint, event.errorCode, event.errorMsg);
	}

	@Override
	public void alarmCommitFail(String module, String point,
			String monitorPoint, String errorCode, String errorMsg) {
		AppMonitor.Alarm.commitFail(module, point, monitorPoint, errorCode, errorMsg);
	}

	@Override
	public void alarmCommitSuccess(AppMonitorEvent event, String monitorPoint) {
		alarmCommitSuccess(event.module, event.point, monitorPoint);
	}

	@Override
	public void alarmCommitSuccess(String module, String point,
			String monitorPoint) {
		AppMonitor.Alarm.commitSuccess(module, point, monitorPoint);
	}

	@Override
	public void counterCommit(AppMonitorEvent event, double value) {
		// This variant has no monitor point and goes to the three-argument Counter.commit.
		counterCommit(event.module, event.point, value);
	}
	
	@Override
	public void counterCommit(AppMonitorEvent event, String monitorPoint, double value) {
		counterCommit(event.module, event.point, monitorPoint, value);
	}

	@Override
	public void counterCommit(String module, String point, double value) {
		AppMonitor.Counter.commit(module, point, value);
	}

	@Override
	public void counterCommit(String module, String point,
			String monitorPoint, double value) {
		AppMonitor.Counter.commit(module, point, monitorPoint, value);
	}

	@Override
	public void statBegin(String module, String point, String monitorPoint) {
		// Forwards to Stat.begin; statEnd below takes the same three keys.
		AppMonitor.Stat.begin(module, point, monitorPoint);
	}

	@Override
	public void statCommit(AppMonitorEvent event, double value) {
        // A null dimension map selects the no-dimension path of the overload below.
        statCommit(event, null, value);
	}

	@Override
	public void statCommit(AppMonitorEvent event, Map<String, String> dimension, double value) {
		// A DimensionValueSet is always created, but it is passed only when a map was given;
		// otherwise null is committed as the dimensions.
		DimensionValueSet created = DimensionValueSet.create();
		DimensionValueSet dimensions = null;
        if(dimension != null){
			created.setMap(dimension);
			dimensions = created;
		}
		AppMonitor.Stat.commit(event.module, event.point, dimensions, value);
	}

	@Override
	public void statCommit(AppMonitorEvent event, Map<String, String> dimensionValues, Map<String, Double> measureValues) {
		// Unlike the overload above, both maps go straight to the SDK factories without null
		// checks.
		DimensionValueSet dimensions = DimensionValueSet.fromStringMap(dimensionValues);
		MeasureValueSet measures = MeasureValueSet.create(measureValues);
		AppMonitor.Stat.commit(event.module, event.point, dimensions, measures);
	}

	@Override
	public void statEnd(String module, String point, String monitorPoint) {
		AppMonitor.Stat.end(module, point, monitorPoint);
	}

	@Override
	public void statRegister(AppMonitorEvent event, Map<String, Map<ValueType, Double>> measures) {
		// Missing arguments default to no dimensions and isCommitDetail false.
		statRegister(event, measures, null, false);
	}

	@Override
	public void statRegister(AppMonitorEvent event, Map<String, Map<ValueType, Double>> measures,
			Map<String, Map<ValueType, String>> dimensions) {
		statRegister(event, measures, dimensions, false);
	}

	@Override
	public void statRegister(AppMonitorEvent event, Map<String, Map<ValueType, Double>> measures,
			Map<String, Map<ValueType, String>> dimension, boolean isCommitDetail) {
		MeasureSet mSet = MeasureSet.create();
		// A null measures map registers nothing, even when dimensions are supplied.
		if(measures!=null){
			for(Map.Entry<String, Map<ValueType, Double>> entry : measures.entrySet()){
				// Each key becomes a measure name, and its inner map supplies the default, min and
				// max. Example: "cost" with DEFAULT_VALUE 0.0, MIN_VALUE 0.0 and MAX_VALUE 60000.0
				// gives Measure("cost", 0.0, 0.0, 60000.0); an absent ValueType key yields null.
				Measure measure = new Measure(entry.getKey(), entry.getValue().get(ValueType.DEFAULT_VALUE), entry.getValue().get(ValueType.MIN_VALUE), entry.getValue().get(ValueType.MAX_VALUE));
				mSet.addMeasure(measure);
			}
			DimensionSet dSet = DimensionSet.create();
			if(dimension!=null){
				for(Map.Entry<String, Map<ValueType, String>> entry : dimension.entrySet()){
					// Only DEFAULT_VALUE is read for a dimension; any other ValueType entries are
					// ignored.
					Dimension d = new Dimension(entry.getKey(), entry.getValue().get(ValueType.DEFAULT_VALUE));
					dSet.addDimension(d);
				}
			} else {
				// Without dimension maps the event is registered with a null DimensionSet.
				dSet = null;
			}
			AppMonitor.register(event.module, event.point, mSet, dSet, isCommitDetail);
		}
	}

	@Override
	public void statRegister(AppMonitorEvent event, Map<String, Map<ValueType, Double>> measures, boolean isCommitDetail) {
		// Delegates with no dimensions, keeping the caller's isCommitDetail flag.
		statRegister(event, measures, null, isCommitDetail);
	}
}
