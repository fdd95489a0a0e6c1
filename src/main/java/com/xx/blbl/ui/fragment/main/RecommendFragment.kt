package com.xx.blbl.ui.fragment.main

/**
 * Tab 0: the recommended videos (the category page with id 0).
 */
class RecommendFragment : CategoryFragment()
