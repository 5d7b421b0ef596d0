/*
 * Shows a PDF as a vertically scrolling list of pages. The file "test.pdf" under
 * FileUtil.getBasePath() is opened with MuPDFCore, and the core is appended to a ScrollPdfAdapter
 * that, together with SplitePdf, renders into the recycler view. The core is opened in
 * onCreateView and released in onDestroyView, so a recreated view opens a fresh one. If opening
 * fails, the stack trace is printed and nothing is appended.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.MyRecyclerView;
import cn.com.quarelor.word.adapter.ScrollPdfAdapter;
import cn.com.quarelor.word.tools.SplitePdf;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.File;

/**
 *  滚动查看Pdf
 */
public class SinglePdfFragment extends BaseFragment {

    private MuPDFCore core;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers views where opening the file failed; nulling the field prevents a
        // second release.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
                // Back finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }


            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return "滚动查看pdf";
            }
        });
        View rootView = inflater.inflate(R.layout.oa_rv, container, false);
        MyRecyclerView rv = (MyRecyclerView) rootView.findViewById(R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        SplitePdf splitePdf = new SplitePdf();

        // new Handler() binds to the thread running onCreateView, the main thread, so the adapter
        // can post work back to the UI.
        ScrollPdfAdapter adapter = new ScrollPdfAdapter(getContext(),splitePdf,new Handler());
        rv.setAdapter(adapter);
        try {
        // Any exception from opening the file is caught below, leaving core null and the adapter
        // without a document.
        core = new MuPDFCore(getActivity(), new File(FileUtil.getBasePath(), "test.pdf").getAbsolutePath());
            adapter.append(core);
        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }
}
