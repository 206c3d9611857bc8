/*
 * Looks up three WheelView widgets by id in the given view and fills them either as a linked tree
 * or as three flat lists. Linked data lives in the three option fields. A selection on wheel 1
 * refills wheel 2 through fillSecond, which always goes on to fillThird, and a selection on wheel
 * 2 refills wheel 3. The linkage flag fixed at construction decides whether those listeners refill
 * anything and how setCurrentItems restores positions.
 */
package com.elnoren.pickerview.view;

import android.graphics.Typeface;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.gartetor.R;

import java.util.List;

/**
 * The three wheels of an options picker (options1..3 in the picker's layout). Linked (setPicker):
 * the second wheel lists the children of the first wheel's item and the third those of the
 * second; choosing in a wheel refills the wheels after it and puts them back to their first item.
 * Not linked (setNPicker): three independent lists. A level without items is hidden.
 */
public class WheelOptions<T> {
    private final WheelView wvOption1;
    private final WheelView wvOption2;
    private final WheelView wvOption3;
    private final boolean linkage;

    /**
     * These lists are set only by setPicker, so options1Items stays null after setNPicker alone.
     * setCurrentItems then takes its unlinked path.
     */
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;

    public WheelOptions(View view, boolean linkage) {
        this.linkage = linkage;
        wvOption1 = view.findViewById(R.id.options1);
        wvOption2 = view.findViewById(R.id.options2);
        wvOption3 = view.findViewById(R.id.options3);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        wvOption1.setAdapter(new ArrayWheelAdapter<>(options1Items));
        wvOption1.setCurrentItem(0);
        wvOption2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wvOption3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        // Fills the wheels with the children of item 0, whatever linkage is. For example, with
        // options1 [A,B], options2 [[a1,a2],[b1]] and options3 [[[x],[y,z]],[[w]]], wheel 2 shows
        // a1,a2 and wheel 3 shows x. Choosing B calls fillSecond(1,0), so wheel 2 shows b1 and
        // wheel 3 shows w. fillThird may also override the wheel 3 visibility set just above.
        fillSecond(0, 0);
        // Each setPicker call replaces these listeners. They check linkage on every event.
        wvOption1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (linkage) {
                    fillSecond(index, 0);
                }
            }
        });
        wvOption2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (linkage) {
                    // This pairs wheel 1's current item with the new wheel 2 index, and wheel 3
                    // goes back to its first item.
                    fillThird(wvOption1.getCurrentItem(), index, 0);
                }
            }
        });
    }

    /**
     * Nothing is stored and no listeners are attached here. When a list is null, that wheel keeps
     * its previous adapter but is hidden.
     */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        wvOption1.setAdapter(new ArrayWheelAdapter<>(options1Items));
        wvOption1.setCurrentItem(0);
        if (options2Items != null) {
            wvOption2.setAdapter(new ArrayWheelAdapter<>(options2Items));
            wvOption2.setCurrentItem(0);
        }
        if (options3Items != null) {
            wvOption3.setAdapter(new ArrayWheelAdapter<>(options3Items));
            wvOption3.setCurrentItem(0);
        }
        wvOption2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wvOption3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
    }

    private void fillSecond(int option1, int option2) {
        // When the list is null or option1 is out of range, wheel 2 keeps its old adapter.
        // fillThird still runs, and with a missing path it hides wheel 3.
        if (options2Items != null && option1 < options2Items.size()) {
            wvOption2.setAdapter(new ArrayWheelAdapter<>(options2Items.get(option1)));
            wvOption2.setCurrentItem(option2);
        }
        fillThird(option1, option2, 0);
    }

    private void fillThird(int option1, int option2, int option3) {
        // Every step of the path is checked: the list exists, option1 is in range, its entry is
        // non-null, option2 is in range and the leaf is non-null. Otherwise wheel 3 is hidden.
        // With the data above, fillThird(1,1,0) fails because options3.get(1) has size 1.
        if (options3Items != null && option1 < options3Items.size() && options3Items.get(option1) != null
                && option2 < options3Items.get(option1).size() && options3Items.get(option1).get(option2) != null) {
            wvOption3.setAdapter(new ArrayWheelAdapter<>(options3Items.get(option1).get(option2)));
            wvOption3.setCurrentItem(option3);
            wvOption3.setVisibility(View.VISIBLE);
        } else {
            wvOption3.setVisibility(View.GONE);
        }
    }

    public void setCurrentItems(int option1, int option2, int option3) {
        if (linkage && options1Items != null) {
            wvOption1.setCurrentItem(option1);
            // fillSecond ends by calling fillThird with position 0. The second fillThird call
            // below is what moves wheel 3 to option3.
            fillSecond(option1, option2);
            fillThird(option1, option2, option3);
        } else {
            wvOption1.setCurrentItem(option1);
            wvOption2.setCurrentItem(option2);
            wvOption3.setCurrentItem(option3);
        }
    }

    /** The chosen item of each wheel; 0 for a hidden one. */
    public int[] getCurrentItems() {
        int[] currentItems = new int[3];
        currentItems[0] = wvOption1.getCurrentItem();
        // Wheel 3's visibility follows fillThird, so a linked item with no third level reads as 0
        // here.
        currentItems[1] = wvOption2.getVisibility() == View.VISIBLE ? wvOption2.getCurrentItem() : 0;
        currentItems[2] = wvOption3.getVisibility() == View.VISIBLE ? wvOption3.getCurrentItem() : 0;
        return currentItems;
    }

    /**
     * This setter and the ones below apply the same value to all three wheels, hidden ones
     * included, so a wheel shown later already matches.
     */
    public void setTextContentSize(int textSize) {
        wvOption1.setTextSize(textSize);
        wvOption2.setTextSize(textSize);
        wvOption3.setTextSize(textSize);
    }

    public void setLabels(String label1, String label2, String label3) {
        // A null label leaves that wheel's existing label unchanged.
        if (label1 != null) {
            wvOption1.setLabel(label1);
        }
        if (label2 != null) {
            wvOption2.setLabel(label2);
        }
        if (label3 != null) {
            wvOption3.setLabel(label3);
        }
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wvOption1.setCyclic(cyclic1);
        wvOption2.setCyclic(cyclic2);
        wvOption3.setCyclic(cyclic3);
    }

    public void setTypeface(Typeface typeface) {
        wvOption1.setTypeface(typeface);
        wvOption2.setTypeface(typeface);
        wvOption3.setTypeface(typeface);
    }

    public void setDividerColor(int dividerColor) {
        wvOption1.setDividerColor(dividerColor);
        wvOption2.setDividerColor(dividerColor);
        wvOption3.setDividerColor(dividerColor);
    }

    public void setDividerType(WheelView.DividerType dividerType) {
        wvOption1.setDividerType(dividerType);
        wvOption2.setDividerType(dividerType);
        wvOption3.setDividerType(dividerType);
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        wvOption1.setLineSpacingMultiplier(lineSpacingMultiplier);
        wvOption2.setLineSpacingMultiplier(lineSpacingMultiplier);
        wvOption3.setLineSpacingMultiplier(lineSpacingMultiplier);
    }

    public void setTextColorOut(int textColorOut) {
        wvOption1.setTextColorOut(textColorOut);
        wvOption2.setTextColorOut(textColorOut);
        wvOption3.setTextColorOut(textColorOut);
    }

    public void setTextColorCenter(int textColorCenter) {
        wvOption1.setTextColorCenter(textColorCenter);
        wvOption2.setTextColorCenter(textColorCenter);
        wvOption3.setTextColorCenter(textColorCenter);
    }

    public void setCenterLabel(boolean isCenterLabel) {
        wvOption1.setCenterLabel(isCenterLabel);
        wvOption2.setCenterLabel(isCenterLabel);
        wvOption3.setCenterLabel(isCenterLabel);
    }
}
