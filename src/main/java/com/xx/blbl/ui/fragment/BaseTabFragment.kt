package com.xx.blbl.ui.fragment

import com.xx.blbl.ui.BaseFragment

/**
 * 主界面左侧 Tab 对应的页面（tab0..tab5）。
 */
abstract class BaseTabFragment : BaseFragment()
