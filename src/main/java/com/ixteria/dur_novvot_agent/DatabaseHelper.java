/*
 * Wraps the app's SQLite file in raw-SQL helpers. queryData runs statements that return nothing,
 * and getData returns a cursor the caller must close. The executeWith…Args methods bind their
 * string values in order to the statement's "?" placeholders. Each insertInto… method appends one
 * list of server models to a table named in Splash inside a single transaction. Every call asks
 * SQLiteOpenHelper for the database, which keeps it open, so nothing here closes it.
 */
package com.ixteria.dur_novvot_agent;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ixteria.dur_novvot_agent.Notes.AgentModel;
import com.ixteria.dur_novvot_agent.Notes.gt_gruppa;
import com.ixteria.dur_novvot_agent.Notes.gt_kontr_list;
import com.ixteria.dur_novvot_agent.Notes.gt_kurs;
import com.ixteria.dur_novvot_agent.Notes.gt_rgn_list;
import com.ixteria.dur_novvot_agent.Notes.gt_tvr_list;

import java.util.List;

/**
 * Access to the local SQLite database. The tables are created by Splash.createTables, so
 * onCreate and onUpgrade do nothing here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The caller chooses the file name and version; because onCreate and onUpgrade are empty,
     * changing the version alters no table.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * execSQL runs one statement with no result and no bound values, so any value has to be part
     * of the SQL text already.
     */
    public void queryData(String sql) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL(sql);
    }

    /**
     * rawQuery with no arguments; the cursor stays open until the caller closes it.
     */
    public Cursor getData(String sql) {
        SQLiteDatabase database = getReadableDatabase();
        return database.rawQuery(sql, null);
    }

    public boolean isFieldExist(String tableName, String fieldName) {
        boolean isExist = false;
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (fieldName.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    isExist = true;
                    break;
                }
            }
        } finally {
            cursor.close();
        }
        return isExist;
    }

    /**
     * In every executeWith…Args helper the values come first and the SQL comes last; value number
     * i binds to "?" number i, so executeWith2Args("5", "7", "UPDATE t SET a = ? WHERE b = ?")
     * sets a to 5 where b is 7.
     */
    public void executeWith1Arg(String a1, String sql) {
        execute(sql, a1);
    }

    public void executeWith6Args(String a1, String a2, String a3, String a4, String a5, String a6, String sql) {
        execute(sql, a1, a2, a3, a4, a5, a6);
    }

    public void executeWith13Args(String a1, String a2, String a3, String a4, String a5, String a6, String a7,
                                  String a8, String a9, String a10, String a11, String a12, String a13, String sql) {
        execute(sql, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13);
    }

    public void executeWith2Args(String a1, String a2, String sql) {
        execute(sql, a1, a2);
    }

    public void executeWith3Args(String a1, String a2, String a3, String sql) {
        execute(sql, a1, a2, a3);
    }

    public void executeWith8Args(String a1, String a2, String a3, String a4, String a5, String a6, String a7,
                                 String a8, String sql) {
        execute(sql, a1, a2, a3, a4, a5, a6, a7, a8);
    }

    public void executeWith15Args(String a1, String a2, String a3, String a4, String a5, String a6, String a7,
                                  String a8, String a9, String a10, String a11, String a12, String a13, String a14,
                                  String a15, String sql) {
        execute(sql, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15);
    }

    /**
     * Compiled afresh on each call and closed in finally, even when execute throws. A value beyond
     * the statement's placeholder count makes binding throw, and placeholders left without a value
     * run as NULL.
     */
    private void execute(String sql, String... args) {
        SQLiteDatabase database = getWritableDatabase();
        SQLiteStatement statement = database.compileStatement(sql);
        try {
            statement.clearBindings();
            for (int i = 0; i < args.length; i++) {
                bind(statement, i + 1, args[i]);
            }
            statement.execute();
        } finally {
            statement.close();
        }
    }

    /**
     * bindString does not accept null, so a null value is bound as SQL NULL instead.
     */
    private static void bind(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Every row of the list goes in under one transaction. If any insert throws,
     * setTransactionSuccessful is never reached and endTransaction rolls back all rows of this
     * call. Existing rows stay, so calling twice stores the list twice, and an empty list commits
     * nothing.
     */
    public void insertIntoTovar(List<gt_tvr_list> list) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            String sql = "INSERT INTO " + Splash.tb_tovar + " (gruppa_id, tovar_id, nomi, valyuta_turi, sotish_narxi_chakana_som, sotish_narxi_chakana_val, sotish_narxi_optom_som, sotish_narxi_optom_val, blokdagi_soni, qoldiq, time, can_narx, rasmi) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // Compiled once and reused for every row; clearBindings before each row keeps values
            // from one row out of the next.
            SQLiteStatement statement = database.compileStatement(sql);
            for (gt_tvr_list item : list) {
                statement.clearBindings();
                bind(statement, 1, item.getGruppa_id());
                bind(statement, 2, item.getTovar_id());
                bind(statement, 3, item.getNomi());
                bind(statement, 4, item.getValyuta_turi());
                bind(statement, 5, item.getSotish_narxi_chakana_som());
                bind(statement, 6, item.getSotish_narxi_chakana_val());
                bind(statement, 7, item.getSotish_narxi_optom_som());
                bind(statement, 8, item.getSotish_narxi_optom_val());
                bind(statement, 9, item.getBlokdagi_soni());
                bind(statement, 10, item.getQoldiq());
                bind(statement, 11, item.getTime());
                bind(statement, 12, item.getCan_narx());
                bind(statement, 13, item.getRasmi());
                statement.executeInsert();
            }
            // Reached only when every row was inserted; endTransaction then commits instead of
            // rolling back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same single-transaction pattern as insertIntoTovar; getKontr_id goes into dokon_id and
     * getKontr_nomi into nomi, with bind indices matching the column list.
     */
    public void insertIntoDokon(List<gt_kontr_list> list) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            String sql = "INSERT INTO " + Splash.tb_dokon + " (region_id, dokon_id, nomi, qarzi_som, qarzi_val, vaqti, max_sum, max_val, latitude, longitude) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            SQLiteStatement statement = database.compileStatement(sql);
            for (gt_kontr_list item : list) {
                statement.clearBindings();
                bind(statement, 1, item.getRegion_id());
                bind(statement, 2, item.getKontr_id());
                bind(statement, 3, item.getKontr_nomi());
                bind(statement, 4, item.getQarzi_som());
                bind(statement, 5, item.getQarzi_val());
                bind(statement, 6, item.getTime());
                bind(statement, 7, item.getMax_sum());
                bind(statement, 8, item.getMax_val());
                bind(statement, 9, item.getLatitude());
                bind(statement, 10, item.getLongitude());
                statement.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * One kurs row per model, written from getXozirgi_kurs.
     */
    public void insertIntoKurs(List<gt_kurs> list) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            String sql = "INSERT INTO " + Splash.tb_kurs + " (kurs) VALUES (?)";
            SQLiteStatement statement = database.compileStatement(sql);
            for (gt_kurs item : list) {
                statement.clearBindings();
                bind(statement, 1, item.getXozirgi_kurs());
                statement.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Region models map getRegion_id and getRegion_nomi onto region_id and nomi.
     */
    public void insertIntoRegion(List<gt_rgn_list> list) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            String sql = "INSERT INTO " + Splash.tb_region + " (region_id, nomi) VALUES (?, ?)";
            SQLiteStatement statement = database.compileStatement(sql);
            for (gt_rgn_list item : list) {
                statement.clearBindings();
                bind(statement, 1, item.getRegion_id());
                bind(statement, 2, item.getRegion_nomi());
                statement.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The group's time and rasmi are stored with its id and name; any of them may be null.
     */
    public void insertIntoGruppa(List<gt_gruppa> list) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            String sql = "INSERT INTO " + Splash.tb_gruppa + " (gruppa_id, gruppa_nomi, time, rasmi) VALUES (?, ?, ?, ?)";
            SQLiteStatement statement = database.compileStatement(sql);
            for (gt_gruppa item : list) {
                statement.clearBindings();
                bind(statement, 1, item.getGruppa_id());
                bind(statement, 2, item.getGruppa_nomi());
                bind(statement, 3, item.getTime());
                bind(statement, 4, item.getRasmi());
                statement.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The three id-list getters fill regionlar, kontrlar and gruppalar, and the four can_ flags
     * follow in the column order.
     */
    public void insertIntoAgentlar(List<AgentModel> list) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            String sql = "INSERT INTO " + Splash.tb_agentlar + " (agent_id, fio, boshagan, telefon, parol, regionlar, kontrlar, gruppalar, can_narx, can_zakaz, can_tolov, can_otchot) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            SQLiteStatement statement = database.compileStatement(sql);
            for (AgentModel item : list) {
                statement.clearBindings();
                bind(statement, 1, item.getAgent_id());
                bind(statement, 2, item.getFio());
                bind(statement, 3, item.getBoshagan());
                bind(statement, 4, item.getTelefon());
                bind(statement, 5, item.getParol());
                bind(statement, 6, item.getRegion_idlar());
                bind(statement, 7, item.getKontr_idlar());
                bind(statement, 8, item.getGruppa_idlar());
                bind(statement, 9, item.getCan_narx());
                bind(statement, 10, item.getCan_zakaz());
                bind(statement, 11, item.getCan_tolov());
                bind(statement, 12, item.getCan_otchot());
                statement.executeInsert();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
