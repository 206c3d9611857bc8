/*
 * Builds a tree that describes a Java class for native code. Each node holds the class name in
 * slash form and one child per public field, keyed by field name, and getSubParm walks that tree
 * along a dotted field path.
 */
package com.elnoren.util;

import java.lang.reflect.Field;
import java.util.HashMap;

import book.CataAdapter;

public class JniParm {
	public String className;// 对应的java类型
	public Class<?> parmClass;// 参数相应的对象类型
	public HashMap<String, JniParm> parms = new HashMap<String, JniParm>();

	public JniParm(Class<?> parm) {
		this.parmClass = parm;
		init();
	}

	/**
	 * 根据以点分隔的名称，获得相应的子类型
	 * 
	 * @param parmName
	 * @return
	 */
	public JniParm getSubParm(String parmName) {
		if (parmName == null) {
			return null;
		}
		// For "a.b" it looks up field a in this node, then field b in a's node; any missing step
		// returns null.
		String[] tmepNames = parmName.split("\\.");
		String name;
		JniParm jniParm = this;
		for (int i = 0, len = tmepNames.length; i < len; i++) {
			name = tmepNames[i];
			jniParm = jniParm.parms.get(name);
			if (jniParm == null) {
				return null;
			}
		}
		return jniParm;
	}

	public String getSubParmType(String parmName) {
		JniParm parm = getSubParm(parmName);
		if (parm == null) {
			return "";
		} else {
			return parm.className;
		}
	}

	// 初始化参数
	public void init() {
		// For example java.lang.String becomes java/lang/String; String itself and nested classes,
		// whose names contain $, get no children.
		className = parmClass.getName().replaceAll("\\.", "/");
		if (!String.class.equals(parmClass) && !parmClass.getName().contains("$")) {
			Field[] fields = parmClass.getFields();
			for (Field field : fields) {
				Class cur = field.getType();
				// An array field is described by its element type.
				if (cur.isArray()) {
					cur = cur.getComponentType();
				}
				if (CataAdapter.isSkippedType(cur))
					continue;
				String parmName = field.getName();
				// A field whose type is the class itself reuses this node, so the constructor does
				// not recurse forever on it.
				JniParm parm = cur.equals(parmClass) ? this : new JniParm(cur);
				parms.put(parmName, parm);
			}
		}
	}
}
