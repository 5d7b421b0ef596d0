/*
 * Shows the note files of one folder as a three-column grid and opens them for editing in another
 * screen. onResume calls load, which rebuilds notes from disk each time, so edits made in the
 * opened screen appear on return. The checkMode flag switches grid taps between opening notes and
 * ticking them. A long press turns it on; the new button, Back and the delete flow turn it off
 * through setCheckMode, which also clears every tick. confirmDelete removes the ticked files after
 * a dialog and reloads.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import cn.com.quarelor.ldbook.adapter.NoteGridAdapter;
import cn.com.quarelor.ldbook.model.NoteFilePojo;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TitledScreen;

/**
 * "记事本": the notes of the note folder (note/&lt;mId&gt;_note.html, mId = creation time) as a
 * grid, newest first, each named by its first line. Tapping a note opens it in
 * {@link TextWebActivity}; "新建" starts a new one; a long press enters delete mode.
 */
public class NoteActivity extends Activity {
    /**
     * A note's file name is its mId followed by this suffix; load parses the id back out of the
     * name.
     */
    private static final String SUFFIX = "_note.html";

    /**
     * The adapter is given this same list, and load rebuilds it in place.
     */
    private final List<NoteFilePojo> notes = new ArrayList<NoteFilePojo>();
    private NoteGridAdapter adapter;
    private boolean checkMode;
    private Button newButton;
    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout actions = new LinearLayout(this);
        newButton = new Button(this);
        newButton.setText("新建");
        deleteButton = new Button(this);
        deleteButton.setText("删除");
        deleteButton.setVisibility(View.GONE);
        actions.addView(newButton);
        actions.addView(deleteButton);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        content.addView(actions);
        content.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(TitledScreen.wrap(this, "记事本", content));

        adapter = new NoteGridAdapter(this, notes, 3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoteFilePojo note = (NoteFilePojo) adapter.getItem(position);
                if (checkMode) {
                    // In check mode a tap toggles the note's tick instead of opening it.
                    note.setCheckFlag(!note.isCheckFlag());
                    adapter.notifyDataSetChanged();
                } else {
                    open(note);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!checkMode) {
                    // Entering check mode first clears all ticks, so only the pressed note ends up
                    // ticked.
                    setCheckMode(true);
                }
                ((NoteFilePojo) adapter.getItem(position)).setCheckFlag(true);
                adapter.notifyDataSetChanged();
                // Returning true consumes the long press so no ordinary tap follows it.
                return true;
            }
        });
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In check mode this button reads 取消 and only leaves the mode.
                if (checkMode) {
                    setCheckMode(false);
                    return;
                }
                // A new note gets the current time as its mId and that time as its name. No file
                // is written here, and load lists only files on disk.
                NoteFilePojo note = new NoteFilePojo();
                note.mId = System.currentTimeMillis();
                note.setFlag(1);
                note.setFileNmae(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(note.mId)));
                open(note);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onBackPressed() {
        if (checkMode) {
            setCheckMode(false);
        } else {
            super.onBackPressed();
        }
    }

    private void setCheckMode(boolean on) {
        checkMode = on;
        for (NoteFilePojo note : notes) {
            note.setCheckFlag(false);
        }
        // Ticks are cleared both on entering and on leaving, so each round starts with nothing
        // ticked.
        adapter.setCheck(on);
        deleteButton.setVisibility(on ? View.VISIBLE : View.GONE);
        newButton.setText(on ? "取消" : "新建");
    }

    private void open(NoteFilePojo note) {
        Intent intent = new Intent(this, TextWebActivity.class);
        intent.putExtra("target", note);
        // The note and its mId travel as separate extras; a new note has no file path set.
        intent.putExtra("mid", note.mId);
        startActivity(intent);
    }

    private void load() {
        notes.clear();
        // createNoteFile is used here only for its parent folder. A null folder or a failed
        // listing leaves the grid empty.
        File dir = FileUtil.createNoteFile(SUFFIX).getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            List<File> list = new ArrayList<File>(Arrays.asList(files));
            // Names start with the millisecond mId, so descending name order puts the newest first
            // as long as the ids have the same number of digits.
            Collections.sort(list, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return b.getName().compareTo(a.getName());
                }
            });
            for (File file : list) {
                String name = file.getName();
                if (!name.endsWith(SUFFIX)) {
                    continue;
                }
                NoteFilePojo note = new NoteFilePojo();
                try {
                    // Cutting the ten-character suffix leaves only the mId digits; a name whose
                    // remaining part isn't a long is skipped.
                    note.mId = Long.parseLong(name.substring(0, name.length() - SUFFIX.length()));
                } catch (NumberFormatException e) {
                    continue;
                }
                note.setFlag(1);
                note.setFilePath(file.getAbsolutePath());
                // The title is the first line of the trimmed text. After trim a newline can't come
                // first, so nl is either -1 for a single line or positive.
                String text = FileUtil.readStringFromFile(file.getAbsolutePath()).trim();
                int nl = text.indexOf('\n');
                String title = nl > 0 ? text.substring(0, nl) : text;
                if (title.length() == 0) {
                    // An empty note falls back to its creation time as its name.
                    title = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(note.mId));
                }
                // Names longer than 12 characters are cut to 12 plus an ellipsis, so a
                // 20-character first line shows only its first 12.
                note.setFileNmae(title.length() > 12 ? title.substring(0, 12) + "…" : title);
                notes.add(note);
            }
        }
        adapter.set(notes);
    }

    private void confirmDelete() {
        final List<NoteFilePojo> chosen = new ArrayList<NoteFilePojo>();
        for (NoteFilePojo note : notes) {
            if (note.isCheckFlag()) {
                chosen.add(note);
            }
        }
        // Pressing delete with nothing ticked just leaves check mode, without a dialog.
        if (chosen.isEmpty()) {
            setCheckMode(false);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("删除选中的 " + chosen.size() + " 条记事？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (NoteFilePojo note : chosen) {
                            new File(note.getFilePath()).delete();
                        }
                        setCheckMode(false);
                        // Reloading lists the folder again, so the grid shows only the files still
                        // on disk.
                        load();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
