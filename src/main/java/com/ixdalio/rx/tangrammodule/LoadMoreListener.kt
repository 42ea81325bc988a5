package com.ixdalio.rx.tangrammodule

import java.io.IOException

/**
 * Fetches the next page; pageSize defaults to 4 items when the caller omits it.
 */
interface LoadMoreListener {

    /**
     * @param pageOffset 偏移
     * @param pageSize 获取多少条数据
     */
    @Throws(IOException::class)
    fun loadMore(url: String, baseUrl: String, pageOffset: Int, pageSize: Int = 4): String?

}
