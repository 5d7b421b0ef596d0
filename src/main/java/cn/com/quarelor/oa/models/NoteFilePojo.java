package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A file of a note grid: flag is its kind, checkFlag whether it is selected.
 */
public class NoteFilePojo implements Serializable {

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
