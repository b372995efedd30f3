/*
 * Holds the shared list of registered metrics and looks them up by module and monitor point. A
 * lookup that misses the list asks TempEventMgr for a metric and, if one is found, adds it to the
 * list for later lookups. put and remove go through Metric.equals, so a new metric with the same
 * extra, module and monitor point replaces an older one.
 */
package com.alibaba.appmonitor.model;

import com.alibaba.appmonitor.offline.TempEventMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 模型仓库
 * 
 *
 */
public class MetricRepo {
	private static final int INIT_SIZE = 3;

	private static MetricRepo instance;

	public List<Metric> metrics;

	private MetricRepo(int initSize) {
		this.metrics = new ArrayList<Metric>(initSize);
	}

	/**
	 * Creates the shared instance on first call with room for three metrics; create builds
	 * separate, unshared repositories.
	 */
	public static MetricRepo getInstance() {
		if (instance == null) {
			instance = new MetricRepo(INIT_SIZE);
		}
		return instance;
	}

	public static MetricRepo create(int initSize) {
		return new MetricRepo(initSize);
	}

	public Metric find(String module, String monitorPoint) {
		Metric ret = null;
		// A null module or monitor point returns null without searching.
		if (module != null && monitorPoint != null && metrics != null) {
			Metric item;
			int size = metrics.size();
			for (int i = 0; i < size; i++) {
				item = metrics.get(i);
				if (item != null) {
					if (item.getModule().equals(module) && item.getMonitorPoint().equals(monitorPoint)) {
						ret = item;
						break;
					}
				}
			}

			// 临时事件
			if (ret == null) {
				Metric metric = TempEventMgr.getInstance().getMetric(module, monitorPoint);
				if (metric != null) {
					ret = metric;
					metrics.add(ret);
				}
			}
		}
		return ret;
	}

	public boolean remove(Metric metric) {
		// Also returns true when the metric was not in the list.
		if (metrics.contains(metric)) {
			return metrics.remove(metric);
		}
		return true;
	}

	public void put(Metric metric) {
		if (metrics.contains(metric)) {
			metrics.remove(metric);
		}

		metrics.add(metric);
	}
}
