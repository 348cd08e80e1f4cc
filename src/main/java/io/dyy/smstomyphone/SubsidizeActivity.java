package io.dyy.smstomyphone;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * Shows an image and two buttons. Each button opens a dialog holding the matching payment image.
 */
public class SubsidizeActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout layoutView;
    private AlertDialog.Builder dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subsidize);
        bindViews();
    }

    private void bindViews(){
        ImageView imageView=findViewById(R.id.qiong);
        Glide.with(this)
                .load(R.drawable.qiong)
                .into(imageView);
        Button weChat=findViewById(R.id.Button_WeChat);
        Button aliPay=findViewById(R.id.Button_AliPay);
        weChat.setOnClickListener(this);
        aliPay.setOnClickListener(this);
    }

    /**
     * showImage must run first: it assigns layoutView and dialog, which stay null until the first
     * button click.
     */
    private void showPayment(int imageId){
        showImage(imageId);
        dialog.setView(layoutView).show();
    }

    private void showImage(int imageId){
        // A fresh layout and dialog are built on every click, so nothing from an earlier dialog is
        // reused.
        layoutView=(LinearLayout)getLayoutInflater().inflate(R.layout.subsidize_image_layout,null);
        dialog = new AlertDialog.Builder(this);
        ImageView view=layoutView.findViewById(R.id.subsidizeImage);
        Glide.with(this)
                .load(imageId)
                .into(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button_WeChat:
                showPayment(R.drawable.wechat);
                break;
            case R.id.Button_AliPay:
                showPayment(R.drawable.alipay);
                break;
            default:
                break;
        }
    }
}
