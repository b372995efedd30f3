/*
 * Keeps bucket information in an in-memory string map under the IBucketInfo protocol. Adding an
 * existing key replaces its value, and a missing key reads back as null.
 */
package com.taobao.idlefish.init;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.bucket.IBucketInfo;

import java.util.HashMap;
import java.util.Map;

@FishModule(protocol = "com.taobao.idlefish.protocol.bucket.IBucketInfo")
public class BucketInfo implements IBucketInfo{

	private Map<String, String> bucketInfo;
	public BucketInfo(){
		bucketInfo = new HashMap<String, String>();
	}

	@Override
	public void addBucketInfo(String key, String value) {
		bucketInfo.put(key, value);
	}

	@Override
	public void addBucketInfo(Map<String, String> info) {
		bucketInfo.putAll(info);
	}

	@Override
	public Map<String, String> getAllBucketInfo() {
		// Returns the live internal map, so changes made by callers show up in later reads.
		return bucketInfo;
	}

	@Override
	public String getBucketInfo(String key) {
		return bucketInfo.get(key);
	}

}
