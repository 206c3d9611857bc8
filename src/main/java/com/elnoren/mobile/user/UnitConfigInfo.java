/*
 * Serializable configuration holding an int unitPrivate and a Mirror of six domain strings. Mirror
 * is a non-static inner class, so every instance carries a hidden reference to a UnitConfigInfo,
 * must be created through one, and serializes that enclosing object along with itself.
 * Mirror.isEmpty lets callers test whether any domain was supplied at all.
 */
package com.elnoren.mobile.user;

import com.gartetor.util.StringUtils3;

import java.io.Serializable;

public class UnitConfigInfo implements Serializable {

  private Mirror mirror;
  private int unitPrivate;

  public Mirror getMirror() {
    return mirror;
  }

  public int getUnitPrivate() {
    return unitPrivate;
  }

  public void setMirror(Mirror mirror) {
    this.mirror = mirror;
  }

  public void setUnitPrivate(int unitPrivate) {
    this.unitPrivate = unitPrivate;
  }

  /**
   * Being an inner class, Mirror cannot be built without an enclosing instance, as in outer.new
   * Mirror().
   */
  public class Mirror implements Serializable{

    /**
     * Field names start with capitals, so the setters assign them without this and the parameter
     * names differ only by case.
     */
    private String StatisticalWebDomain;
    private String Passport2Domain;
    private String CourseDomain;
    private String FanyaAppDomain;
    private String StudyStatisticalDomain;
    private String MoocDomain;

    public String getCourseDomain() {
      return CourseDomain;
    }

    public String getFanyaAppDomain() {
      return FanyaAppDomain;
    }

    public String getMoocDomain() {
      return MoocDomain;
    }

    public String getPassport2Domain() {
      return Passport2Domain;
    }

    public String getStatisticalWebDomain() {
      return StatisticalWebDomain;
    }

    public String getStudyStatisticalDomain() {
      return StudyStatisticalDomain;
    }

    /**
     * True only when StringUtils3.isEmpty holds for all six domains; one filled domain makes it
     * false, and evaluation stops at the first non-empty one.
     */
    public boolean isEmpty() {
      return StringUtils3.isEmpty(StatisticalWebDomain) && StringUtils3.isEmpty(Passport2Domain) && StringUtils3.isEmpty(CourseDomain) &&
          StringUtils3.isEmpty(FanyaAppDomain) && StringUtils3.isEmpty(StudyStatisticalDomain) && StringUtils3.isEmpty(MoocDomain);
    }

    public void setCourseDomain(String courseDomain) {
      CourseDomain = courseDomain;
    }

    public void setFanyaAppDomain(String fanyaAppDomain) {
      FanyaAppDomain = fanyaAppDomain;
    }

    public void setMoocDomain(String moocDomain) {
      MoocDomain = moocDomain;
    }

    public void setPassport2Domain(String passport2Domain) {
      Passport2Domain = passport2Domain;
    }

    public void setStatisticalWebDomain(String statisticalWebDomain) {
      StatisticalWebDomain = statisticalWebDomain;
    }

    public void setStudyStatisticalDomain(String studyStatisticalDomain) {
      StudyStatisticalDomain = studyStatisticalDomain;
    }
  }

}
