/*
 * Parcelable model of a spinner menu: int show and enableSearchbar flags, the active menu and
 * index, a searchbarTipMsg string, and a list of SpinnerChild entries. The Parcel constructor and
 * writeToParcel must list fields in the same order. Each SpinnerChild first lets
 * BaseTopChooseClassItem read or write its inherited fields, then adds menu and option.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.bean.BaseTopChooseClassItem;

import java.util.List;

public class SpinnerMenu implements Parcelable {
    /**
     * Stored and parcelled as an int rather than a boolean, like enableSearchbar.
     */
    private int show;
    private String activeMenu;
    private String searchbarTipMsg;

    private int activeIndex;
    private int enableSearchbar;

    private List<SpinnerChild> children;

    public SpinnerMenu() {

    }

    /**
     * Reads in writeToParcel's order: int show, activeMenu, searchbarTipMsg, int activeIndex, int
     * enableSearchbar, then the child list; reordering one side alone corrupts every later field.
     */
    public SpinnerMenu(Parcel in) {
        show = in.readInt();
        activeMenu = in.readString();
        searchbarTipMsg = in.readString();
        activeIndex = in.readInt();
        enableSearchbar = in.readInt();
        // A children list written as null comes back null, not empty.
        children = in.createTypedArrayList(SpinnerChild.CREATOR);
    }

    public static final Creator<SpinnerMenu> CREATOR = new Creator<SpinnerMenu>() {
        @Override
        public SpinnerMenu createFromParcel(Parcel in) {
            return new SpinnerMenu(in);
        }

        @Override
        public SpinnerMenu[] newArray(int size) {
            return new SpinnerMenu[size];
        }
    };

    public int getActiveIndex() {
        return activeIndex;
    }

    public String getActiveMenu() {
        return activeMenu;
    }

    public List<SpinnerChild> getChildren() {
        return children;
    }

    public int getEnableSearchbar() {
        return enableSearchbar;
    }

    public String getSearchbarTipMsg() {
        return searchbarTipMsg;
    }

    public int getShow() {
        return show;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    public void setActiveMenu(String activeMenu) {
        this.activeMenu = activeMenu;
    }

    public void setChildren(List<SpinnerChild> children) {
        this.children = children;
    }

    public void setEnableSearchbar(int enableSearchbar) {
        this.enableSearchbar = enableSearchbar;
    }

    public void setSearchbarTipMsg(String searchbarTipMsg) {
        this.searchbarTipMsg = searchbarTipMsg;
    }

    public void setShow(int show) {
        this.show = show;
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(show);
        dest.writeString(activeMenu);
        dest.writeString(searchbarTipMsg);
        dest.writeInt(activeIndex);
        dest.writeInt(enableSearchbar);
        dest.writeTypedList(children);
    }

    public static class SpinnerChild extends BaseTopChooseClassItem implements Parcelable {
        private String menu;
        private String option;

        public SpinnerChild() {

        }

        /**
         * super(in) must read first because writeToParcel writes the base fields before menu and
         * option.
         */
        public SpinnerChild(Parcel in) {
            super(in);
            menu = in.readString();
            // Restored directly rather than through setMenu, so bName here is whatever super(in)
            // read.
            option = in.readString();
        }

        public static final Creator<SpinnerChild> CREATOR = new Creator<SpinnerChild>() {
            @Override
            public SpinnerChild createFromParcel(Parcel in) {
                return new SpinnerChild(in);
            }

            @Override
            public SpinnerChild[] newArray(int size) {
                return new SpinnerChild[size];
            }
        };

        public String getMenu() {
            return menu;
        }

        public String getOption() {
            return option;
        }

        public void setMenu(String menu) {
            this.menu = menu;
            // Also copies the value into the inherited bName, so setting menu keeps the base
            // item's name equal to it.
            setbName(menu);
        }

        public void setOption(String option) {
            this.option = option;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The base class writes its fields first, matching the order the Parcel constructor
            // reads them.
            super.writeToParcel(dest, flags);
            dest.writeString(menu);
            dest.writeString(option);
        }
    }
}
