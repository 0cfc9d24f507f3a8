/*
 * One news item with id, title, addtime, url, content, video and a count. url and video can be
 * replaced after parsing through their setters.
 */
package com.caldalix.qinliangmall.bean;

public class News {
    private String id;
    private String title;
    private String addtime;
    private String url;
    private String content;
    private String video;
    private int count;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getVideo() {
        return video;
    }

    public int getCount() {
        return count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * True only for a non-null, non-empty video string. null or "" gives false, while even " "
     * counts as a video.
     */
    public boolean isVideo() {
        return video != null && video.length() > 0;
    }
}
