/*
 * Implements the query-less CpdInfoDao, holding the RoomDatabase it is given.
 */
package com.vivo.childrenmode.manager;

import androidx.room.RoomDatabase;

public final class CpdInfoDaoImpl implements CpdInfoDao {
  private final RoomDatabase __db;

  public CpdInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }
}
