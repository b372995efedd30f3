/*
 * Implements the PABTest protocol on top of the UTABTest library, and init must run before any
 * query so UTABTest is configured. urlAB and routerAB only fill an ABTestDO with a fixed
 * component, "Rewrite" or "UTABTestNav", and pass it to the callback form of pageAB. Both pageAB
 * forms check the request, then either activate or only read the variation set, and map the
 * requested variation names to ABTestResultImpl entries. Failures go to onFail in one form and
 * come back as null in the other.
 */
package com.taobao.idlefish.init;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.ut.abtest.UTABEnvironment;
import com.alibaba.ut.abtest.UTABMethod;
import com.alibaba.ut.abtest.UTABTest;
import com.alibaba.ut.abtest.Variation;
import com.alibaba.ut.abtest.VariationSet;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.ab.ABTestCallback;
import com.taobao.idlefish.protocol.ab.IABResult;
import com.taobao.idlefish.protocol.ab.PABTest;
import com.taobao.idlefish.protocol.ab.PABTest.ABTestDO;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;

@FishModule(protocol = "com.taobao.idlefish.protocol.ab.PABTest")
public class ABTest implements PABTest {
	@Override
	public void activateServer(String host) {
		UTABTest.activateServer(host);
	}

	/**
	 * The chained builder calls receive UTABMethod.Pull, the PEnv debug flag and the PEnv
	 * environment converted to UTABEnvironment. PEnv is listed in initDepends because both values
	 * are read from it here.
	 */
	@ModuleInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs"}, phase = "common", process = { "main", "channel", "triver" })
	public void init(Application application) {
		//ABTest 配置
		UTABTest.initialize(application, UTABTest.newConfigurationBuilder().a(UTABMethod.Pull)
				.a(XModuleCenter.moduleForProtocol(PEnv.class).getDebug().booleanValue())
				.a(XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(UTABEnvironment.class)).a());
	}

	/**
	 * Drops everything from the first "?" on, so "item/detail?id=5" becomes "item/detail". A url
	 * without "?" comes back unchanged.
	 */
	private String getHost(String url) {
		return url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
	}

	@Override
	public void urlAB(boolean isActive, String url, ABTestDO abtestDO, boolean needReduce, ABTestCallback callback) {
		if (TextUtils.isEmpty(url) || abtestDO == null) {
			if (callback != null) {
				callback.onFail();
			}
			return;
		}
		abtestDO.component = "Rewrite";
		String module = url;
		// With needReduce, urls that differ only in their query string share one module and so one
		// experiment lookup.
		if (needReduce) {
			module = getHost(url);
		}
		// Reached when the url starts with "?": "?a=1" reduces to an empty module.
		if (TextUtils.isEmpty(module)) {
			if (callback != null) {
				callback.onFail();
			}
			return;
		}
		abtestDO.module = module;
		pageAB(isActive, abtestDO, callback);
	}

	@Override
	public void pageAB(boolean isActive, ABTestDO abtestDO, ABTestCallback callback) {
		VariationSet variationSet = null;
		if (isActive) {
			if (abtestDO == null || TextUtils.isEmpty(abtestDO.component) || TextUtils.isEmpty(abtestDO.module)) {
				if (callback != null) {
					callback.onFail();
				}
				return;
			} else {
				variationSet = UTABTest.activate(abtestDO.component, abtestDO.module, abtestDO.attributes, abtestDO.pageObject);
			}
		} else {
			if (abtestDO == null || TextUtils.isEmpty(abtestDO.component) || TextUtils.isEmpty(abtestDO.module)) {
				if (callback != null) {
					callback.onFail();
				}
				return;
			} else {
				variationSet = UTABTest.getVariations(abtestDO.component, abtestDO.module, abtestDO.attributes);
			}
		}
		if (variationSet == null) {
			if (callback != null) {
				callback.onFail();
			}
			return;
		} else {
			HashMap<String, IABResult> results = new HashMap<>();
			// When no variation names are asked for, only the "bucket" variation is looked up, and
			// if it is missing the call counts as a failure.
			if (abtestDO.variationNames == null || abtestDO.variationNames.size() == 0) {
				Variation var = variationSet.getVariation("bucket");
				if (var == null) {
					if (callback != null) {
						callback.onFail();
					}
					return;
				} else {
					results.put("bucket", new ABTestResultImpl(var));
				}
			} else {
				for (int i = 0; i < abtestDO.variationNames.size(); i++) {
					// Each name is handled on its own. An exception is printed and that name is
					// skipped in release builds, but it is rethrown as a RuntimeException when
					// PEnv reports debug.
					try {
						String name = abtestDO.variationNames.get(i);
						Variation var = variationSet.getVariation(name);
						results.put(name, new ABTestResultImpl(var));
					} catch (Throwable e) {
						e.printStackTrace();
						if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
							throw new RuntimeException(e);
						}
					}
				}
			}

			// The map is non-empty as soon as one name is added. It stays empty only when every
			// named lookup threw.
			if (results.size() > 0) {
				if (callback != null) {
					callback.onSuccess(results);
					return;
				}
			} else {
				if (callback != null) {
					callback.onFail();
					return;
				}
			}
		}
	}

	@Override
	public HashMap<String, IABResult> pageAB(boolean isActive, ABTestDO abtestDO) {
		VariationSet variationSet = null;
		if (isActive) {
			if (abtestDO == null || TextUtils.isEmpty(abtestDO.component) || TextUtils.isEmpty(abtestDO.module)) {
				return null;
			} else {
				variationSet = UTABTest.activate(abtestDO.component, abtestDO.module, abtestDO.attributes, abtestDO.pageObject);
			}
		} else {
			if (abtestDO == null || TextUtils.isEmpty(abtestDO.component) || TextUtils.isEmpty(abtestDO.module)) {
				return null;
			} else {
				variationSet = UTABTest.getVariations(abtestDO.component, abtestDO.module, abtestDO.attributes);
			}
		}
		if (variationSet == null) {
			return null;
		}

		HashMap<String, IABResult> results = new HashMap<>();
		if (abtestDO.variationNames == null || abtestDO.variationNames.size() == 0) {
			Variation var = variationSet.getVariation("bucket");
			if (var == null) {
				return null;
			} else {
				results.put("bucket", new ABTestResultImpl(var));
			}
		} else {
			for (int i = 0; i < abtestDO.variationNames.size(); i++) {
				try {
					String name = abtestDO.variationNames.get(i);
					Variation var = variationSet.getVariation(name);
					results.put(name, new ABTestResultImpl(var));
				} catch (Throwable e) {
					e.printStackTrace();
					if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		if (results.size() > 0) {
			return results;
		} else {
			return null;
		}
	}

	@Override
	public void routerAB(boolean isActive, String nav, ABTestCallback callback) {
		if (TextUtils.isEmpty(nav)) {
			if (callback != null) {
				callback.onFail();
			}
			return;
		}
		ABTestDO d = new ABTestDO();
		d.component = "UTABTestNav";
		d.module = nav;
		pageAB(isActive, d, callback);
	}
}
