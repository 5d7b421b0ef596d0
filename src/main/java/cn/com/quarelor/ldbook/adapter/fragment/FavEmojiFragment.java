/*
 * Shows one page of emoji from the emoji groups in a grid and hands each tapped emoji to an
 * EmojiListener. newInstance stores the page both in the fragment and in its arguments, so a
 * fragment rebuilt by the system keeps its page but not its listener. onCreate loads that page's
 * emoji and onCreateView picks the grid layout.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.quarelor.ldbook.adapter.FavEmojiAdapter;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ntrsj.R;

import java.util.ArrayList;
import java.util.List;

public class FavEmojiFragment extends Fragment {
    private FavEmojiAdapter adapter;
    private int page;
    private EmojiListener listener;

    public static FavEmojiFragment newInstance(int page, EmojiListener listener) {
        FavEmojiFragment fragment = new FavEmojiFragment();
        fragment.page = page;
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored argument wins over the field.
        if (getArguments() != null)
            page = getArguments().getInt("page", page);
        List<Emoji> data = Smilies.getEmojis(page);
        // A page with no data gets an empty list, so the grid shows nothing and does not fail.
        if (data == null)
            data = new ArrayList<Emoji>();
        adapter = new FavEmojiAdapter(getActivity(), data, page);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Checks groups 0 to 5 and stops at the first that contains the page. Groups 0, 1, 3 and 4
        // use the big grid, group 5 the four-column big grid and group 2 the small grid. A page in
        // no group falls back to the big grid.
        for (int i = 0; i < 6; i++) {
            EmojiGroup group = Smilies.getEmojiGroup(i);
            if (group.isIn(page)) {
                if (i == 0 || i == 1 || i == 3 || i == 4) {
                    view = inflater.inflate(R.layout.emoji_grid_big, null);

                } else if (i == 5) {
                    view = inflater.inflate(R.layout.emoji_grid_big_four, null);

                } else {
                    view = inflater.inflate(R.layout.emoji_grid, null);

                }
                break;
            }
        }
        if (view == null) {
            view = inflater.inflate(R.layout.emoji_grid_big, null);
        }
        // The layout's root view must be a GridView; any other root throws ClassCastException
        // here.
        GridView gridView = (GridView) view;
        gridView.setOnItemClickListener(onItemClickListener);
        gridView.setAdapter(adapter);
        return view;
    }

    /**
     * The listener is null in a fragment rebuilt without newInstance, so taps are dropped there.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Emoji emoji = (Emoji) adapterView.getItemAtPosition(position);
            // A click is ignored when no listener is available.
            if (listener != null)
                listener.addEmoji(emoji);
        }
    };

}
