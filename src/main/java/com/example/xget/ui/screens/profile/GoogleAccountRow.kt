/*
 * Draws one row of the account card: logo, title, a right-aligned status label and a chevron. Both
 * texts switch on the same check the click action uses, a non-empty email on the current user, so
 * the wording matches what a tap will do. Reading userState.value inside the composable makes the
 * row recompose whenever the user changes, so the labels follow sign-in and sign-out without extra
 * wiring.
 */
package com.example.xget.ui.screens.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.xget.data.model.User

@Composable
internal fun ColumnScope.GoogleAccountRow(userState: State<User?>) {
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GoogleLogo(Modifier.size(24.dp))
        Spacer(Modifier.width(16.dp))
        Text(
            text = if (!userState.value?.email.isNullOrEmpty()) "谷歌账号" else "谷歌账号登陆",
            color = Color.Black,
            fontWeight = FontWeight.Normal,
            style = MaterialTheme.typography.titleMedium
        )
        // The weighted spacer takes all leftover width, pushing the status text and arrow to the
        // row's end.
        Spacer(Modifier.weight(1.0f))
        Text(
            text = if (!userState.value?.email.isNullOrEmpty()) "已绑定" else "绑定账号",
            color = Color(0xFFFF9800),
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.width(4.dp))
        // Decorative only, so no content description; the status text carries the meaning.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForwardIos,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = Color.LightGray
        )
    }
}
