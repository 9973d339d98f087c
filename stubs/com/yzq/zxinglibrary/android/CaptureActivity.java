// Stand-in for com.yzq.zxinglibrary.android.CaptureActivity (the yzq zxing camera QR scanner library, not
// served by any registry here). There is no camera here: the scanned text is typed into a field instead, and
// OK returns it as the "codedContent" extra with RESULT_OK, as the library's scanner does.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText content = new EditText(this);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(view -> {
            Intent result = new Intent();
            result.putExtra("codedContent", content.getText().toString());
            setResult(RESULT_OK, result);
            finish();
        });
        layout.addView(content);
        layout.addView(ok);
        setContentView(layout);
    }
}
