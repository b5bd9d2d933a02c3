/*
 * Provides the app's Room database, its three DAOs and a private SharedPreferences file through
 * Hilt's singleton component. The database and the preferences are built once. Each DAO is fetched
 * on demand from that single database, so all DAOs share it. When the database is first created, a
 * callback inserts a default folder row.
 */
package com.example.xget.di

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.xget.data.local.AppDatabase
import com.example.xget.data.local.DownloadDao
import com.example.xget.data.local.FolderDao
import com.example.xget.data.local.Migrations
import com.example.xget.data.local.UserDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.UUID
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideAppDatabase(
        @ApplicationContext context: Context
    ): AppDatabase {
        // Upgrades covered by MIGRATION_4_5 keep their data. Any other version change with no
        // registered migration makes Room drop and recreate the tables, and all stored rows are
        // lost.
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "xget_native.db"
        )
            .addMigrations(Migrations.MIGRATION_4_5)
            .fallbackToDestructiveMigration()
            .addCallback(DefaultFolderCallback())
            .build()
    }

    @Provides
    fun provideDownloadDao(database: AppDatabase): DownloadDao {
        return database.downloadDao()
    }

    @Provides
    fun provideFolderDao(database: AppDatabase): FolderDao {
        return database.folderDao()
    }

    @Provides
    fun provideUserDao(database: AppDatabase): UserDao {
        return database.userDao()
    }

    @Provides
    @Singleton
    fun provideSharedPreferences(
        @ApplicationContext context: Context
    ): SharedPreferences {
        return context.getSharedPreferences("xget_prefs", Context.MODE_PRIVATE)
    }

    // Seeds a default folder when the database is first created.
    private class DefaultFolderCallback : RoomDatabase.Callback() {
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            // Raw SQL is not checked against the entity, so this column list must stay in step
            // with the folders table. The values are bound as arguments: a fresh random id, sort
            // order 0 and the current time in milliseconds.
            db.execSQL(
                "INSERT INTO folders (id, name, iconName, sortOrder, createdAt) \n" +
                "VALUES (?, ?, ?, ?, ?)",
                arrayOf(
                    UUID.randomUUID().toString(),
                    "默认文件夹",
                    "folder",
                    0,
                    System.currentTimeMillis()
                )
            )
        }
    }
}
