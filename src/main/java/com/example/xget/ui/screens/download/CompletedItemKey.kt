/*
 * Adapts a per-task key function to an index-based one by looking up the task in items.
 */
package com.example.xget.ui.screens.download

import com.example.xget.data.local.DownloadTaskEntity

class CompletedItemKey(private val key: Function1<DownloadTaskEntity, Any>, private val items: List<DownloadTaskEntity>) : Function1<Int, Any> {
    override fun invoke(index: Int) = key(items[index])
}
