package com.dravavex.locationmap.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A contact group. groupMembers is only filled when building or parsing a group; groups read
 * back from the database carry just id, name and membersCount.
 */
public class GroupModel implements Serializable {
    private String groupId;
    private String groupName;
    /**
     * Kept apart from groupMembers, so it holds the count even when groupMembers is null.
     */
    private int membersCount;
    private ArrayList<GroupMembers> groupMembers;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }

    /**
     * Can return null for groups read from the database. Check before iterating.
     */
    public ArrayList<GroupMembers> getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(ArrayList<GroupMembers> groupMembers) {
        this.groupMembers = groupMembers;
    }
}
