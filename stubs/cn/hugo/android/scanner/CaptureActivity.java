// Stand-in for the camera barcode scanner's CaptureActivity: no camera scan here, so it returns
// no result (RESULT_CANCELED, no "result" extra).
package cn.hugo.android.scanner;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
