/*
 * Opens the leaders' schedule web page inside GatewayWebFragment's frame. onCreate takes the
 * "linkUrl" argument, appends the OA user id as a userId parameter unless one is present, and
 * stores the result under "url" before calling super.onCreate. onCreateView then sets the frame's
 * title view from the "title" argument.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.PersonModel;

/**
 * The overall (leaders') schedule column: the web page of argument "linkUrl" with the OA user id
 * appended as userId, shown in the web column frame of GatewayWebFragment under argument
 * "title".
 */
public class GloBalFragment extends GatewayWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String link = args.getString("linkUrl", "");
        PersonModel account = MyOAApp.getInstance().getAccount();
        String userId = account == null || account.getUserId() == null ? "" : account.getUserId();
        // An empty link, or one already containing "userId=", is left unchanged. Otherwise "p"
        // becomes "p?userId=7", "p?a=1" becomes "p?a=1&userId=7", and "p?" or "p&" get "userId=7"
        // appended directly.
        if (link.length() > 0 && !link.contains("userId=")) {
            if (link.endsWith("?") || link.endsWith("&")) {
                link = link + "userId=" + userId;
            } else {
                link = link + (link.contains("?") ? "&" : "?") + "userId=" + userId;
            }
        }
        // When the fragment had arguments, args is that same Bundle, so this write already changes
        // them. Only a fragment without arguments needs setArguments.
        args.putString("url", link);
        if (getArguments() == null) {
            setArguments(args);
        }
        // super.onCreate runs only after "url" has been stored in the arguments.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        TextView titleView = (TextView) root.findViewById(R.id.title);
        // The layout may lack a title view, and the arguments may be absent. Either way the title
        // is left untouched.
        if (titleView != null && getArguments() != null) {
            titleView.setText(getArguments().getString("title", ""));
        }
        return root;
    }
}
