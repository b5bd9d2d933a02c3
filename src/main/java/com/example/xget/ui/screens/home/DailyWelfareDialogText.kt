/*
 * Draws two fixed lines as the daily-welfare dialog body: a bold heading and a membership offer.
 * HomeScreen calls it inside a Column, so the two lines stack.
 */
package com.example.xget.ui.screens.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Body of the daily-welfare dialog.
 */
internal object DailyWelfareDialogText {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text("今日新用户专享福利", fontWeight = FontWeight.Bold)
        Text("开通会员即可不限次数下载视频")
    }
}
