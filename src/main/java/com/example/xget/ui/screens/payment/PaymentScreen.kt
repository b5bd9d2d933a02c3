/*
 * Lists membership plans and turns a tapped plan into a payment. On entry it asks the view model
 * for plans, and each card's tap asks for an order. When the order string arrives, an effect hands
 * it to AppPayClient with the current activity and then clears it. Errors from either step show
 * below the plans.
 */
package com.example.xget.ui.screens.payment

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.xget.pay.AppPayClient
import com.example.xget.ui.theme.Primary
import com.example.xget.ui.theme.TextSecondary

/** The payment destination: membership plans from the backend; a tap orders one and hands it to app pay. */
@Composable
fun PaymentScreen(navController: NavController, viewModel: PaymentViewModel) {
    // LocalActivity can be null when the composition has no hosting activity, which the pay step
    // checks for.
    val activity = LocalActivity.current
    val plans by viewModel.plans.collectAsState()
    val orderString by viewModel.orderString.collectAsState()
    val message by viewModel.message.collectAsState()

    // Keyed on Unit, so plans load once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadPlans() }
    LaunchedEffect(orderString) {
        // A null value ends the effect at once, including the null set by clearOrderString after a
        // payment.
        val order = orderString ?: return@LaunchedEffect
        // Without an activity the order is not paid, but it is still cleared below.
        if (activity != null) AppPayClient.pay(activity, order)
        // Clearing to null means a later order, even one with the same string, changes the key and
        // starts this effect again.
        viewModel.clearOrderString()
    }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { navController.popBackStack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
            }
            Text("开通会员", style = MaterialTheme.typography.titleLarge)
        }
        // Cards follow the list in the order the backend returned it; an empty or failed load
        // shows only the header and any message.
        plans.forEach { plan ->
            Card(onClick = { viewModel.createOrder(plan) }, modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(plan.name, style = MaterialTheme.typography.titleMedium)
                        // Shows duration_days followed by 天 (days): 30 gives "30天".
                        Text("${plan.duration_days}天", color = TextSecondary, style = MaterialTheme.typography.bodySmall)
                    }
                    Text("¥${plan.price}", color = Primary, style = MaterialTheme.typography.titleMedium)
                }
            }
        }
        // Only failures set the message, and nothing here clears it, so it stays until the next
        // failure replaces it.
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
