package com.calvodor.av.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * One event for the call state machine: the action code that the state processes switch on, and the values it
 * carries under the CallStateProcess KEY_* names (a register result, an RMC, RJC or ASR message).
 */
public class CallEvent {
	public int action;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	@Override
	public String toString() {
		return "CallEvent[action=" + action + ", values=" + values + "]";
	}
}
