package com.example.xget.ui.screens.payment

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun PaymentScreen(navController: NavController, viewModel: PaymentViewModel) {
}
