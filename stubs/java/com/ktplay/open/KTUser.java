/*
 * Stand-in for a KTPlay user: a nickname and an avatar URL.
 */
package com.ktplay.open;

public class KTUser {

    private final String nickname;
    private final String headerUrl;

    KTUser(String nickname, String headerUrl) {
        this.nickname = nickname;
        this.headerUrl = headerUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }
}
