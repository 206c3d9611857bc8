/*
 * Contract for a lookup that maps header strings to classes and lists the table names it holds.
 */
package com.elnoren.mobile.webapp.table;

import java.util.HashMap;
import java.util.List;

/**
 * 协议映射表
 */
public interface ProtocolTable {

    String IMPL_SUFFIX = "_Impl";

    HashMap<String, Class<?>> getTableMap();

    Class<?> getTableClass(String header);

    List<String> getTableNames();
}
