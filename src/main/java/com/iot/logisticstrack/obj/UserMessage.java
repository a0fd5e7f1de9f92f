/*
 * One message for the user: title, content text and creation time. Because createDate is a Date,
 * DateUtils.date2String can format it and gives an empty string when it is null.
 */
package com.iot.logisticstrack.obj;

import java.util.Date;

/**
 * 用户消息
 */
public class UserMessage {

    private String title;
    private String content;
    private Date createDate;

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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
