/*
 * Shows one fixed Text as button content; invoke takes the button's RowScope so callers pass this
 * from inside the content lambda.
 */
package com.example.xget.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the button that orders a membership.
 */
internal object OrderMembershipButtonLabel {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text("开通会员")
    }
}
