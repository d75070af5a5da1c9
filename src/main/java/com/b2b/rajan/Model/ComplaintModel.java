/*
 * Holds one complaint row as the complaint list answer delivers it: id, dates, title, text, type,
 * status and reply. Every value is a string, set once in the constructor and read through getters.
 */
package com.b2b.rajan.Model;

/**
 * One complaint of the signed-in user, with the portal's status and reply.
 */
public class ComplaintModel {

    private String id;
    private String compDate;
    private String title;
    private String desc;
    private String type;
    private String status;
    private String replyDate;
    private String replyComments;

    /**
     * Arguments follow the order in which ViewComplaintFragment reads the JSON keys; desc holds
     * "comments" and replyComments holds "reply".
     */
    public ComplaintModel(String id, String compDate, String title, String desc, String type, String status,
                          String replyDate, String replyComments) {
        this.id = id;
        this.compDate = compDate;
        this.title = title;
        this.desc = desc;
        this.type = type;
        this.status = status;
        this.replyDate = replyDate;
        this.replyComments = replyComments;
    }

    public String getID() {
        return id;
    }

    public String getCompDate() {
        return compDate;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getReplyDate() {
        return replyDate;
    }

    /**
     * Returns the reply text; note the lowercase "reply" in this getter's name.
     */
    public String getreplyComments() {
        return replyComments;
    }
}
