/*
 * Content-type function that ignores the task it is given and returns null for every row.
 */
package com.example.xget.ui.screens.download

import com.example.xget.data.local.DownloadTaskEntity

/**
 * A null content type for every task puts all rows in one reuse pool.
 */
object RunningNullItemType : Function1<DownloadTaskEntity, Any?> {
    override fun invoke(task: DownloadTaskEntity): Any? = null
}
