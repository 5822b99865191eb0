/*
 * Holds a login notice's id, title and content. toString returns the object's JSON from JsonUtil,
 * so logging or concatenating a NoticeBean yields that JSON rather than the default class name and
 * hash.
 */
package com.pritatix.sdk.channel.pritatix.object;

import com.pritatix.sdk.util.JsonUtil;

/**
 * 登录公告；toString() 返回JSON，保存到本地后再用Gson解析回来
 */
public class NoticeBean {

    private String noticeId;
    private String title;
    private String content;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return JsonUtil.getInstance().toJson(this);
    }
}
