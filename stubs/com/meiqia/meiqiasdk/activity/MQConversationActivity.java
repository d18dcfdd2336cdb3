// Stand-in for the Meiqia customer chat SDK's chat screen: a plain screen (no chat service) showing the
// client info the app passed.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

public class MQConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("联系客服");
        title.setTextSize(18);
        root.addView(title);
        Map<?, ?> info = (Map<?, ?>) getIntent().getSerializableExtra("clientInfo");
        if (info != null) {
            for (Map.Entry<?, ?> e : info.entrySet()) {
                TextView line = new TextView(this);
                line.setText(e.getKey() + ": " + e.getValue());
                root.addView(line);
            }
        }
        setContentView(root);
    }
}
