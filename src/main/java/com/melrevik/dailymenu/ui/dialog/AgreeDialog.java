/*
 * A consent dialog. It explains the terms and makes the two agreement titles in its text tappable,
 * and each title opens WebViewActivity on the matching page. Accepting stores the boolean
 * "user_argee_is" through SharePreUtil and closes the dialog. Declining closes it and calls the
 * abstract onClickNoOK. Closing it any other way does neither.
 */
package com.melrevik.dailymenu.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.ui.WebViewActivity;
import com.melrevik.dailymenu.utils.SharePreUtil;

//用户协议弹窗
public abstract class AgreeDialog extends Dialog implements View.OnClickListener {
    /**
     * The context is held as an Activity because WebViewActivity.start accepts only an Activity.
     */
    private Activity mContext;
    private TextView web_agree;
    private TextView pr_agree;

    public AgreeDialog(@NonNull Activity context) {
        super(context, R.style.MyDialogStyle_nickName);
        this.mContext = context;
        setCanceledOnTouchOutside(true);
    }

    /**
     * This themed constructor does not call setCanceledOnTouchOutside, so outside touches behave
     * as the theme and Dialog defaults decide.
     */
    public AgreeDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agree);
        initViews();
    }

    private void initViews() {
        web_agree = findViewById(R.id.web_agree);
        pr_agree = findViewById(R.id.pr_agree);
        // ScrollingMovementMethod lets this TextView scroll its own text when the text is longer
        // than the view.
        web_agree.setMovementMethod(ScrollingMovementMethod.getInstance());

        SpannableStringBuilder spannableString = new SpannableStringBuilder("感谢您信任并使用每日菜单!\n\n我们非常重视您的隐私保护和个人信息的保护。在您使用每日菜单前，请务必认真阅读并了解《隐私协议》和《用户协议》的全部条款，您同意并接受全部的条款后方可使用我们提供的服务");
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.start(mContext, "用户协议", "https://menu-service.example/api/user_agreement");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Not calling super drops ClickableSpan's default link color and underline. The
                // span is painted only in this fixed color.
                ds.setColor(Color.parseColor("#ff5065"));
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.start(mContext, "隐私政策", "https://menu-service.example/api/privacy_agreement");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#ff5065"));
            }
        };

        // Both span ranges are counted back from the end of the text. The 29 characters after
        // 《用户协议》 put its closing mark at length-30, so length-35 to length-29 (end exclusive)
        // covers exactly its 6 characters. Likewise, length-42 to length-36 covers 《隐私协议》, which
        // sits just before 和. Editing any text after these titles shifts both ranges.
        spannableString.setSpan(userAgreementSpan, spannableString.toString().length() - 35,
                spannableString.toString().length() - 29, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);    // 具体值根据你的文本长度来
        spannableString.setSpan(privacySpan, spannableString.toString().length() - 42,
                spannableString.toString().length() - 36, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);    // 具体值根据你的文本长度来
        pr_agree.setMovementMethod(LinkMovementMethod.getInstance());      // 一定要加上这个才能让点击事件生效
        pr_agree.setText(spannableString);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Declining stores nothing, so the "user_argee_is" flag keeps whatever value it had
        // before.
        if (id == R.id.tv_cancel) {
            dismiss();
            onClickNoOK();
        } else if (id == R.id.tv_ok) {
            // The flag is written before dismiss. Accepting does not call onClickNoOK.
            SharePreUtil.getInstance().putBoolean("user_argee_is", true);
            dismiss();
        }
    }

    /**
     * Called only from the tv_cancel branch, after the dialog has been dismissed.
     */
    public abstract void onClickNoOK();

}
