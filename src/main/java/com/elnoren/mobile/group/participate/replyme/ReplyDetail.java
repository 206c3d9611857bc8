/*
 * Empty class with no members; TopicReplyMe holds one in its reply field.
 */
package com.elnoren.mobile.group.participate.replyme;

public class ReplyDetail {
}
