package com.example.faissu.navigationdrawar;

/**
 * One playlist or favourites row: the video's title and its YouTube id.
 */
public class Videos {

    private String title;
    private String vid;

    /**
     * Both fields are set only here and have no setters.
     */
    public Videos(String title, String vid) {
        this.title = title;
        this.vid = vid;
    }

    public String getTitle() {
        return title;
    }

    public String getVid() {
        return vid;
    }
}
