/*
 * Shows a thank-you page after a review is posted, with the header's right button made visible and
 * labelled "完成". Any click routed to onMyClick closes the page.
 */
package com.ralnotia.uhome.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnotia.uhome.R;
import com.ralnotia.uhome.common.CommonActivity;

/**
 * Description: 评论成功页面
 */
public class CommentSuccessActivity extends CommonActivity {
    private Button btnSubmit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_success);
        findtop("感谢评论");
        initViews();
        initEvents();
    }

    private void initEvents() {
        btnSubmit.setOnClickListener(onclick);
    }

    private void initViews() {
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("完成");
    }

    @Override
    public void onMyClick(View v) {
        // The clicked view is not checked, so every view wired to onclick simply closes the page.
        this.finish();
    }
}
