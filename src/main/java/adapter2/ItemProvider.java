/*
 * Abstract provider for one item type in a multi-type list: a subclass gives its view type, its
 * layout id and a convert method that binds one data item to the holder.
 */
package adapter2;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 多条目适配器条目提供者。
 */

public abstract class ItemProvider<T, V extends BaseViewHolder> {
    /**
     * 条目类型
     */
    public abstract int getItemViewType();

    /**
     * 布局文件资源id
     */
    public abstract int getLayoutId();

    /**
     * 填充数据到控件的方法
     */
    public abstract void convert(V helper, T data, int position);

    // ***下面的方法不是必须重写的，按需重写。***

    /**
     * 条目点击回调
     */
    public void onItemClick(V helper, T data, int position) {
    }

    /**
     * 条目长按回调
     */
    public boolean onItemLongClick(V helper, T data, int position) {
        return false;
    }

    /**
     * Public fields that this class never assigns; they hold whatever the owning code sets on
     * them.
     */
    public List<T> data;
    public Context context;
}
