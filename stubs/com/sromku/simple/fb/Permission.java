// Stand-in for SimpleFacebook's Permission (com.sromku:simple-fb is served nowhere): the Graph
// permissions that the app asks for at login.
package com.sromku.simple.fb;

public enum Permission {
    PUBLISH_ACTION("publish_actions"),
    EMAIL("email"),
    USER_POSTS("user_posts");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
