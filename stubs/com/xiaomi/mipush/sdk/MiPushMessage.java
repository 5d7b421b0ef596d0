/*
 * Small stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), written for this project.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * This stub keeps only content, description, topic, alias, pass-through and notified; the SDK's
 * MiPushMessage also carries fields such as the message id, title and extras.
 */
public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String description;
    private String topic;
    private String alias;
    private int passThrough;
    private boolean notified;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", description=" + description + ", topic=" + topic
                + ", alias=" + alias + ", passThrough=" + passThrough + ", notified=" + notified + "}";
    }
}
