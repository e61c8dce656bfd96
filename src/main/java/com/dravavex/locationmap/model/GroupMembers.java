package com.dravavex.locationmap.model;

import java.io.Serializable;

/**
 * One member of a group; memberId is the contact id (the server's "GroupMemberId").
 */
public class GroupMembers implements Serializable {
    /**
     * Serializable so that a GroupModel holding members can itself be serialized.
     */
    private String memberId;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
