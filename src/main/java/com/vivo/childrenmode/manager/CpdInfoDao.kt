package com.vivo.childrenmode.manager

import androidx.room.Dao

/**
 * Access to the cpd_info rows of CpdDataBase. Nothing in the app records or uploads CPD rows
 * yet, so the DAO declares no queries.
 */
@Dao
interface CpdInfoDao
