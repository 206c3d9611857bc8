/*
 * Serializable holder grouping three account records, an ImAccount, a CxOpac and a CxFanya,
 * through plain getters and setters; each field is null until set, and setters store the given
 * reference.
 */
package com.elnoren.mobile.user;

import com.elnoren.study.contacts.ImAccount;

import java.io.Serializable;

public class AccountInfo implements Serializable {
  private ImAccount imAccount;
  private CxOpac cx_opac;
  private CxFanya cx_fanya;

  public CxFanya getCx_fanya() {
    return cx_fanya;
  }

  public CxOpac getCx_opac() {
    return cx_opac;
  }

  public ImAccount getImAccount() {
    return imAccount;
  }

  public void setCx_fanya(CxFanya cx_fanya) {
    this.cx_fanya = cx_fanya;
  }

  public void setCx_opac(CxOpac cx_opac) {
    this.cx_opac = cx_opac;
  }

  public void setImAccount(ImAccount imAccount) {
    this.imAccount = imAccount;
  }
}
