/*
 * Collects a bill's company, number, optional account, amount and up to three images. It bundles
 * them with the two category ids and names received from the previous step into a Bills object for
 * the next screen. Images fill the three slots strictly in order: mPaths holds the chosen paths,
 * and its size is the index of the next free slot. Subclasses change the target screen by
 * overriding nextActivity().
 */
package quavotec.shujubao.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import quavotec.shujubao.R;
import quavotec.shujubao.entry.Bills;
import quavotec.shujubao.utils.ActivityManager;

/*票据采集第三步：填写票据信息并选择1-3张票据图片*/
public class UpLoadStepThreeActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEdtCompany, mEdtBillCode, mEdtAccount, mEdtMoney;
    /**
     * Three fixed slots; paths are only ever added, so mPaths.size() equals the number of filled
     * slots, counted from index 0.
     */
    private ImageView[] mImgs = new ImageView[3];
    private ArrayList<String> mPaths = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_stepthree);
        ActivityManager.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.txt_title)).setText("票据采集");
        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_type)).setText(getIntent().getStringExtra("firstName")
                + "/" + getIntent().getStringExtra("secondName"));
        mEdtCompany = (EditText) findViewById(R.id.edt_company);
        mEdtBillCode = (EditText) findViewById(R.id.edt_bill_code);
        mEdtAccount = (EditText) findViewById(R.id.edt_account);
        mEdtMoney = (EditText) findViewById(R.id.edt_money);
        mImgs[0] = (ImageView) findViewById(R.id.img_one);
        mImgs[1] = (ImageView) findViewById(R.id.img_two);
        mImgs[2] = (ImageView) findViewById(R.id.img_three);
        for (ImageView img : mImgs) {
            img.setOnClickListener(this);
        }
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    /*下一步打开的页面，代理上传的子类改为UpLoadAgStepFourActivity*/
    protected Class<?> nextActivity() {
        return UpLoadStepFourActivity.class;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.btn_next) {
            next();
        } else if (mPaths.size() < 3 && v == mImgs[mPaths.size()]) {//只有下一个空位可以选图
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // Used when the media query returns no row; otherwise it is replaced by the DATA column
        // path.
        String path = uri.getPath();
        Cursor c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) path = c.getString(0);
            c.close();
        }
        mPaths.add(path);
        // The new path is last in the list, so size - 1 is the slot the user tapped.
        Glide.with(this).load(path).into(mImgs[mPaths.size() - 1]);
    }

    private void next() {
        String company = mEdtCompany.getText().toString();
        String billCode = mEdtBillCode.getText().toString();
        String money = mEdtMoney.getText().toString();
        double m = 0;
        try {
            // Example: "12.5" gives 12.5; "" and "abc" fall back to 0; "-3" and "NaN" parse but
            // fail the check below, since !(m > 0) also rejects NaN.
            m = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            //空或格式不对，按0处理
        }
        // Checks run in this order, and only the first failing one is reported.
        if (TextUtils.isEmpty(company)) {
            showToast("请输入公司名称");
        } else if (TextUtils.isEmpty(billCode)) {
            showToast("请输入票据编号");
        } else if (!(m > 0)) {
            showToast("请输入正确的金额");
        } else if (mPaths.isEmpty()) {
            showToast("请至少上传一张票据图片");
        } else {
            Intent intent = getIntent();
            // The raw money text is stored, not the parsed value; the account field is optional
            // and may be empty.
            Bills bill = new Bills(intent.getStringExtra("firstId"), intent.getStringExtra("firstName"),
                    intent.getStringExtra("secondId"), intent.getStringExtra("secondName"), company, billCode,
                    mEdtAccount.getText().toString(), money, mPaths);
            Intent next = new Intent(this, nextActivity());
            next.putExtra("bill", bill);
            startActivity(next);
        }
    }
}
