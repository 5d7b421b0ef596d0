package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * An entry of the note grid: flag 0 = folder, other = note; mId names the note file
 * (note/&lt;mId&gt;_note.html); checkFlag = selected in delete mode.
 */
public class NoteFilePojo implements Serializable {
    public long mId;
    private int flag;
    private String fileNmae;
    private String filePath;
    private boolean checkFlag;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getFileNmae() {
        return fileNmae;
    }

    public void setFileNmae(String fileNmae) {
        this.fileNmae = fileNmae;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }
}
