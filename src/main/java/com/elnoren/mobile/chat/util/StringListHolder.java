/*
 * Holds one static list of strings shared across the whole process.
 */
package com.elnoren.mobile.chat.util;

import java.util.ArrayList;
import java.util.List;

public class StringListHolder {
    
    public final static List<String> items = new ArrayList<>();

}
