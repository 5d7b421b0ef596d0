package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.util.TitledScreen;

/**
 * "扫一扫". No code-scanning library is in the build, so this stands in for the camera scanner:
 * the scanned text is entered by hand; a web address opens in the web page screen, other text
 * is shown.
 */
public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("二维码内容");
        final TextView result = TitledScreen.text(this, "", 16);
        Button go = new Button(this);
        go.setText("确定");
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handle(input.getText().toString().trim(), result);
            }
        });
        content.addView(input);
        content.addView(go);
        content.addView(result);
        setContentView(TitledScreen.wrap(this, "扫一扫", content));
    }

    private void handle(String text, TextView result) {
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, NewAppWebViewActivity.class);
            intent.putExtra("url", text);
            intent.putExtra("title", "扫一扫");
            startActivity(intent);
        } else {
            result.setText(text);
        }
    }
}
