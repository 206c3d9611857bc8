/*
 * Fills instances of a bean class from org.json objects by reflection, copying each public field
 * of a listed type from the JSON key of the same name. The constructor caches the public fields
 * and a template instance, which is read only to append extra URL parameters to the
 * comma-separated field list. Parsing runs from parseFirstFromField through parseListFromField and
 * parseList, which takes the "data" array, to parseArray, then parseBean, then setFieldFromJson
 * for each field. parseBean then stores the raw JSON on the bean and calls its parseJsonData.
 */
package com.elnoren.fanya.common.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GearBeanParser<T extends BaseGearBean> {
    /**
     * Matching is by exact class, so fields declared as Number, Object or a collection are
     * skipped.
     */
    public static final Class[] supportedTypes = new Class[]{Integer.TYPE, Integer.class, Long.TYPE, Long.class,
            Double.TYPE, Double.class, Float.TYPE, Float.class, Boolean.TYPE, Boolean.class, String.class};

    public Class<T> beanClass;
    public Field[] fields;
    public T template;

    public GearBeanParser(Class<T> clazz) {
        beanClass = clazz;
        // getFields returns only public fields, inherited ones included, in no promised order.
        fields = beanClass.getFields();
        try {
            // If instantiation fails, template stays null; only buildFieldNames with extend true
            // reads it.
            template = beanClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFieldNames() {
        return buildFieldNames(false);
    }

    /**
     * Example: public fields id (int), name (String) and tags (List) give "id,name". With extend,
     * the appendUrlParms text follows the last name with no separator added. Returns null when no
     * field is supported, even with extend.
     */
    public String buildFieldNames(boolean extend) {//extend: 是否追加url扩展部分
        StringBuilder builder = new StringBuilder();
        for (Field f : fields) {
            if (!isSupportedType(f)) {
                continue;
            }
            builder.append(f.getName());
            builder.append(",");
        }
        if (builder.length() == 0) {
            return null;
        }
        builder.deleteCharAt(builder.length() - 1);
        if (extend) {
            String exts = template.appendUrlParms();
            if (exts != null) {
                builder.append(exts);
            }
        }
        return builder.toString();
    }

    public T parseFirst(JSONObject jsonData) {
        List<T> arr = parseList(jsonData);
        if (arr != null && !arr.isEmpty()) {
            return arr.get(0);
        }
        return null;
    }

    public T parseFirstFromField(JSONObject jsonData, String nestedfield) {
        if (jsonData == null) {
            return null;
        }
        List<T> arr = parseListFromField(jsonData, nestedfield);
        if (arr != null && !arr.isEmpty()) {
            return arr.get(0);
        }
        return null;
    }

    /**
     * On an exception the stack trace is printed and the bean is still returned: null if
     * instantiation failed, otherwise partly filled.
     */
    public T parseBean(JSONObject joData) {
        if (joData == null) {
            return null;
        }
        BaseGearBean bean = null;
        try {
            bean = beanClass.newInstance();
            for (Field f : fields) {
                setFieldFromJson((T) bean, f, joData);
            }
            bean.setJsonData(joData);
            bean.parseJsonData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (T) bean;
    }

    public ArrayList<T> parseList(JSONObject jsonData) {
        if (jsonData == null) {
            return null;
        }
        // A missing or non-array "data" gives null, while an empty array gives an empty list.
        JSONArray joArray = jsonData.optJSONArray("data");
        if (joArray == null) {
            return null;
        }
        return parseArray(joArray);
    }

    public ArrayList<T> parseListFromField(JSONObject jsonData, String nestedfield) {
        if (jsonData == null) {
            return null;
        }
        JSONObject nested = jsonData.optJSONObject(nestedfield);
        if (nested == null) {
            return null;
        }
        return parseList(nested);
    }

    /**
     * Never returns null. Entries that are not objects make getJSONObject throw and are skipped,
     * so [{..}, 5, {..}] yields two beans.
     */
    public ArrayList<T> parseArray(JSONArray array) {
        ArrayList<T> arr = new ArrayList<>();
        if (array == null || array.length() <= 0) {
            return arr;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject fileJson = array.getJSONObject(i);
                T tObj = parseBean(fileJson);
                if (tObj != null) {
                    arr.add(tObj);
                    tObj.setJsonData(fileJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    public final boolean isSupportedType(Field f) {
        Class ft = f.getType();
        for (Class ct : supportedTypes) {
            if (ft == ct) {
                return true;
            }
        }
        return false;
    }

    public final void setFieldFromJson(T bean, Field f, JSONObject joData) {
        Class<?> fType = f.getType();
        try {
            if (fType == Integer.TYPE || fType == Integer.class) {
                // Missing or non-numeric keys give 0; primitive and boxed Integer fields are
                // both filled.
                f.set(bean, Integer.valueOf(joData.optInt(f.getName(), 0)));
            } else if (fType == Float.TYPE || fType == Float.class) {
                // The double is narrowed to float, losing precision beyond float.
                f.set(bean, Float.valueOf((float) joData.optDouble(f.getName(), 0)));
            } else if (fType == Long.TYPE || fType == Long.class) {
                f.set(bean, Long.valueOf(joData.optLong(f.getName(), 0)));
            } else if (fType == Double.TYPE || fType == Double.class) {
                f.set(bean, Double.valueOf(joData.optDouble(f.getName(), 0)));
            } else if (fType == Boolean.TYPE || fType == Boolean.class) {
                // No default is passed, so a missing key gives false.
                f.set(bean, Boolean.valueOf(joData.optBoolean(f.getName())));
            } else if (fType == String.class) {
                // A missing key gives an empty string, not null.
                f.set(bean, joData.optString(f.getName()));
            }
        } catch (IllegalArgumentException e) {
            // unsupported value for this field; left unset
        } catch (IllegalAccessException e) {
            // inaccessible field; left unset
        }
    }
}
