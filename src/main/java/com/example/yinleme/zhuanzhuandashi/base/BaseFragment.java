/*
 * Base fragment offering one reusable, non-cancelable loading dialog that animates a drawable
 * through Glide, along with helpers for finding views and hiding the soft keyboard. The App
 * instance is captured once at construction for subclasses to use.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;

public class BaseFragment extends Fragment {
    private AlertDialog dlg;
    protected App mApp;

    public BaseFragment(){
        mApp=App.getApp();
    }


    public void showDialog() {
        if (dlg == null) {
            // Created lazily once and reused on later calls, so its window settings and image load
            // are reapplied on every show.
            dlg = new AlertDialog.Builder(getActivity()).create();
        }
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        // Content is set after show(), because the dialog installs its own layout when it is first
        // shown and would otherwise replace this one.
        window.setContentView(R.layout.dialog_loading_app);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final ImageView imageView = window.findViewById(R.id.loading);
        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.load22).skipMemoryCache(true);
        Glide.with(this).load(R.drawable.load22).apply(requestOptions).into(imageView);
        // Each call replaces the previous dismiss listener; clearing the image on dismiss drops
        // the loaded drawable so the view stops holding it.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                imageView.setImageBitmap(null);
                imageView.setBackground(null);
                imageView.setImageDrawable(null);
                imageView.setImageResource(0);
            }
        });
    }

    public void dismissDialog() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    /**
     * The fragment's view; throws when it has none yet or any more.
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        V view = null;
        if (getView() != null) {
            // The cast is unchecked, so a wrong V fails only where the caller uses the result;
            // null comes back when the fragment has no view or no view matches the id.
            view = (V) getView().findViewById(id);
        }
        return view;
    }

    public void hidden() {
        View v = getActivity().getWindow().peekDecorView();
        if (null != v && null != v.getWindowToken()) {
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Uses the focused view's window token; when nothing has focus, the resulting
                // exception is swallowed like any other, and the keyboard stays as it is.
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }
}
