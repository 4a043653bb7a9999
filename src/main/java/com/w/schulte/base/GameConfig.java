/*
 * Constants shared across the app: the app key and secret, the remote JSON addresses for version
 * info and the music list, the tab title resources of the read screen, the alphabet and the
 * leaderboard ids for the letter modes.
 */
package com.w.schulte.base;

import com.w.schulte.R;

/**
 * Keys, service addresses and fixed game data.
 */
public class GameConfig {

    public static final String KT_APP_KEY = "schulte";
    public static final String KT_APP_SECRET = "schulte-secret";

    /**
     * One JSON object: version, forced ("1" forces the update), info, downloadurl.
     */
    public static final String VERSIONINFO_URL = "https://schulte.example/version.json";

    /**
     * A JSON array of tracks: title, picture, url.
     */
    public static final String MUSIC_LIST_URL = "https://schulte.example/music/list.json";

    /**
     * Tab 0 shows the pictures, tab 1 the articles.
     */
    public static final int[] readTabTitles = {R.string.tab_picture, R.string.tab_article};

    /**
     * The 26 capital letters in alphabetical order: index 0 is A and index 25 is Z.
     */
    public static final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * [0] for letters in order, [1] for letters in reverse.
     */
    public static final String[] letterLeaderboardIds = {"letters", "letters_reverse"};
}
