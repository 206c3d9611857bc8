/*
 * Holds one named setting within an integer category, storing either an int or a String, with
 * valueType telling which one counts. The constructors and the two value setters keep valueType in
 * step with the value they store; setValueType changes the flag without touching either value.
 */
package player.config;

public class ConfigItem {
    public static final int TYPE_INT = 0;
    public static final int TYPE_STRING = 1;

    public int category;
    public String name;

    public int intValue;
    public String stringValue;
    public int valueType;

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public int getIntValue() {
        return intValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public int getValueType() {
        return valueType;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The string field is left as it was, so an old string stays behind once valueType says int.
     */
    public void setIntValue(int intValue) {
        this.intValue = intValue;
        this.valueType = TYPE_INT;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
        this.valueType = TYPE_STRING;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    public ConfigItem(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.stringValue = value;
        this.valueType = TYPE_STRING;
    }

    public ConfigItem(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.intValue = value;
        this.valueType = TYPE_INT;
    }
}
