/*
 * Serializable bean linking a numbered segment, its title and an option string to the
 * WebAppViewerFragment that shows it. It has plain getters and setters and no other logic.
 */
package com.elnoren.mobile.webapp.bean;

import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.io.Serializable;

public class Segment implements Serializable{

	private int index;
	private String title;
	private String option;
	private WebAppViewerFragment fragment;

	public WebAppViewerFragment getFragment() {
		return fragment;
	}

	public int getIndex() {
		return index;
	}

	public String getOption() {
		return option;
	}

	public String getTitle() {
		return title;
	}

	public void setFragment(WebAppViewerFragment fragment) {
		this.fragment = fragment;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
