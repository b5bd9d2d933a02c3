/*
 * Exposes the signed-in user and the device id from AuthRepository to the profile screen, and
 * carries sign-in errors to it as a message that the screen clears after showing. Sign-in
 * callbacks from MainActivity are handled for the view model's whole life.
 */
package com.example.xget.ui.screens.profile

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.xget.MainActivity
import com.example.xget.data.model.User
import com.example.xget.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Eagerly starts collecting when the view model is made; until the repository emits, the value
     * is null, the same as signed out.
     */
    val currentUser: StateFlow<User?> = authRepository.currentUser
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * A getter, so each read goes back to the repository.
     */
    val deviceId: String get() = authRepository.deviceId

    private val _errorMessage = MutableStateFlow("")
    val errorMessage: StateFlow<String> = _errorMessage.asStateFlow()

    init {
        // The sign-in page redirects to xget://auth/callback, which MainActivity hands on here.
        viewModelScope.launch {
            MainActivity.authCallbackEvent.collect { uri ->
                authRepository.handleAuthCallback(uri).onFailure { error ->
                    _errorMessage.value = error.message ?: "登录失败"
                }
            }
        }
    }

    fun clearError() {
        _errorMessage.value = ""
    }

    fun getLoginIntent(): Intent = authRepository.getGoogleLoginIntent()

    fun signOut() {
        viewModelScope.launch { authRepository.signOut() }
    }
}
