/*
 * Opens the app's SQLite database prints_mall.db at version 1 through a process-wide singleton
 * bound to the application context. It creates every table in one transaction on first open and
 * hands out lazily created DAOs. Each getter makes its DAO once per helper and reuses it
 * afterwards. The DAOs call getWritableDatabase on this helper in their constructors.
 */
package com.eldaren.prints.partsmall.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldaren.prints.partsmall.app.BaseApplication;

/**
 * 数据库Helper类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance;

    private MessageDao messageDao;
    private RecvInfoDao sessionDao;
    private UserInfoDao userInfoDao;
    private ContactsDao contactsDao;
    private AtMsgDao atMsgDao;


    private DatabaseHelper(Context context) {
        super(context, "prints_mall.db", null, 1);
    }

    /**
     * synchronized so concurrent first calls create a single helper. BaseApplication.getInstance
     * is non-null only after BaseApplication.onCreate has run.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(BaseApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // setTransactionSuccessful is reached only when all five CREATE statements succeed, so the
        // tables are committed together.
        db.beginTransaction();
        db.execSQL(MessageDao.getCreateTableSql());
        db.execSQL(RecvInfoDao.createTableSql());
        db.execSQL(UserInfoDao.createTableSql());
        db.execSQL(ContactsDao.createTableSql());
        db.execSQL(AtMsgDao.createTableSql());
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The same pattern holds for each getter below: the DAO is built on first request, then the
     * cached one is returned.
     */
    public MessageDao getMessageDao() {
        if (messageDao == null) {
            messageDao = new MessageDao(this);
        }
        return messageDao;
    }

    public RecvInfoDao getSessionDao() {
        if (sessionDao == null) {
            sessionDao = new RecvInfoDao(this);
        }
        return sessionDao;
    }

    public UserInfoDao getUserInfoDao() {
        if (userInfoDao == null) {
            userInfoDao = new UserInfoDao(this);
        }
        return userInfoDao;
    }


    public ContactsDao getContactsDao() {
        if (contactsDao == null) {
            contactsDao = new ContactsDao(this);
        }
        return contactsDao;
    }

    public AtMsgDao getAtMsgDao() {
        if (atMsgDao == null) {
            atMsgDao = new AtMsgDao(this);
        }
        return atMsgDao;
    }
}
