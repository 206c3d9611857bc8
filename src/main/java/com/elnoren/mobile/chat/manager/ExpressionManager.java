/*
 * Holds the built-in chat stickers. The constructor loads one group named "elnoren" with 25
 * entries into expressionGroups, plus one loose entry into expressions. Each entry pairs a
 * drawable id with a companion drawable found by the "_png" suffix and has a description. Its
 * stored name drops the prefix up to the first "_". findExpression maps such a stored name back to
 * its entry by searching the group named by its prefix, then the loose list. getInstance keeps one
 * instance built on the application context.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ExpressionInfo;
import com.elnoren.mobile.common.BaseManager;
import com.gartetor.R;

import chat.model.ExpressionGroup;

import java.util.ArrayList;
import java.util.List;

public class ExpressionManager extends BaseManager {

    public static ExpressionManager instance;
    /**
     * getExpressionGroups returns this same list, so changes made by callers also affect
     * findExpression.
     */
    public List<ExpressionGroup> expressionGroups = new ArrayList<>();
    /**
     * Entries outside any group; findExpression searches them only after no group answered.
     */
    public List<ExpressionInfo> expressions = new ArrayList<>();

    public ExpressionManager(Context context) {
        super(context);
        //加载默认表情
        loadDefaultExpressions();
    }

    /**
     * The application context is stored, so the instance does not retain an Activity passed in.
     */
    public static ExpressionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExpressionManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored name drops everything up to the first "_". For example, "expression_elnoren_1"
     * becomes "elnoren_1".
     */
    public final void addExpression(ExpressionGroup expressionGroup, int pngResId, int webpResId, String description) {
        ExpressionInfo info = new ExpressionInfo();
        String pngResName = context.getResources().getResourceEntryName(pngResId);
        info.setResId(pngResId);
        // findExpression later splits this stored name again at its first "_" to pick the group,
        // so "elnoren_1" leads back to the group "elnoren".
        info.setResName(pngResName.substring(pngResName.indexOf("_") + 1));
        // This id is 0 when no companion drawable with the "_png" name exists.
        info.setItemResId(webpResId);
        info.setDescription(description);
        expressionGroup.addExpression(info);
    }

    public final void addExpressionFromResId(ExpressionGroup expressionGroup, int pngResId, String description) {
        String pngResName = context.getResources().getResourceEntryName(pngResId);
        // Looks up the companion drawable named by appending "_png", for example
        // "expression_elnoren_1_png". getIdentifier returns 0 if it is missing.
        int webpResId = context.getResources().getIdentifier("" + pngResName + "_png", "drawable", context.getPackageName());
        addExpression(expressionGroup, pngResId, webpResId, description);
    }



    /**
     * The group name is the text before the first "_", for example "elnoren" from "elnoren_1". A
     * name with no "_" makes substring throw.
     */
    public ExpressionInfo findExpression(String resName) {
        // Example: "elnoren_10" gives group "elnoren". loadDefaultExpressions never adds _10 to
        // that group, so the match comes from the loose list, where it was put.
        String groupName = resName.substring(0, resName.indexOf("_"));
        for (ExpressionGroup group : expressionGroups){
            // A matching group answers when it holds the name; otherwise the loose list is searched.
            if (TextUtils.equals(group.getName(), groupName)){
                ExpressionInfo found = group.findExpression(resName);
                if (found != null) {
                    return found;
                }
            }
        }
        for (ExpressionInfo expr: expressions) {
            if (TextUtils.equals(expr.getResName(), resName)) {
                return expr;
            }
        }
        return null;
    }

    public List<ExpressionGroup> getExpressionGroups() {
        return expressionGroups;
    }

    /**
     * The constructor runs this. Calling it again appends a second "elnoren" group and a duplicate
     * loose entry; findExpression then stops at the first group that has the name.
     */
    public final void loadDefaultExpressions() {
        ExpressionGroup expressionGroup = new ExpressionGroup();
        expressionGroup.setName("elnoren");
        expressionGroup.setDescription("青禾表情");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_1, "笑");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_26, "比心");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_25, "拍手");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_11, "怪笑");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_19, "感谢");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_3, "帅");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_2, "怒");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_5, "哭泣");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_15, "学习");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_22, "亲");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_6, "喜欢");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_23, "撇嘴");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_14, "难堪");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_4, "吃惊");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_12, "晕厥");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_8, "困倦");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_16, "加油");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_20, "饿");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_24, "吃瓜");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_17, "抱歉");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_9, "天啊");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_7, "糟糕");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_13, "求关注");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_18, "感谢云南乡村振兴");
        addExpressionFromResId(expressionGroup, R.drawable.expression_elnoren_21, "生日快乐");
        expressionGroups.add(expressionGroup);

        {//更多表情
            // Repeats the steps of addExpression and addExpressionFromResId inline, but the entry
            // goes into the loose expressions list instead of a group.
            ExpressionInfo info = new ExpressionInfo();
            int resId = R.drawable.expression_elnoren_10;
            String pngResName = context.getResources().getResourceEntryName(resId);
            info.setResId(resId);
            info.setResName(pngResName.substring(pngResName.indexOf("_") + 1));
            int webpResId = context.getResources().getIdentifier("" + pngResName + "_png", "drawable", context.getPackageName());
            info.setItemResId(webpResId);
            info.setDescription("史大大");
            expressions.add(info);
        }
    }

}
