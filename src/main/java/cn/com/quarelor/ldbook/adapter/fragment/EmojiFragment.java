/*
 * Shows one page of emoji in a grid and passes each tapped emoji to an EmojiListener. The page
 * number is chosen when newInstance is called, and onCreate uses it to build the adapter.
 * onCreateView then picks a grid layout from the first emoji group that contains the page and
 * attaches the adapter and click handler.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.quarelor.ldbook.adapter.EmojiAdapter;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ntrsj.R;

public class EmojiFragment extends Fragment {
    private EmojiAdapter adapter;
    private int page;
    private EmojiListener listener;
    private static final String ARG_PAGE = "page";

    /**
     * Must be created through this method. A fragment rebuilt by the system through its empty
     * constructor keeps its page but has no listener, so its clicks are ignored.
     */
    public static EmojiFragment newInstance(int page, EmojiListener listener) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        fragment.page = page;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The stored argument wins; the field value is only a fallback when the key is absent.
            page = getArguments().getInt(ARG_PAGE, page);
        }
        // Page 3 reuses the data and index of page 2, so page 3 shows the same emoji as page 2.
        if (page == 3) {
            adapter = new EmojiAdapter(getActivity(), Smilies.getEmojis(page - 1), page - 1);
        } else {
            adapter = new EmojiAdapter(getActivity(), Smilies.getEmojis(page), page);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Checks groups 0 to 2. The first group that contains the page decides the layout: group 0
        // uses the small grid, and groups 1 and 2 use the big one.
        for (int i = 0; i < 3; i++) {
            EmojiGroup group = Smilies.getEmojiGroup(i);
            if (group.isIn(page)) {
                if (i == 1 || i == 2 || i == 3) {
                    view = inflater.inflate(R.layout.emoji_grid_big, null);

                } else if (i == 4) {
                    view = inflater.inflate(R.layout.emoji_grid_big_four, null);

                } else {
                    view = inflater.inflate(R.layout.emoji_grid, null);

                }
                break;
            }
        }
        // A page found in none of the checked groups gets the big layout.
        if (view == null) {
            view = inflater.inflate(R.layout.emoji_grid_big, null);
        }
        // The layout's root view is assumed to be a GridView; any other root throws
        // ClassCastException here.
        GridView gridView = (GridView) view;
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setAdapter(adapter);
        return view;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Emoji emoji = (Emoji) adapterView.getItemAtPosition(position);
            // A click is ignored when no listener is available.
            if (listener != null) {
                listener.addEmoji(emoji);
            }
        }
    };

}
