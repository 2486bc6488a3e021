/*
 * Builds a styled dialog from the dialog_delete layout and gives its four text views to the
 * caller. The constructor inflates the layout, looks up the views and installs the layout through
 * the parent's setContentView, because this class's own setContentView overrides do nothing.
 * Callers then fill the views through the getters and attach click handlers to the pos and neg
 * views.
 */
package com.cyrenix.mitest.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrenix.mitest.R;

public class DeleteDialog extends Dialog {
    private TextView tv_dialog_pos;
    private TextView tv_dialog_neg;
    private TextView tv_dialog_point;
    private TextView tv_dialog_content;

    public DeleteDialog(Context context) {
        super(context, R.style.myDialogStyle);

        initView();
    }

    /**
     * 加载布局并取得其中的控件
     */
    private void initView() {
        // 加载布局
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_delete, null);//取得dialog布局

        tv_dialog_pos = mView.findViewById(R.id.tv_dialog_pos);
        tv_dialog_neg = mView.findViewById(R.id.tv_dialog_neg);
        tv_dialog_point = mView.findViewById(R.id.tv_dialog_point);
        tv_dialog_content = mView.findViewById(R.id.tv_dialog_content);

        // Calls the parent directly, because the overrides below are empty and would leave the
        // dialog without content.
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

    /**
     * Ignores any layout set from outside, so the view installed in initView stays in place.
     */
    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(View view) {
    }

    /**
     * 供实例化该类调用
     */
    public void setOnPositiveListener(View.OnClickListener li) {
        // Works on any built instance because initView runs in the constructor; a null li removes
        // the handler.
        tv_dialog_pos.setOnClickListener(li);
    }

    public void setOnNegativeListener(View.OnClickListener li) {
        tv_dialog_neg.setOnClickListener(li);
    }
}
