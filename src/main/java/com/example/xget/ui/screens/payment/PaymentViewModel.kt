/*
 * Holds the payment screen's plans, pending order and error text as state flows, fetched through
 * AuthRepository. The screen calls loadPlans, then createOrder on a tap. A returned order string
 * waits in orderString until the screen pays it and calls clearOrderString. Payment-success events
 * from MainActivity refresh the membership for as long as the view model lives.
 */
package com.example.xget.ui.screens.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.xget.MainActivity
import com.example.xget.data.model.MembershipPlan
import com.example.xget.data.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PaymentViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _plans = MutableStateFlow<List<MembershipPlan>>(emptyList())
    val plans: StateFlow<List<MembershipPlan>> = _plans.asStateFlow()

    /** An order waiting for the app-pay step; cleared once handed on. */
    private val _orderString = MutableStateFlow<String?>(null)
    val orderString: StateFlow<String?> = _orderString.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    init {
        // A paid order (xget://payment/result?success=true) refreshes the stored membership.
        viewModelScope.launch {
            // This collection runs in viewModelScope, so it ends when the view model is cleared.
            MainActivity.paymentSuccessEvent.collect { authRepository.refreshMembershipStatus() }
        }
    }

    fun loadPlans() {
        viewModelScope.launch {
            // A failure leaves the previous plan list as it was; a throwable with no message sets
            // null, which shows nothing.
            authRepository.getMembershipPlans()
                .onSuccess { _plans.value = it }
                .onFailure { _message.value = it.message }
        }
    }

    fun createOrder(plan: MembershipPlan) {
        viewModelScope.launch {
            // first() reads the current user once; with no signed-in user the order is made for
            // the device id instead.
            val userId = authRepository.currentUser.first()?.id ?: authRepository.deviceId
            authRepository.createAppPayOrder(plan.id, userId)
                .onSuccess { _orderString.value = it.orderString }
                .onFailure { _message.value = "创建订单失败: ${it.message}" }
        }
    }

    /**
     * Called by the screen after the pay step, so the same order is not handed on twice.
     */
    fun clearOrderString() {
        _orderString.value = null
    }
}
