/*
 * Reuses the parent third-step form, changing only the title and the screen opened after
 * validation.
 */
package quavotec.shujubao.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import quavotec.shujubao.R;

/*票据上传（代理）第三步：与票据采集相同，只是标题和下一步页面不同*/
public class UpLoadAgStepThreeActivity extends UpLoadStepThreeActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run first: the parent sets the layout and its own title, which the next line
        // overwrites.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.txt_title)).setText("票据上传");
    }

    @Override
    protected Class<?> nextActivity() {
        return UpLoadAgStepFourActivity.class;
    }
}
