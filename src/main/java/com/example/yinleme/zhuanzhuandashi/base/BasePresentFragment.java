/*
 * Base fragment that owns a presenter and a loading dialog, tying the presenter's Rx subscriptions
 * to the fragment's lifetime.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.example.yinleme.zhuanzhuandashi.R;

public abstract class BasePresentFragment<P extends BasePresent> extends Fragment {
    public P mvpPresenter;
    private AlertDialog dlg;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only from onViewCreated on, so mvpPresenter is null in onCreate and
        // onCreateView; a new presenter is built each time the view is recreated.
        mvpPresenter = createPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the presenter's subscriptions disposes pending requests so their callbacks no
        // longer run after destruction, and the dialog is closed along with the fragment.
        if (mvpPresenter != null)
            mvpPresenter.unSubscribe();
        dismissDialog();
    }

    protected abstract P createPresenter();


    public void showDialog() {
        if (dlg == null) {
            dlg = new AlertDialog.Builder(getActivity()).create();
        }
        // Unlike BaseFragment's dialog, this one stays cancelable with the back key and shows only
        // the layout, with no animated image.
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_loading_app);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    public void dismissDialog() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        V view = null;
        if (getView() != null) {
            view = (V) getView().findViewById(id);
        }
        return view;
    }
}
