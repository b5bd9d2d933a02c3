/*
 * Adapts a per-task content-type function to the index form that lazy lists call, looking each
 * index up in its own task list.
 */
package com.example.xget.ui.screens.download

import com.example.xget.data.local.DownloadTaskEntity

/**
 * Must be built from the same list as the keys, or indices point at different tasks.
 */
class RunningItemContentType(private val contentType: Function1<DownloadTaskEntity, Any?>, private val items: List<DownloadTaskEntity>) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
