package com.elnoren.fanya.common.model;

/**
 * A person who praised a discussion (the "praiseperson" entries of a Discuss).
 */
public class DiscussPraisePerson extends BaseGearBean {

    private static final long serialVersionUID = 1L;
    public String name;
}
