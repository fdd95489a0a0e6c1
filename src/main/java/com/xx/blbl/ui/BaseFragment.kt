/*
 * Base for pages that nest their own layout inside a shared frame with a loading spinner and an
 * empty/error panel that has a retry button. onCreateView builds the frame and wires retry to hide
 * the panel and then call onReload. onViewCreated hands the root to initView. A main-thread
 * coroutine scope is recreated with each view and cancelled in onDestroyView, so work started
 * through viewScope stops with the view.
 */
package com.xx.blbl.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xx.blbl.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * 页面基类：布局 [layoutId] 放进 fragment_base 的 base_container，另带加载圈和空/错误提示。
 */
abstract class BaseFragment : Fragment() {
    abstract val layoutId: Int
    open var title: String = ""
    val mainActivity: MainActivity?
        get() = activity as? MainActivity
    private var scope: CoroutineScope = MainScope()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A cancelled scope cannot be reused, so each new view needs a fresh scope after
        // onDestroyView cancelled the previous one.
        scope = MainScope()
        val root = inflater.inflate(R.layout.fragment_base, container, false)
        // attachToRoot true adds the page layout directly into base_container.
        inflater.inflate(layoutId, root.findViewById<ViewGroup>(R.id.base_container), true)
        root.findViewById<View>(R.id.button_retry).setOnClickListener {
            hideEmptyView()
            onReload()
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onDestroyView() {
        scope.cancel()
        super.onDestroyView()
    }

    open fun initView(view: View) {}

    // 空/错误提示的重试按钮
    open fun onReload() {}

    fun showLoading(show: Boolean) {
        view?.findViewById<View>(R.id.loading_progress_bar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showEmptyView(iconRes: Int, text: String) {
        // Before onCreateView or after onDestroyView there is no view, so the call does nothing.
        val root = view ?: return
        root.findViewById<ImageView>(R.id.image_error).setImageResource(iconRes)
        root.findViewById<TextView>(R.id.text_error).text = text
        root.findViewById<View>(R.id.view_error).visibility = View.VISIBLE
        // 内容让位，方向键才能到达重试按钮
        root.findViewById<View>(R.id.base_container).visibility = View.INVISIBLE
    }

    fun hideEmptyView() {
        val error = view?.findViewById<View>(R.id.view_error)
        view?.findViewById<View>(R.id.base_container)?.let {
            it.visibility = View.VISIBLE
            // 重试按钮有焦点时交给内容，焦点不掉到 Tab 栏
            if (error?.hasFocus() == true) it.requestFocus()
        }
        error?.visibility = View.GONE
    }

    // 随视图创建、销毁的协程作用域
    fun viewScope(): CoroutineScope = scope
}
