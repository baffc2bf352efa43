/*
 * Declares the Room database holding only the CpdInfo entity at schema version 1, and exposes its
 * DAO.
 */
package com.vivo.childrenmode.bean

import androidx.room.Database
import androidx.room.RoomDatabase

import com.vivo.childrenmode.manager.CpdInfoDao

@Database(entities = [CpdInfo::class], version = 1,
    exportSchema = false)
abstract class CpdDataBase : RoomDatabase() {

    abstract fun getCpdInfoDao(): CpdInfoDao
}
