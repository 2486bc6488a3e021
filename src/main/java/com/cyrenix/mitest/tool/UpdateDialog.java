/*
 * Shows a software-upgrade prompt in a dialog styled with mydialogstyle. The constructor inflates
 * dialog_update and caches its four TextViews. Callers use the getters to fill in text and the two
 * listener setters to wire the positive and negative buttons.
 */
package com.cyrenix.mitest.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrenix.mitest.R;

/**
 * 软件升级提示对话框
 */

public class UpdateDialog extends Dialog {
    private TextView tv_dialog_pos,tv_dialog_neg,tv_dialog_point,tv_dialog_content;
    public UpdateDialog(Context context) {
        super(context, R.style.mydialogstyle);


        initView();
    }
    private void initView() {
        View mView=LayoutInflater.from(getContext()).inflate(R.layout.dialog_update,null);
        tv_dialog_pos= mView.findViewById(R.id.tv_dialog_pos);
        tv_dialog_neg= mView.findViewById(R.id.tv_dialog_neg);
        tv_dialog_point= mView.findViewById(R.id.tv_dialog_point);
        tv_dialog_content= mView.findViewById(R.id.tv_dialog_content);

        // This must call super, because this class's own setContentView overrides do nothing;
        // calling them would leave the dialog empty.
        super.setContentView(mView);
    }

    public TextView getTv_dialog_pos() {
        return tv_dialog_pos;
    }

    public TextView getTv_dialog_neg() {
        return tv_dialog_neg;
    }

    public TextView getTv_dialog_point() {
        return tv_dialog_point;
    }

    public TextView getTv_dialog_content() {
        return tv_dialog_content;
    }

    // The content view is fixed in initView(); outside calls are ignored.
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {

    }

    @Override
    public void setContentView(int layoutResID) {

    }

    @Override
    public void setContentView(View view) {

    }

    /**
     * This replaces any earlier listener on the view. Nothing here dismisses the dialog, so the
     * listener must call dismiss() if the dialog should close.
     */
    public void setOnPositiveListener(View.OnClickListener listener){
        tv_dialog_pos.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener){
        tv_dialog_neg.setOnClickListener(listener);
    }
}
