package model;

/**
 * One tile of the screen-cast home's function grid: its title, icon and whether it has focus.
 */
public class FuncItem {
    public String title;
    public int iconRes;
    public boolean focused;
}
