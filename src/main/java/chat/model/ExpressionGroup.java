/*
 * Holds a named group of expressions in insertion order and finds one by its resource name.
 */
package chat.model;

import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ExpressionInfo;

import java.util.ArrayList;
import java.util.List;

public class ExpressionGroup {

    public String name;

    public List<ExpressionInfo> expressions = new ArrayList<>();

    public String description;

    public void addExpression(ExpressionInfo item) {
        expressions.add(item);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Scans in order and returns the first match, or null. TextUtils.equals treats two nulls as
     * equal, so a null name matches an expression whose name is null.
     */
    public ExpressionInfo findExpression(String resName) {
        for (ExpressionInfo expressionInfo : expressions) {
            if (TextUtils.equals(expressionInfo.getResName(), resName)) {
                return expressionInfo;
            }
        }
        return null;
    }

    public List<ExpressionInfo> getExpressions() {
        return expressions;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Replaces the list outright. addExpression then adds to the given list, so that list must
     * accept additions.
     */
    public void setExpressions(List<ExpressionInfo> expressions) {
        this.expressions = expressions;
    }

    public void setName(String name) {
        this.name = name;
    }
}
