/*
 * Small stand-in for the Baidu speech recognition (ASR) sample modules, written for this project.
 * No speech engine is bundled: recognition falls back to typing.
 */
package com.baidu.voicerecognition.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The voice input dialog. It starts the recognizer; as no engine is bundled the user types the
 * text instead, which is returned like a recognition result: RESULT_OK with "results"
 * (ArrayList of String).
 */
public class BaiduASRDigitalDialog extends Activity {

    private static DigitalDialogInput input;

    public static void setInput(DigitalDialogInput value) {
        input = value;
    }

    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView tip = new TextView(this);
        tip.setText("语音识别不可用，请输入文字");
        root.addView(tip);
        text = new EditText(this);
        root.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> results = new ArrayList<String>();
                results.add(text.getText().toString());
                Intent data = new Intent();
                data.putStringArrayListExtra("results", results);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);
        setContentView(root);
        if (input != null && input.getMyRecognizer() != null) {
            input.getMyRecognizer().start(input.getStartParams());
        }
    }
}
