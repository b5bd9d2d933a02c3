package com.example.xget.ui.screens.player

/** What a drag on the player is changing. */
enum class GestureAction { Seek, Brightness, Volume }
