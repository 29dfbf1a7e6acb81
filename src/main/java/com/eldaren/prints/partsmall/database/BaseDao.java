/*
 * Base for the DAOs, holding a protected database a subclass may set.
 */
package com.eldaren.prints.partsmall.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao {
    /** android数据库操作类 */
    protected SQLiteDatabase database;

}
