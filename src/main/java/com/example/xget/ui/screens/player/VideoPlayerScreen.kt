/*
 * Plays a local video file full screen under a gesture and button overlay. One remembered
 * ExoPlayer feeds a PlayerView, and a listener copies its playing flag, duration, positions and
 * readiness into remembered state that the overlay reads. Taps, horizontal drags and vertical
 * drags are handled by helper objects that receive the state holders themselves, so handlers made
 * once keep seeing current values. Picking a playlist entry changes activeVideoPath, and an effect
 * keyed on it loads and plays that file.
 */
package com.example.xget.ui.screens.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import com.example.xget.ui.theme.Primary
import java.io.File

/**
 * Minutes are not wrapped into hours: 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, so
 * "02:05", while 3725000 ms gives "62:05".
 */
private fun formatTime(ms: Long) = "%02d:%02d".format(ms / 60000, ms / 1000 % 60)

@Composable
fun VideoPlayerScreen(videoPath: String, navController: NavController, viewModel: VideoPlayerViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val activity = context as? Activity
    val playlist by viewModel.playlist.collectAsState()
    // Remembered so that one player survives recompositions; the DisposableEffect below attaches
    // its listener and returns ExoPlayerReleaseEffect as its disposal.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    val audioManager = remember { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    // Read once for the music stream and handed with the audio manager to the vertical drag
    // handler.
    val maxVolume = remember { audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) }
    // Starts at the path the screen was opened with; the playlist item click changes it, which
    // reloads the player.
    val activeVideoPath = remember { mutableStateOf<String?>(videoPath) }
    val isPlaying = remember { mutableStateOf(false) }
    val duration = remember { mutableStateOf(0L) }
    val currentPosition = remember { mutableStateOf(0L) }
    val bufferedPosition = remember { mutableStateOf(0L) }
    val isVideoReady = remember { mutableStateOf(false) }
    val isControlsVisible = remember { mutableStateOf(true) }
    val isLocked = remember { mutableStateOf(false) }
    val showPlaylist = remember { mutableStateOf(false) }
    val playbackSpeed = remember(calculation = InitialPlaybackSpeedState())
    val rotation = remember(calculation = InitialRotationState())
    val gestureAction = remember { mutableStateOf<GestureAction?>(null) }
    val gestureValue = remember { mutableStateOf(0f) }

    // Reloads the playlist only when the screen is opened with another path, not when
    // activeVideoPath changes.
    LaunchedEffect(videoPath) { viewModel.loadPlaylist(videoPath) }
    // Each new path replaces the media item and plays it from the start; the previous file's
    // position is not kept.
    LaunchedEffect(activeVideoPath.value) {
        activeVideoPath.value?.let {
            // Paths are local files, turned into file URIs.
            exoPlayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(it))))
            exoPlayer.prepare()
            exoPlayer.play()
        }
    }
    // rotation holds a requestedOrientation value; when the context is not an Activity, nothing is
    // applied.
    LaunchedEffect(rotation.value) { activity?.requestedOrientation = rotation.value }
    // Keyed on the player, so the listener is added once; the value returned by
    // ExoPlayerReleaseEffect runs when the effect leaves composition.
    DisposableEffect(exoPlayer) {
        exoPlayer.addListener(
            PlayerStateListener(isPlaying, exoPlayer, duration, isControlsVisible, currentPosition, bufferedPosition, isVideoReady)
        )
        ExoPlayerReleaseEffect(exoPlayer)
    }
    // Keyed on Unit, so OrientationResetEffect's result runs only when the screen leaves
    // composition.
    DisposableEffect(Unit) { OrientationResetEffect(activity) }

    // Three pointerInput modifiers keyed on Unit, so each detector starts once and is never
    // restarted by recomposition; the handlers built here hold the MutableState objects, not their
    // values.
    Box(
        Modifier.fillMaxSize().background(Color.Black)
            .pointerInput(Unit) {
                // With onDoubleTap set, a single tap is reported only after the double-tap timeout
                // passes, so showing or hiding the controls lags slightly.
                detectTapGestures(onTap = ToggleControlsLambda(isControlsVisible), onDoubleTap = TapPlayPauseLambda(exoPlayer, isLocked))
            }
            .pointerInput(Unit) {
                // A cancelled drag clears the label without seeking; only a finished drag goes to
                // SeekRelease.
                detectHorizontalDragGestures(
                    onDragStart = SeekStart(isLocked, gestureAction),
                    onDragEnd = SeekRelease(exoPlayer, isLocked, gestureAction, currentPosition, gestureValue, duration),
                    onDragCancel = ClearSeekGestureAction(gestureAction),
                    onHorizontalDrag = SeekDrag(this, isLocked, gestureAction, gestureValue)
                )
            }
            .pointerInput(Unit) {
                // There is no start handler here, and ending or cancelling both just clear the
                // action, with no final step as in seeking.
                detectVerticalDragGestures(
                    onDragEnd = ClearGestureAction(gestureAction),
                    onDragCancel = ClearGestureAction(gestureAction),
                    onVerticalDrag = VerticalDragGesture(this, activity, audioManager, maxVolume, isLocked, gestureAction, gestureValue)
                )
            }
    ) {
        // useController = false turns off PlayerView's own controls, so only the Compose overlay
        // responds; the factory runs once, so the player is attached once.
        AndroidView(
            factory = { PlayerView(it).apply { player = exoPlayer; useController = false } },
            modifier = Modifier.fillMaxSize()
        )
        // The label shows while a gesture is active. Seek values are signed whole seconds: 12.7
        // gives "+12秒" and -5.3 gives "-5秒". Brightness and volume are multiplied by 100 and
        // truncated: 0.456 gives 45%.
        gestureAction.value?.let { action ->
            val value = gestureValue.value
            val text = when (action) {
                GestureAction.Seek -> "%+d秒".format(value.toInt())
                GestureAction.Brightness -> "亮度 ${(value * 100).toInt()}%"
                GestureAction.Volume -> "音量 ${(value * 100).toInt()}%"
            }
            // Centred over the video on translucent black.
            Text(text, color = Color.White, modifier = Modifier.align(Alignment.Center).background(Color(0x99000000)).padding(12.dp))
        }
        // While the controls are visible, the lock button stays even when locked, so playback can
        // be unlocked; everything else is hidden while locked.
        if (isControlsVisible.value) {
            IconButton(onClick = ToggleLockAndShowControls(isLocked, isControlsVisible), modifier = Modifier.align(Alignment.CenterStart)) {
                LockIcon(isLocked)()
            }
            if (!isLocked.value) {
                // When the active path is not in the playlist, the title falls back to the file
                // name of the path the screen opened with, not of the active path.
                val title = playlist.find { it.savePath == activeVideoPath.value }?.title ?: File(videoPath).name
                Row(Modifier.fillMaxWidth().align(Alignment.TopCenter), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { navController.popBackStack() }) { VideoPlayerBackIcon() }
                    Text(title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    TextButton(onClick = CyclePlaybackSpeed(exoPlayer, playbackSpeed)) { PlaybackSpeedLabel(playbackSpeed)(this) }
                    IconButton(onClick = RotationToggleLambda(rotation)) { VideoPlayerRotateIcon() }
                    IconButton(onClick = ShowPlaylistLambda(showPlaylist)) { VideoPlayerPlaylistIcon() }
                }
                Row(Modifier.align(Alignment.Center), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = SeekBackTen(exoPlayer)) { VideoPlayerRewindIcon() }
                    IconButton(onClick = TogglePlayback(exoPlayer), modifier = Modifier.padding(horizontal = 24.dp)) { PlayPauseIcon(isPlaying)() }
                    IconButton(onClick = SeekForwardTen(exoPlayer)) { VideoPlayerForwardIcon() }
                }
                Row(Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(formatTime(currentPosition.value), color = Color.White)
                    // The value is clamped to the duration, so a position reported before the
                    // duration updates can't put the thumb past the range end.
                    Slider(
                        value = currentPosition.value.coerceAtMost(duration.value).toFloat(),
                        onValueChange = SeekSlider(exoPlayer, isControlsVisible),
                        valueRange = 0f..duration.value.coerceAtLeast(1L).toFloat(),
                        modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
                    )
                    Text(formatTime(duration.value), color = Color.White)
                }
            }
        }
        if (showPlaylist.value) {
            // A full-screen scrim drawn before the panel, so taps outside the panel close the list
            // while taps on it reach the items.
            Box(Modifier.fillMaxSize().clickable { showPlaylist.value = false })
            Column(Modifier.fillMaxHeight().width(260.dp).align(Alignment.CenterEnd).background(Color(0xCC000000))) {
                Text("播放列表 (${playlist.size})", color = Color.White, modifier = Modifier.padding(16.dp))
                val onItemClick = PlaylistItemClickLambda(activeVideoPath, showPlaylist)
                LazyColumn {
                    // Keyed by task id so rows keep their identity as the list changes; the row
                    // whose savePath matches the active path is coloured Primary.
                    items(playlist, key = { it.id }) { task ->
                        Text(
                            task.title,
                            color = if (task.savePath == activeVideoPath.value) Primary else Color.White,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.fillMaxWidth().clickable { onItemClick(task) }.padding(16.dp)
                        )
                    }
                }
            }
        }
    }
}
