package com.elnoren.mobile;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Mirror;

import app.config.DomainConfig;
import app.mirror.MirrorUtil;

/**
 * Points the course, fanya, mooc, passport and statistics domains at a unit's mirror servers, for
 * units whose courses are served from their own mirror.
 */
public class DomainSwitcher {

    /** The mirror of the unit with this fid, or null when it has none. */
    public static Mirror findMirror(String fid) {
        return MirrorUtil.findMirror(fid);
    }

    /**
     * Uses the mirror of the signed-in user's unit, or else the first unit of the account that has
     * one. Returns false, changing nothing, when no unit has a mirror.
     */
    public static boolean applyCurrentMirror() {
        Mirror mirror = findMirror(AccountManager.getInstance().getAccount().getFid());
        if (mirror == null) {
            mirror = MirrorUtil.getFirstMirror();
        }
        return apply(mirror);
    }

    /** Uses the mirror of the unit with this fid; returns false, changing nothing, when it has none. */
    public static boolean applyMirrorForFid(String fid) {
        return apply(findMirror(fid));
    }

    private static boolean apply(Mirror mirror) {
        if (mirror == null) {
            return false;
        }
        DomainConfig.setDomainsWithMirror(true, mirror.getCourseDomain(), mirror.getFanyaAppDomain(),
                mirror.getMoocDomain(), mirror.getPassport2Domain(), mirror.getStatisticalWebDomain(),
                mirror.getStudyStatisticalDomain());
        return true;
    }
}
