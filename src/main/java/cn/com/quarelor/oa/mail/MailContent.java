package cn.com.quarelor.oa.mail;

import java.io.Serializable;

/**
 * Parts of a mail; only the attachment type is used here.
 */
public class MailContent implements Serializable {

    /**
     * A mail attachment: a file (or folder) with a display name, a size text, a download url and,
     * once it is on the device, its local path.
     */
    public static class Attachment implements Serializable {

        private String name;
        private String size;
        private String url;
        private String localPath;
        private boolean folder;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public boolean isFolder() {
            return folder;
        }

        public void setIsFolder(boolean folder) {
            this.folder = folder;
        }
    }
}
