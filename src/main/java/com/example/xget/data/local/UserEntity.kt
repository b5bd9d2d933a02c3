package com.example.xget.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.xget.data.model.User

@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey val id: String,
    val email: String,
    val display_name: String?,
    val photo_url: String?,
    val device_id: String,
    val membership_expires_at: String?
)

fun UserEntity.toDomain(): User = User(
    id = id,
    email = email,
    displayName = display_name,
    photoUrl = photo_url,
    deviceId = device_id,
    membershipExpiresAt = membership_expires_at
)

fun User.toEntity(): UserEntity = UserEntity(
    id = id,
    email = email,
    display_name = displayName,
    photo_url = photoUrl,
    device_id = deviceId,
    membership_expires_at = membershipExpiresAt
)
