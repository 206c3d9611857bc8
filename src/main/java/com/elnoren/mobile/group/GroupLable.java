package com.elnoren.mobile.group;

/**
 * A label of the group lists that a MarkView stands for and hands back to its click listener; the
 * view shows its name and icon as they are set on the view.
 */
public class GroupLable {
}
