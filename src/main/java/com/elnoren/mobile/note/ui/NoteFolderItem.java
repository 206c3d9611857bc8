/*
 * Pairs a Group and a GroupFolder under an integer position and orders items by that position, so
 * sorting yields ascending position.
 */
package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupFolder;

public class NoteFolderItem implements Comparable<NoteFolderItem> {

	public Group group;
	public GroupFolder folder;
	public int position;

	public NoteFolderItem() {
	}

	@Override
	public int compareTo(NoteFolderItem another) {
		// Boxes both positions through getPosition and compares them numerically; equal positions
		// give 0, and a null argument throws NullPointerException.
		return getPosition().compareTo(another.getPosition());
	}

	public Group getGroup() {
		return group;
	}

	public GroupFolder getFolder() {
		return folder;
	}

	public Integer getPosition() {
		return position;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setFolder(GroupFolder folder) {
		this.folder = folder;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public NoteFolderItem(int position, Group group, GroupFolder folder) {
		super();
		this.position = position;
		this.group = group;
		this.folder = folder;
	}

}
