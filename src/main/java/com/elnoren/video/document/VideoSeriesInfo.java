/*
 * Carries a series' descriptive fields as plain strings with getters and setters, and has no logic
 * of its own. The player screen receives it with a loaded play list, keeps it and shows its title.
 * Until one arrives, the episode's file name serves as the title instead. Every field starts null
 * until a setter fills it.
 */
package com.elnoren.video.document;

import java.io.Serializable;

/**
 * A video series (an open course) as the player shows it: its id, title, summary, covers, the
 * keynote speaker and the score; passed to the player screens as a Serializable extra.
 */
public class VideoSeriesInfo implements Serializable {
    /**
     * Keeps the serialized form stable so a copy passed between screens can be read back; changing
     * it makes earlier serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The id is kept as text; this class never checks or parses it, so an empty or null id is
     * stored as given.
     */
    private String serid;
    private String title;
    private String abstracts;
    /**
     * Two cover addresses, a normal and a large one; nothing here falls back from one to the other
     * when one is missing.
     */
    private String cover;
    private String coverLarge;
    private String keywords;
    private String searchtag;
    private String institution;
    private String keySpeaker;
    private String speakerPosition;
    private String speakerPhoto;
    private String speakerIntroduction;
    private String source;
    /**
     * Score, score count and play count stay strings, so a caller doing arithmetic must parse them
     * and handle null or non-numeric text itself.
     */
    private String score;
    private String scoreCount;
    private String playtimes;

    public String getSerid() {
        return serid;
    }

    public void setSerid(String serid) {
        this.serid = serid;
    }

    /**
     * The player screen reads this for its title bar whenever a loaded play list comes with this
     * series.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverLarge() {
        return coverLarge;
    }

    public void setCoverLarge(String coverLarge) {
        this.coverLarge = coverLarge;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getSearchtag() {
        return searchtag;
    }

    public void setSearchtag(String searchtag) {
        this.searchtag = searchtag;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public String getKeySpeaker() {
        return keySpeaker;
    }

    public void setKeySpeaker(String keySpeaker) {
        this.keySpeaker = keySpeaker;
    }

    public String getSpeakerPosition() {
        return speakerPosition;
    }

    public void setSpeakerPosition(String speakerPosition) {
        this.speakerPosition = speakerPosition;
    }

    public String getSpeakerPhoto() {
        return speakerPhoto;
    }

    public void setSpeakerPhoto(String speakerPhoto) {
        this.speakerPhoto = speakerPhoto;
    }

    public String getSpeakerIntroduction() {
        return speakerIntroduction;
    }

    public void setSpeakerIntroduction(String speakerIntroduction) {
        this.speakerIntroduction = speakerIntroduction;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(String scoreCount) {
        this.scoreCount = scoreCount;
    }

    public String getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(String playtimes) {
        this.playtimes = playtimes;
    }
}
