package com.example.xget.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "folders")
data class FolderEntity(
    @PrimaryKey val id: String,
    val name: String,
    val iconName: String,
    val sortOrder: Int,
    val createdAt: Long
)
