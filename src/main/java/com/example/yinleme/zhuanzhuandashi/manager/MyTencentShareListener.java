package com.example.yinleme.zhuanzhuandashi.manager;

import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 功能:QQ分享结果
 */
public class MyTencentShareListener implements IUiListener {

    @Override
    public void onComplete(Object o) {
        MyToastUtils.showToast("分享成功!");
    }

    @Override
    public void onError(UiError uiError) {
        MyToastUtils.showToast("分享失败!" + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        MyToastUtils.showToast("取消分享!");
    }
}
