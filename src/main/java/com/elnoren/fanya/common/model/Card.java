/*
 * Knowledge card bean with plain public fields; cards sort by cardorder.
 */
package com.elnoren.fanya.common.model;

/**
 * 知识卡片
 */
public class Card extends BaseGearBean implements Comparable<Card> {

	private static final long serialVersionUID = -3311642835249410011L;

	public String knowledgeid;
	public String title;
	public String description;
	public int cardorder;
	public String theme;
	public int cardIndex;
	public String knowledgeTitile; // 目录标题

	@Override
	public String appendUrlParms() {
		// Returns null, where the base class returns an empty string.
		return null;
	}

	@Override
	public int compareTo(Card another) {
		// Ascending by cardorder: orders 3 and 5 give -2, so the card with 3 sorts first.
		return cardorder - another.cardorder;
	}

	@Override
	public void parseJsonData() {
	}

	@Override
	public String toString() {
		return "Card [knowledgeid=" + knowledgeid + ", title=" + title + ", description=" + description + ", cardorder="
				+ cardorder + ", theme=" + theme + "]";
	}
}
