/*
 * Shows one "textPage" label in a FrameLayout built in code, with no XML layout.
 */
package com.mivitor.xionglaibao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TestPageActivity extends  Activity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        FrameLayout layout = new FrameLayout(this);

        TextView tv = new TextView(this);
        tv.setText("textPage");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24); // 使用SP可自动适配不同DPI

        // 设置布局参数
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                300, // 宽度 300px
                300  // 高度 300px
        );
        layout.addView(tv,params);
        setContentView(layout);
    }

}
