/*
 * Fragment type that extends BaseFragment and declares no members of its own.
 */
package com.norritro.xixijinrong.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.base.BaseFragment

class B2cReplySmsFilterFragment : BaseFragment() {
}
