package cn.com.quarelor.ldbook.adapter;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.com.quarelor.ldbook.model.TalkerRow;

/**
 * Order of the conversation list: pinned rows first (most recently pinned on top), then by the
 * time of the last message, newest first.
 */
public class ConversationComparator implements Comparator<TalkerRow> {

    private static long number(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int compare(TalkerRow a, TalkerRow b) {
        long ta = number(a.getTopTime());
        long tb = number(b.getTopTime());
        if (ta != tb) {
            return ta > tb ? -1 : 1;
        }
        long la = number(a.getTime());
        long lb = number(b.getTime());
        return la == lb ? 0 : (la > lb ? -1 : 1);
    }

    public void sort(List<TalkerRow> rows) {
        Collections.sort(rows, this);
    }
}
