/*
 * Shows the tax and loan layout and answers a tap on its loan row with a short "in development"
 * toast.
 */
package com.cyrenix.mitest.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyrenix.mitest.R;

public class TaxLoanFragment extends Fragment implements View.OnClickListener {

    LinearLayout mLlLoan;

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout attributes from the XML are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_tax_loan, null);

        mLlLoan = view.findViewById(R.id.ll_loan);
        mLlLoan.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the loan row has this fragment as its listener, so that is the only id handled.
        switch (v.getId()) {
            case R.id.ll_loan:
                Toast.makeText(getActivity(), "开发中....", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
