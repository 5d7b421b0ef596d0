/*
 * Lets the user edit one text value and send it back by event. The fragment's arguments supply a
 * position, a title and a starting text, and the screen opens with that text in the editor. The
 * confirm icon hides the keyboard, posts a TextEvent carrying the position and the trimmed text on
 * the default EventBus, then goes back.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.event.TextEvent;
import cn.com.quarelor.ntrsj.R;

import de.greenrobot.event.EventBus;

public class AddTextFragment extends BaseFragment{
    private int position;
    private String title,text;
    private EditText editText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments were set: a fragment created without them fails here with a
        // NullPointerException.
        position=getArguments().getInt("position");
        title=getArguments().getString("title");
        text=getArguments().getString("text");
    }

    public void initView(View view){
        ImageView input_version=(ImageView)view.findViewById(R.id.input_version);
        input_version.setVisibility(View.VISIBLE);
        input_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoft();
                // The position travels with the text so the receiver can tell which item was
                // edited. Surrounding spaces are trimmed, so text that is only spaces is sent as
                // "".
                EventBus.getDefault().post(new TextEvent(position,editText.getText().toString().trim()));
                getActivity().onBackPressed();
            }
        });
        // The click handler reads editText only when clicked, so assigning it after the listener
        // is registered is in time.
        editText=(EditText)view.findViewById(R.id.editText);
        editText.setText(text);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_add_text, null);
        initView(view);
        return view;
    }

    private void hideSoft() {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the editor's window token, so this needs initView to have run first.
        imm.hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }
}
