/*
 * Keeps one process-wide list of Resource objects behind a singleton created when getInstance
 * first loads SingletonHolder. getResources never returns null.
 */
package com.elnoren.fanya.aphone.ui.course;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceCache {

	public List<Resource> resources;
	
	public static class SingletonHolder {
		public static ResourceCache INSTANCE = new ResourceCache();
	}
	
	public static ResourceCache getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public List<Resource> getResources() {
		// A null or empty list is replaced by a fresh cached ArrayList, so items added to the
		// returned list stay in the cache.
		if (CollectionUtils.isEmpty(resources)) {
			resources = new ArrayList<Resource>();
		}
		return resources;
	}
	
	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}
}
