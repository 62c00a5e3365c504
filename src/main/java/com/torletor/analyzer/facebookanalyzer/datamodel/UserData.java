package com.torletor.analyzer.facebookanalyzer.datamodel;

/**
 * One person met in the Graph data. reactionCount starts at 1 for the first sighting; sorting puts
 * the highest count first.
 */
public class UserData implements Comparable<UserData> {

    String id;
    String name;
    int reactionCount = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReactionCount() {
        return reactionCount;
    }

    public void setReactionCount(int reactionCount) {
        this.reactionCount = reactionCount;
    }

    @Override
    public int compareTo(UserData other) {
        return other.reactionCount - reactionCount;
    }
}
