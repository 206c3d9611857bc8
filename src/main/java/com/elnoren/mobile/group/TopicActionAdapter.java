/*
 * Gives empty implementations of praise, topic-change and close callbacks, so a subclass overrides
 * only the ones it needs; none does anything here.
 */
package com.elnoren.mobile.group;

public class TopicActionAdapter {

	public void onPraiseTopic(boolean isPraising, NotifyFrom position,
			Topic topic) {
	}
	
	public void onPraiseChanged(boolean isPraising) {
	}
	
	public void onPraiseChangedFrom(boolean isPraising, NotifyFrom position) {
	}
	
	public void onTopicChanged(Topic topic) {
	}
	
	public void onTopicFrom(Topic topic, NotifyFrom position) {}
	
	public void onClose() {}
}
