package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.minecraft.R;

/**
 * Reports a video or comment: a reason and an optional text. "id" is what is reported, "type"
 * its kind (0 = video, VideoInforActivity).
 */
public class ReportActivity extends BaseActivity {

    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TYPE = "type";

    private int mReportId;
    private int mType;

    private RadioGroup reasonGroup;
    private EditText contentEt;
    private Button submitBt;

    public static void active(Context context, int id, int type) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        mReportId = getIntent().getIntExtra(EXTRA_ID, 0);
        mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        initView();
    }

    private void initView() {
        setBarTitle(getString(R.string.report_title));
        setLeftTitleOnClick();
        reasonGroup = (RadioGroup) findViewById(R.id.reason_group);
        contentEt = (EditText) findViewById(R.id.report_content_et);
        submitBt = (Button) findViewById(R.id.submitBt);
        submitBt.setOnClickListener(this);
    }

    /**
     * report_type: the reason's place in the group, from 1; 0 when none is checked.
     */
    private int getReportType() {
        int checkedId = reasonGroup.getCheckedRadioButtonId();
        if (checkedId == -1) {
            return 0;
        }
        return reasonGroup.indexOfChild(findViewById(checkedId)) + 1;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == submitBt) {
            int reportType = getReportType();
            if (reportType == 0) {
                ToastUtil.showToast(mContext, R.string.report_reason_tip, Toast.LENGTH_SHORT);
                return;
            }
            User user = checkUserLogin();
            if (user == null) {
                return;
            }
            String content = contentEt.getText().toString().trim();
            submitBt.setEnabled(false);
            showWaitDialog();
            mRequest.addReport(user.getUid(), mType, mReportId, reportType, content,
                    new ResultCallback<SimpleResult>() {
                        @Override
                        public void onCallback(SimpleResult result) {
                            hideWaitDialog();
                            submitBt.setEnabled(true);
                            if (result.isSuccess()) {
                                ToastUtil.showToast(mContext, R.string.report_success, Toast.LENGTH_SHORT);
                                finish();
                            } else if (result.isNetworkErr()) {
                                ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }
}
