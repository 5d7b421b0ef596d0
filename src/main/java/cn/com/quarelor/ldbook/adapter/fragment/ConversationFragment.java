package cn.com.quarelor.ldbook.adapter.fragment;

import android.support.v4.app.Fragment;

/**
 * Conversation tab. The code base only reads its time threshold: a message time below
 * COMPARE_LONG is a seconds value, one at or above it is in milliseconds.
 */
public class ConversationFragment extends Fragment {

    public static final long COMPARE_LONG = 1000000000000L;
}
