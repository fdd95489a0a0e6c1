package com.xx.blbl.ui.fragment

import android.os.Bundle
import android.view.View
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Tab 页面，带本地缓存：[cacheKey] 非空时，视图创建后读出上次保存的数据交给 [onDataReceived]。
 */
abstract class BaseCacheFragment : BaseTabFragment() {
    open val cacheKey: String = ""

    open fun onDataReceived(data: Any) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (cacheKey.isEmpty()) return
        val file = File(requireContext().cacheDir, cacheKey)
        viewScope().launch {
            val data = withContext(Dispatchers.IO) {
                try {
                    ObjectInputStream(file.inputStream()).use { it.readObject() }
                } catch (e: Exception) {
                    null
                }
            }
            if (data != null) onDataReceived(data)
        }
    }

    fun saveCache(data: Any) {
        val dir = context?.cacheDir ?: return
        if (cacheKey.isEmpty()) return
        try {
            ObjectOutputStream(File(dir, cacheKey).outputStream()).use { it.writeObject(data) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
