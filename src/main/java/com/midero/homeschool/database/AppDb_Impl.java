/*
 * Implements the app's Room database over six tables: STRING_KEY_DATA, INTEGER_KEY_DATA,
 * ACTIVITIES_CACHE, VIDEO_PLAY_HISTORY, H5_STRING_KEY_DATA and WORD_CARD_DATA. e() registers those
 * table names with an InvalidationTracker. f() wraps a RoomOpenHelper whose delegate creates the
 * tables, drops them, runs open hooks and checks the stored layout against the expected one. Four
 * accessor methods hand out data-access objects, each built on first request and then reused. A
 * table that is added or changed must be updated together in e(), the create and drop methods and
 * the validation method, or the tracker and the checks fall out of step.
 */
package com.midero.homeschool.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import dao.ActivitiesCacheDao;
import dao.ActivitiesCacheDao_Impl;
import dao.IntegerKeyDao;
import dao.IntegerKeyDataDao;
import dao.IntegerKeyDataDao_Impl;
import dao.StringKeyDataDao_Impl;
import dao.VideoPlayHistoryDao;
import dao.VideoPlayHistoryDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDb_Impl extends AppDb {
  /**
   * Null until integerKeyDataDao() first runs; volatile so a value written under the lock is seen
   * by threads that read it without locking.
   */
  private volatile IntegerKeyDataDao integerKeyDao;

  private volatile ActivitiesCacheDao activitiesCacheDao;

  /**
   * Backs integerKeyDao(); the instance stored here is a StringKeyDataDao_Impl, typed as
   * IntegerKeyDao.
   */
  private volatile IntegerKeyDao stringKeyDao;

  private volatile VideoPlayHistoryDao videoPlayHistoryDao;

  /**
   * Builds the change tracker with no shadow tables and no views, naming all six tables so writes
   * to any of them reach observers; the names match the tables created in a() one for one.
   */
  @Override
  protected InvalidationTracker e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "STRING_KEY_DATA","INTEGER_KEY_DATA","ACTIVITIES_CACHE","VIDEO_PLAY_HISTORY","H5_STRING_KEY_DATA","WORD_CARD_DATA");
  }

  /**
   * The delegate is declared with schema version 2, and the first string passed after it is the
   * same identity value that a() writes into room_master_table, so the two must be changed
   * together.
   */
  @Override
  protected t0.b_2 f(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Issues CREATE TABLE IF NOT EXISTS for the six tables, each keyed by a NOT NULL text
      // primary key, so running it against a table that already exists leaves that table as it is
      // instead of failing.
      @Override
      public void a(SupportSQLiteDatabase _db) {
        _db.l("CREATE TABLE IF NOT EXISTS `STRING_KEY_DATA` (`key` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`key`))");
        _db.l("CREATE TABLE IF NOT EXISTS `INTEGER_KEY_DATA` (`key` TEXT NOT NULL, `data` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.l("CREATE TABLE IF NOT EXISTS `ACTIVITIES_CACHE` (`oid` TEXT NOT NULL, `time` INTEGER NOT NULL, `has_read` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`oid`))");
        _db.l("CREATE TABLE IF NOT EXISTS `VIDEO_PLAY_HISTORY` (`productId` TEXT NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`productId`))");
        _db.l("CREATE TABLE IF NOT EXISTS `H5_STRING_KEY_DATA` (`key` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`key`))");
        _db.l("CREATE TABLE IF NOT EXISTS `WORD_CARD_DATA` (`playLoadCode` TEXT NOT NULL, `audioPackId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`playLoadCode`))");
        _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE at id 42 overwrites any earlier row, so after this runs the
        // bookkeeping table holds a single row with the identity string passed to RoomOpenHelper.
        _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '015a954ee15c05b11f1d27d842a2cd39')");
      }

      // Drops all six tables, using IF EXISTS so tables that are missing are skipped, and then,
      // only when the inherited g is non-null, calls b on each of its entries in index order.
      @Override
      public void b(SupportSQLiteDatabase _db) {
        _db.l("DROP TABLE IF EXISTS `STRING_KEY_DATA`");
        _db.l("DROP TABLE IF EXISTS `INTEGER_KEY_DATA`");
        _db.l("DROP TABLE IF EXISTS `ACTIVITIES_CACHE`");
        _db.l("DROP TABLE IF EXISTS `VIDEO_PLAY_HISTORY`");
        _db.l("DROP TABLE IF EXISTS `H5_STRING_KEY_DATA`");
        _db.l("DROP TABLE IF EXISTS `WORD_CARD_DATA`");
        if (AppDb_Impl.this.g != null) {
          final int _size = AppDb_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      // Touches no tables itself; when g is non-null it passes the database to a of each entry in
      // order.
      @Override
      protected void c(SupportSQLiteDatabase _db) {
        if (AppDb_Impl.this.g != null) {
          final int _size = AppDb_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      // The database is stored in field a and handed to m before any entry of g receives c, so
      // those entries run only after that setup.
      @Override
      public void d(SupportSQLiteDatabase _db) {
        AppDb_Impl.this.a = _db;
        AppDb_Impl.this.m(_db);
        if (AppDb_Impl.this.g != null) {
          final int _size = AppDb_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDb_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void f(SupportSQLiteDatabase _db) {
        s0.c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase _db) {
        final HashMap<String, s0.f_2.a_2> _columnsStringKeyData = new HashMap<String, s0.f_2.a_2>(2);
        // These entries must track the CREATE TABLE text in a(): data is given false here and is
        // declared without NOT NULL there, while key gets true and 1 as the NOT NULL primary key.
        _columnsStringKeyData.put("key", new s0.f_2.a_2("key", "TEXT", true, 1, null, 1));
        _columnsStringKeyData.put("data", new s0.f_2.a_2("data", "TEXT", false, 0, null, 1));
        final HashSet<s0.f_2.b_2> _foreignKeysStringKeyData = new HashSet<s0.f_2.b_2>(0);
        final HashSet<s0.f_2.d_2> _indicesStringKeyData = new HashSet<s0.f_2.d_2>(0);
        final s0.f_2 _infoStringKeyData = new s0.f_2("STRING_KEY_DATA", _columnsStringKeyData, _foreignKeysStringKeyData, _indicesStringKeyData);
        final s0.f_2 _existingStringKeyData = s0.f_2.a(_db, "STRING_KEY_DATA");
        if (!_infoStringKeyData.equals(_existingStringKeyData)) {
          // The message names the table and its entity class, then prints the expected and found
          // descriptions one after the other so that the differing columns can be compared by eye.
          return new RoomOpenHelper.ValidationResult(false, "STRING_KEY_DATA(com.midero.homeschool.database.entity.StringKeyData).\n"
                  + " Expected:\n" + _infoStringKeyData + "\n"
                  + " Found:\n" + _existingStringKeyData);
        }
        final HashMap<String, s0.f_2.a_2> _columnsIntegerKeyData = new HashMap<String, s0.f_2.a_2>(2);
        _columnsIntegerKeyData.put("key", new s0.f_2.a_2("key", "TEXT", true, 1, null, 1));
        // Unlike STRING_KEY_DATA, data here is INTEGER and marked true, matching `data INTEGER NOT
        // NULL` in a().
        _columnsIntegerKeyData.put("data", new s0.f_2.a_2("data", "INTEGER", true, 0, null, 1));
        final HashSet<s0.f_2.b_2> _foreignKeysIntegerKeyData = new HashSet<s0.f_2.b_2>(0);
        final HashSet<s0.f_2.d_2> _indicesIntegerKeyData = new HashSet<s0.f_2.d_2>(0);
        final s0.f_2 _infoIntegerKeyData = new s0.f_2("INTEGER_KEY_DATA", _columnsIntegerKeyData, _foreignKeysIntegerKeyData, _indicesIntegerKeyData);
        final s0.f_2 _existingIntegerKeyData = s0.f_2.a(_db, "INTEGER_KEY_DATA");
        if (!_infoIntegerKeyData.equals(_existingIntegerKeyData)) {
          return new RoomOpenHelper.ValidationResult(false, "INTEGER_KEY_DATA(com.midero.homeschool.database.entity.IntegerKeyData).\n"
                  + " Expected:\n" + _infoIntegerKeyData + "\n"
                  + " Found:\n" + _existingIntegerKeyData);
        }
        final HashMap<String, s0.f_2.a_2> _columnsActivitiesCache = new HashMap<String, s0.f_2.a_2>(4);
        _columnsActivitiesCache.put("oid", new s0.f_2.a_2("oid", "TEXT", true, 1, null, 1));
        _columnsActivitiesCache.put("time", new s0.f_2.a_2("time", "INTEGER", true, 0, null, 1));
        _columnsActivitiesCache.put("has_read", new s0.f_2.a_2("has_read", "INTEGER", true, 0, null, 1));
        _columnsActivitiesCache.put("data", new s0.f_2.a_2("data", "TEXT", false, 0, null, 1));
        final HashSet<s0.f_2.b_2> _foreignKeysActivitiesCache = new HashSet<s0.f_2.b_2>(0);
        final HashSet<s0.f_2.d_2> _indicesActivitiesCache = new HashSet<s0.f_2.d_2>(0);
        final s0.f_2 _infoActivitiesCache = new s0.f_2("ACTIVITIES_CACHE", _columnsActivitiesCache, _foreignKeysActivitiesCache, _indicesActivitiesCache);
        final s0.f_2 _existingActivitiesCache = s0.f_2.a(_db, "ACTIVITIES_CACHE");
        if (!_infoActivitiesCache.equals(_existingActivitiesCache)) {
          return new RoomOpenHelper.ValidationResult(false, "ACTIVITIES_CACHE(com.midero.homeschool.database.entity.ActivitiesCache).\n"
                  + " Expected:\n" + _infoActivitiesCache + "\n"
                  + " Found:\n" + _existingActivitiesCache);
        }
        final HashMap<String, s0.f_2.a_2> _columnsVideoPlayHistory = new HashMap<String, s0.f_2.a_2>(2);
        _columnsVideoPlayHistory.put("productId", new s0.f_2.a_2("productId", "TEXT", true, 1, null, 1));
        _columnsVideoPlayHistory.put("data", new s0.f_2.a_2("data", "TEXT", true, 0, null, 1));
        final HashSet<s0.f_2.b_2> _foreignKeysVideoPlayHistory = new HashSet<s0.f_2.b_2>(0);
        final HashSet<s0.f_2.d_2> _indicesVideoPlayHistory = new HashSet<s0.f_2.d_2>(0);
        final s0.f_2 _infoVideoPlayHistory = new s0.f_2("VIDEO_PLAY_HISTORY", _columnsVideoPlayHistory, _foreignKeysVideoPlayHistory, _indicesVideoPlayHistory);
        final s0.f_2 _existingVideoPlayHistory = s0.f_2.a(_db, "VIDEO_PLAY_HISTORY");
        if (!_infoVideoPlayHistory.equals(_existingVideoPlayHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "VIDEO_PLAY_HISTORY(com.midero.homeschool.database.entity.VideoPlayHistory).\n"
                  + " Expected:\n" + _infoVideoPlayHistory + "\n"
                  + " Found:\n" + _existingVideoPlayHistory);
        }
        final HashMap<String, s0.f_2.a_2> _columnsH5StringKeyData = new HashMap<String, s0.f_2.a_2>(2);
        _columnsH5StringKeyData.put("key", new s0.f_2.a_2("key", "TEXT", true, 1, null, 1));
        _columnsH5StringKeyData.put("data", new s0.f_2.a_2("data", "TEXT", false, 0, null, 1));
        final HashSet<s0.f_2.b_2> _foreignKeysH5StringKeyData = new HashSet<s0.f_2.b_2>(0);
        final HashSet<s0.f_2.d_2> _indicesH5StringKeyData = new HashSet<s0.f_2.d_2>(0);
        final s0.f_2 _infoH5StringKeyData = new s0.f_2("H5_STRING_KEY_DATA", _columnsH5StringKeyData, _foreignKeysH5StringKeyData, _indicesH5StringKeyData);
        final s0.f_2 _existingH5StringKeyData = s0.f_2.a(_db, "H5_STRING_KEY_DATA");
        if (!_infoH5StringKeyData.equals(_existingH5StringKeyData)) {
          return new RoomOpenHelper.ValidationResult(false, "H5_STRING_KEY_DATA(com.midero.homeschool.database.entity.H5StringKeyData).\n"
                  + " Expected:\n" + _infoH5StringKeyData + "\n"
                  + " Found:\n" + _existingH5StringKeyData);
        }
        final HashMap<String, s0.f_2.a_2> _columnsWordCardData = new HashMap<String, s0.f_2.a_2>(4);
        // All four columns are marked true, matching the four NOT NULL columns of WORD_CARD_DATA
        // in a(); the map capacity of 4 is simply the column count.
        _columnsWordCardData.put("playLoadCode", new s0.f_2.a_2("playLoadCode", "TEXT", true, 1, null, 1));
        _columnsWordCardData.put("audioPackId", new s0.f_2.a_2("audioPackId", "TEXT", true, 0, null, 1));
        _columnsWordCardData.put("timestamp", new s0.f_2.a_2("timestamp", "INTEGER", true, 0, null, 1));
        _columnsWordCardData.put("data", new s0.f_2.a_2("data", "TEXT", true, 0, null, 1));
        final HashSet<s0.f_2.b_2> _foreignKeysWordCardData = new HashSet<s0.f_2.b_2>(0);
        final HashSet<s0.f_2.d_2> _indicesWordCardData = new HashSet<s0.f_2.d_2>(0);
        final s0.f_2 _infoWordCardData = new s0.f_2("WORD_CARD_DATA", _columnsWordCardData, _foreignKeysWordCardData, _indicesWordCardData);
        final s0.f_2 _existingWordCardData = s0.f_2.a(_db, "WORD_CARD_DATA");
        if (!_infoWordCardData.equals(_existingWordCardData)) {
          return new RoomOpenHelper.ValidationResult(false, "WORD_CARD_DATA(com.midero.homeschool.database.entity.WordCardData).\n"
                  + " Expected:\n" + _infoWordCardData + "\n"
                  + " Found:\n" + _existingWordCardData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void e(SupportSQLiteDatabase _db) {
      }
    }, "015a954ee15c05b11f1d27d842a2cd39", "b2a97db4f1ca46a4e1801681f20d01f1");
    final t0.b_2.b_3 _sqliteConfig = t0.b_2.b_3.a(configuration.b)
            .c(configuration.c).b(_openCallback).a();
    final t0.b_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  /**
   * Double-checked lazy creation: the unlocked read returns quickly once the field is set, and the
   * second null check under the lock on this stops two threads that both saw null from building
   * two ActivitiesCacheDao_Impl objects.
   */
  @Override
  public ActivitiesCacheDao activitiesCacheDao() {
    if (activitiesCacheDao != null) {
      return activitiesCacheDao;
    } else {
      synchronized(this) {
        if(activitiesCacheDao == null) {
          activitiesCacheDao = new ActivitiesCacheDao_Impl(this);
        }
        return activitiesCacheDao;
      }
    }
  }

  /**
   * Same pattern as activitiesCacheDao(), storing into stringKeyDao, so every call after the first
   * returns that one StringKeyDataDao_Impl.
   */
  @Override
  public IntegerKeyDao integerKeyDao() {
    if (stringKeyDao != null) {
      return stringKeyDao;
    } else {
      synchronized(this) {
        if(stringKeyDao == null) {
          stringKeyDao = new StringKeyDataDao_Impl(this);
        }
        return stringKeyDao;
      }
    }
  }

  /**
   * Same pattern, backed by the field named integerKeyDao, which holds an IntegerKeyDataDao_Impl.
   */
  @Override
  public IntegerKeyDataDao integerKeyDataDao() {
    if (integerKeyDao != null) {
      return integerKeyDao;
    } else {
      synchronized(this) {
        if(integerKeyDao == null) {
          integerKeyDao = new IntegerKeyDataDao_Impl(this);
        }
        return integerKeyDao;
      }
    }
  }

  /**
   * All four accessors lock on this, so the first creation of one DAO waits if another is being
   * built at that moment.
   */
  @Override
  public VideoPlayHistoryDao videoPlayHistoryDao() {
    if (videoPlayHistoryDao != null) {
      return videoPlayHistoryDao;
    } else {
      synchronized(this) {
        if(videoPlayHistoryDao == null) {
          videoPlayHistoryDao = new VideoPlayHistoryDao_Impl(this);
        }
        return videoPlayHistoryDao;
      }
    }
  }
}
