package cn.com.quarelor.oa.models;

/**
 * The OA side's name for a note-grid entry (cn.com.quarelor.ldbook.model.NoteFilePojo).
 */
public class NoteFilePojo extends cn.com.quarelor.ldbook.model.NoteFilePojo {
}
