/*
 * Exposes the inclusive integer range start..end as picker items, mapping a position to
 * start+position and back; for start 5 and end 9 there are 5 items, getItem(2) is 7 and indexOf(7)
 * is 2.
 */
package app.adapter;

import picker.PickerAdapter;

public class IntRangeAdapter implements PickerAdapter
{

    public int start;
    public int end;

    public IntRangeAdapter(int start, int end)
    {
        this.start = start;
        this.end = end;
    }

    @Override
    public int getItemCount()
    {
        return end - start + 1;
    }

    @Override
    public Object getItem(int position)
    {
        if (position >= 0 && position < getItemCount())
        {
            return start + position;
        }
        else
            return 0;
    }

    @Override
    public int indexOf(Object item)
    {
        try
        {
            return (Integer)item - start;
        }
        catch (Exception e)
        {
            // A null or non-Integer item lands here and yields -1.
            return -1;
        }
    }


}
