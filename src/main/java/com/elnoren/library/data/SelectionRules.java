/*
 * Declares the selection limits a picker reads: whether only one item may be chosen, and a maximum
 * count, with setters that chain.
 */
package com.elnoren.library.data;

/**
 * 数据选择规则定义
 */
public interface SelectionRules {

    /**
     * 一次选择最大数量, 默认1
     * @see #setMaxCount(int)
     */
    public int getMaxCount();


    /**
     * 是否仅选择一个?
     */
    public boolean isSingle();

    /**
     * 设置选择数量限制
     */
    public DefaultSelectionRules setMaxCount(int maxCount);

    public DefaultSelectionRules setSingle(boolean single);
}
