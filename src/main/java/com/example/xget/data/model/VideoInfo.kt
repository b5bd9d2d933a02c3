package com.example.xget.data.model

/**
 * A page's title and the media links found on it, one resolution per link.
 */
data class VideoInfo(
    val title: String,
    val resolutions: List<VideoResolution>
)

data class VideoResolution(
    val label: String,
    val url: String,
    val size: Long?
)
