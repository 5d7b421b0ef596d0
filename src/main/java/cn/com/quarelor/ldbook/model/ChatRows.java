/*
 * Turns a stored MessagePojo into the chat-row object for its local type, then copies the fields
 * every row shares. Media types parse their content: a sound's duration, a file's "name||size",
 * and an image's gif flag from its paths. The speaker is the sender, except for a received row
 * whose sender is the account itself, where it is the talker.
 */
package cn.com.quarelor.ldbook.model;

import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Builds the chat row of a stored message, by its local type (see MessagePojo.TYPE_*).
 */
public class ChatRows {

    private ChatRows() {
    }

    public static SimpleMsgItem fromPojo(MessagePojo pojo) {
        SimpleMsgItem item;
        // Null content and path become "" so the splits and parses below never see null.
        String content = pojo.getContent() == null ? "" : pojo.getContent();
        String filePath = pojo.getFilePath() == null ? "" : pojo.getFilePath();
        switch (pojo.getMsgType()) {
            case MessagePojo.TYPE_IMAGE:
            case MessagePojo.TYPE_FACE: {
                ImageMsgItem image = new ImageMsgItem();
                image.setMsg(content);
                image.setBigImg(filePath);
                image.setLocalPath(pojo.getLocalPath());
                // A gif is detected from either the server path or the local path, ignoring case.
                image.setIsGif(filePath.toLowerCase().endsWith(".gif")
                        || (pojo.getLocalPath() != null && pojo.getLocalPath().toLowerCase().endsWith(".gif")));
                item = image;
                break;
            }
            case MessagePojo.TYPE_SOUND: {
                RecordMsgItem record = new RecordMsgItem();
                record.setRecordFilePath(filePath);
                try {
                    // The content carries the duration: " 12 " gives 12, and anything that is not
                    // a number gives 0.
                    record.setRecordTime(Integer.parseInt(content.trim()));
                } catch (NumberFormatException e) {
                    record.setRecordTime(0);
                }
                record.setMsg(content);
                item = record;
                break;
            }
            case MessagePojo.TYPE_FILE:
            case MessagePojo.TYPE_GROUP_FILE: {
                FileMsgItem file = new FileMsgItem();
                // "report.pdf||2048" gives name "report.pdf" and size 2048; without "||" the size
                // is left unset.
                String[] parts = content.split("\\|\\|");
                file.setFileName(parts[0]);
                file.setMsg(parts[0]);
                if (parts.length > 1) {
                    try {
                        file.setFileSize(Long.parseLong(parts[1].trim()));
                    } catch (NumberFormatException e) {
                        file.setFileSize(0);
                    }
                }
                // Paths starting with "||" or "http" are kept as they are; any other path is
                // prefixed with the base URL and "postdata/".
                if (filePath.startsWith("||") || filePath.startsWith("http")) {
                    file.setFileUri(filePath);
                } else {
                    file.setFileUri(MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + filePath);
                }
                file.setLocalFile(TextUtils.isEmpty(pojo.getLocalPath()) ? "" : pojo.getLocalPath());
                file.setUploadFlag(pojo.isUploadflag());
                item = file;
                break;
            }
            case MessagePojo.TYPE_MAP: {
                item = new MapMsgItem();
                item.setMsg(content);
                break;
            }
            case MessagePojo.TYPE_VIDEO: {
                VideoMsgItem video = new VideoMsgItem();
                video.setMsg(content);
                video.setVideoUrl(filePath);
                item = video;
                break;
            }
            case MessagePojo.TYPE_MERGER: {
                item = new MergeMsgItem();
                item.setMsg(content);
                break;
            }
            default:
                item = new SimpleMsgItem();
                item.setMsg(content);
                break;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        // Only issend == 1 counts as sent.
        boolean isSend = pojo.getIssend() == 1;
        // A row that has not been saved has a null id, which becomes 0 here.
        item.setId(pojo.getId() == null ? 0 : pojo.getId());
        item.setType(pojo.getMsgType());
        // Time, create time and ultime all take the same stored timestamp.
        item.setTime(pojo.getCreateTime());
        item.setCreateTime(pojo.getCreateTime());
        item.setUltime(pojo.getCreateTime());
        item.setIsSend(isSend);
        item.setSendTo(pojo.getTalker());
        // For a received row whose sender is the account itself, the talker is shown as the
        // speaker; in every other case it is the sender.
        if (!isSend && me != null && me.equals(pojo.getSender())) {
            item.setSpeckId(pojo.getTalker());
        } else {
            item.setSpeckId(pojo.getSender());
        }
        item.setSenderName(pojo.getSenderName());
        item.setrName(pojo.getName());
        item.setHeadIcon(pojo.getIcon());
        item.setSuccess(pojo.isSuccess());
        item.setServerId(pojo.getServerId());
        item.setMid(pojo.getMid());
        return item;
    }
}
