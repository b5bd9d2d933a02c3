/*
 * Draws the section headings of the download list: a coloured dot, then the title and its item
 * count in the same colour. SectionHeaderWithMenu puts that heading at the left of a full-width
 * row and a "更多" button at the right, which opens a menu with a single delete-all item. The caller
 * controls the menu completely. expanded decides whether it shows, and onShowMenu, onDismissMenu
 * and onDeleteAll must update that flag themselves.
 */
package com.example.xget.ui.screens.download

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.xget.ui.theme.BgCardLight
import com.example.xget.ui.theme.Primary
import com.example.xget.ui.theme.TextSecondary

@Composable
fun SectionHeader(title: String, count: Int, color: Color) {
    Row(
        modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(8.dp).background(color, CircleShape))
        Spacer(Modifier.width(8.dp))
        // The count goes in brackets after the title, so title "Paused" with count 3 gives "Paused
        // (3)".
        Text("$title ($count)", color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
fun SectionHeaderWithMenu(
    title: String,
    count: Int,
    color: Color,
    expanded: Boolean,
    onShowMenu: () -> Unit,
    onDismissMenu: () -> Unit,
    onDeleteAll: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        SectionHeader(title, count, color)
        // The Box anchors the DropdownMenu to the button, so the menu opens next to it.
        Box {
            TextButton(onClick = onShowMenu) {
                Text("更多", color = TextSecondary, fontSize = 12.sp)
            }
            DropdownMenu(expanded = expanded, onDismissRequest = onDismissMenu, containerColor = BgCardLight) {
                // Picking the item only calls onDeleteAll. The menu stays open unless the caller
                // also sets expanded to false.
                DropdownMenuItem(text = { Text("全部删除", color = Primary) }, onClick = onDeleteAll)
            }
        }
    }
}
