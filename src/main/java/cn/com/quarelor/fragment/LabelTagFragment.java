package cn.com.quarelor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.LabelEditEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ntrsj.R;
import de.greenrobot.event.EventBus;

/**
 * Puts one contact into or out of the current user's labels (WorkGroupBiaoQianPojo rows, whose
 * pids/pnames list the members), and can create a new label holding the contact. Argument:
 * "pid" (the contact's user id). Saving posts LabelEditEvent.
 */
public class LabelTagFragment extends Fragment {

    private String pid;
    private ListView listView;
    private EditText newLabelEdit;
    private List<WorkGroupBiaoQianPojo> labels = new ArrayList<WorkGroupBiaoQianPojo>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_label_tag, container, false);
        pid = getArguments() != null ? getArguments().getString("pid") : null;

        TextView title = (TextView) view.findViewById(R.id.tv);
        title.setText(R.string.szbq);
        Button back = (Button) view.findViewById(cn.com.quarelor.word.R.id.btn_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        Button save = (Button) view.findViewById(cn.com.quarelor.word.R.id.btn_right);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        newLabelEdit = (EditText) view.findViewById(R.id.editText);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        loadLabels();
        return view;
    }

    private String me() {
        return MyApp.getInstance().getAccount().getUserid();
    }

    private void loadLabels() {
        labels = new Select().from(WorkGroupBiaoQianPojo.class).where("pid = ?", me()).execute();
        List<String> names = new ArrayList<String>();
        for (WorkGroupBiaoQianPojo label : labels) {
            names.add(label.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < labels.size(); i++) {
            listView.setItemChecked(i, memberIds(labels.get(i)).contains(pid));
        }
    }

    private static List<String> split(String joined) {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(joined)) {
            for (String s : Arrays.asList(joined.split(","))) {
                if (s.trim().length() > 0) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    private static List<String> memberIds(WorkGroupBiaoQianPojo label) {
        return split(label.getPids());
    }

    private String contactName() {
        String name = IMCache.getNickName(pid);
        return TextUtils.isEmpty(name) ? pid : name;
    }

    private void save() {
        if (TextUtils.isEmpty(pid)) {
            getActivity().onBackPressed();
            return;
        }
        String newName = newLabelEdit.getText().toString().trim();
        if (newName.length() > 0) {
            WorkGroupBiaoQianPojo same = new Select().from(WorkGroupBiaoQianPojo.class)
                    .where("pid = ? and name = ?", me(), newName).executeSingle();
            if (same != null) {
                ToastUtil.showMessage(getActivity(), getString(R.string.bqmcycz));
                return;
            }
        }
        for (int i = 0; i < labels.size(); i++) {
            WorkGroupBiaoQianPojo label = labels.get(i);
            List<String> ids = memberIds(label);
            List<String> names = split(label.getPnames());
            int at = ids.indexOf(pid);
            boolean checked = listView.isItemChecked(i);
            if (checked && at < 0) {
                ids.add(pid);
                names.add(contactName());
            } else if (!checked && at >= 0) {
                ids.remove(at);
                if (at < names.size()) {
                    names.remove(at);
                }
            } else {
                continue;
            }
            label.setPids(TextUtils.join(",", ids));
            label.setPnames(TextUtils.join(",", names));
            label.save();
        }
        if (newName.length() > 0) {
            WorkGroupBiaoQianPojo label = new WorkGroupBiaoQianPojo();
            label.setPid(me());
            label.setCid("" + System.currentTimeMillis());
            label.setName(newName);
            label.setPids(pid);
            label.setPnames(contactName());
            label.save();
        }
        EventBus.getDefault().post(new LabelEditEvent());
        ToastUtil.showMessage(getActivity(), getString(R.string.success));
        getActivity().onBackPressed();
    }
}
