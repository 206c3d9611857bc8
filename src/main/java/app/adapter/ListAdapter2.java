/*
 * Wraps a list as picker items with positions equal to list indexes; an out-of-range position
 * yields an empty string, and indexOf uses the list's equals-based lookup, giving -1 when the item
 * is absent.
 */
package app.adapter;

import java.util.List;

import picker.PickerAdapter;

public class ListAdapter2<T> implements PickerAdapter
{

    public List<T> items;

    public ListAdapter2(List<T> items)
    {
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        if (position >= 0 && position < items.size())
            return items.get(position);
        else
            return "";
    }

    @Override
    public int indexOf(Object object)
    {
        return items.indexOf(object);
    }
}
