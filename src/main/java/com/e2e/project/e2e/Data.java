/*
 * Holds one lazily created map that screens use to hand objects to each other by string key. Every
 * access locks the single instance.
 */
package com.e2e.project.e2e;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存中的数据，在界面之间传递对象
 */
public class Data {

	private static Data instance;

	private final Map<String, Object> map = new HashMap<String, Object>();

	public static synchronized Data getInstance() {
		if (instance == null) {
			instance = new Data();
		}
		return instance;
	}

	public synchronized void put(String key, Object value) {
		map.put(key, value);
	}

	public synchronized Object get(String key) {
		return map.get(key);
	}
}
