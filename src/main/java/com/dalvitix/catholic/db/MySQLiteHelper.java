/*
 * Stores posts on the device in one SQLite file with five tables of identical shape, one per
 * section, and copies rows to and from PostModel objects. Each section has four operations: read
 * every row into a list, insert one model, check whether a post_id is present, and delete by
 * post_id. Every method gets its connection from getWritableDatabase and stores it in the shared
 * db field, so the field holds whatever the latest call opened. The insert and existence methods
 * close that connection when done, while the read and delete methods leave it open;
 * getWritableDatabase reopens it on the next call if it was closed.
 */
package com.dalvitix.catholic.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvitix.catholic.model.PostModel;

import java.util.ArrayList;

/**
 * Nothing is opened when an instance is built; the file is created or opened on the first
 * getWritableDatabase call, which runs onCreate if the file does not yet exist.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Every public method reassigns this field, so there is one connection per helper rather than
     * one per call, and a close in one method affects the connection the others see.
     */
    private SQLiteDatabase db;
    /**
     * Changing this name makes the helper create and use a new, empty file rather than the
     * existing one.
     */
    private static final String DATABASE_NAME = "Catholic.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file to decide between
     * onCreate, onUpgrade or neither.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Used only by the insert methods; the select and delete queries write the same table names
     * inline, so renaming a table means changing both the constant and those query strings.
     */
    private static final String MissalTable = "MissalTable";
    private static final String PrayersTable = "PrayersTable";
    private static final String EventsTable = "EventsTable";
    private static final String BooksTable = "BooksTable";
    private static final String FaithTable = "FaithTable";
    /**
     * Declared first in every table, so it sits at cursor index 0, which the read methods skip.
     */
    private static final String column_id = "column_id";

    /**
     * Keys for ContentValues; each must match a column name in the create statements, or the
     * insert of that row fails.
     */
    private static final String post_id = "post_id";
    private static final String post_title = "post_title";
    private static final String post_thumb = "post_thumb";
    private static final String post_desc = "post_desc";
    private static final String post_video = "post_video";
    private static final String post_audio = "post_audio";
    private static final String post_type = "post_type";
    private static final String post_language = "post_language";
    private static final String post_date = "post_date";
    private static final String post_edition_number = "post_edition_number";
    private static final String post_status = "post_status";
    private static final String post_created_at = "post_created_at";
    private static final String post_updated_at = "post_updated_at";

    /**
     * All five statements declare the same fourteen columns in the same order, which lets one
     * PostModel mapping serve every table. A type name containing TEXT gives the column TEXT
     * affinity in SQLite, so every value is stored as text. post_id has no unique constraint, so
     * the same id can be stored in several rows.
     */
    private static final String CreateMissalTable = "create table MissalTable" +
            "(column_id integer primary key autoincrement, " +
            "post_id longtext, " +
            "post_title longtext, " +
            "post_thumb longtext, " +
            "post_desc longtext, " +
            "post_video longtext, " +
            "post_audio longtext, " +
            "post_type longtext, " +
            "post_language longtext, " +
            "post_date longtext, " +
            "post_edition_number longtext, " +
            "post_status longtext, " +
            "post_created_at longtext, " +
            "post_updated_at longtext);";

    private static final String CreatePrayersTable = "create table PrayersTable" +
            "(column_id integer primary key autoincrement, " +
            "post_id longtext, " +
            "post_title longtext, " +
            "post_thumb longtext, " +
            "post_desc longtext, " +
            "post_video longtext, " +
            "post_audio longtext, " +
            "post_type longtext, " +
            "post_language longtext, " +
            "post_date longtext, " +
            "post_edition_number longtext, " +
            "post_status longtext, " +
            "post_created_at longtext, " +
            "post_updated_at longtext);";

    /**
     * Same layout as the other tables; any column added to one table must be added to all five to
     * keep the shared index mapping valid.
     */
    private static final String CreateEventsTable = "create table EventsTable" +
            "(column_id integer primary key autoincrement, " +
            "post_id longtext, " +
            "post_title longtext, " +
            "post_thumb longtext, " +
            "post_desc longtext, " +
            "post_video longtext, " +
            "post_audio longtext, " +
            "post_type longtext, " +
            "post_language longtext, " +
            "post_date longtext, " +
            "post_edition_number longtext, " +
            "post_status longtext, " +
            "post_created_at longtext, " +
            "post_updated_at longtext);";

    private static final String CreateBooksTable = "create table BooksTable" +
            "(column_id integer primary key autoincrement, " +
            "post_id longtext, " +
            "post_title longtext, " +
            "post_thumb longtext, " +
            "post_desc longtext, " +
            "post_video longtext, " +
            "post_audio longtext, " +
            "post_type longtext, " +
            "post_language longtext, " +
            "post_date longtext, " +
            "post_edition_number longtext, " +
            "post_status longtext, " +
            "post_created_at longtext, " +
            "post_updated_at longtext);";

    private static final String CreateFaithTable = "create table FaithTable" +
            "(column_id integer primary key autoincrement, " +
            "post_id longtext, " +
            "post_title longtext, " +
            "post_thumb longtext, " +
            "post_desc longtext, " +
            "post_video longtext, " +
            "post_audio longtext, " +
            "post_type longtext, " +
            "post_language longtext, " +
            "post_date longtext, " +
            "post_edition_number longtext, " +
            "post_status longtext, " +
            "post_created_at longtext, " +
            "post_updated_at longtext);";

    /**
     * Passing null as the cursor factory makes queries return the default cursor type.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction, so if any of the five statements fails,
     * none of the tables is left behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CreateMissalTable);
        db.execSQL(CreatePrayersTable);
        db.execSQL(CreateEventsTable);
        db.execSQL(CreateBooksTable);
        db.execSQL(CreateFaithTable);
    }

    /**
     * Called when the stored version is lower than DATABASE_VERSION; with this body, raising the
     * version updates the stored number but leaves existing tables and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns one PostModel per row of MissalTable; an empty table gives an empty list, never
     * null.
     */
    public ArrayList<PostModel> getMissalData(){
        ArrayList<PostModel> result = new ArrayList<>();
        db = this.getWritableDatabase();
        String q = "select * from MissalTable;";
        Cursor cursor = db.rawQuery(q,null);
        // On an empty cursor moveToFirst returns false and isAfterLast is true, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            PostModel postModel = new PostModel();
            // Indexes follow the create statement: column_id is 0, so post_id is 1, and
            // post_updated_at, the fourteenth column, is 13. Inserting a column anywhere but at
            // the end would shift these indexes in all five read methods.
            postModel.setPost_id(cursor.getString(1));
            postModel.setPost_title(cursor.getString(2));
            postModel.setPost_thumb(cursor.getString(3));
            postModel.setPost_desc(cursor.getString(4));
            postModel.setPost_video(cursor.getString(5));
            postModel.setPost_audio(cursor.getString(6));
            postModel.setPost_type(cursor.getString(7));
            postModel.setPost_language(cursor.getString(8));
            postModel.setPost_date(cursor.getString(9));
            postModel.setPost_edition_number(cursor.getString(10));
            postModel.setPost_status(cursor.getString(11));
            postModel.setPost_created_at(cursor.getString(12));
            postModel.setPost_updated_at(cursor.getString(13));
            result.add(postModel);
            cursor.moveToNext();
        }
        // Only the cursor is closed; the connection in db stays open and is reused by the next
        // getWritableDatabase call.
        cursor.close();
        return result;
    }

    /**
     * Adds one row, with column_id filled by AUTOINCREMENT. No existence check is made here, so
     * inserting the same post_id twice gives two rows, both of which IsExistMissalData and
     * removeMissalData match.
     */
    public void insertMissalData(PostModel postModel){
        db = this.getWritableDatabase();
        try {
            // A null value from a getter is stored as SQL NULL. A null postModel throws at the
            // first getter; the exception is printed and the method still reaches the close below.
            ContentValues cv = new ContentValues();
            cv.put(post_id,postModel.getPost_id());
            cv.put(post_title, postModel.getPost_title());
            cv.put(post_thumb, postModel.getPost_thumb());
            cv.put(post_desc, postModel.getPost_desc());
            cv.put(post_video, postModel.getPost_video());
            cv.put(post_audio, postModel.getPost_audio());
            cv.put(post_type, postModel.getPost_type());
            cv.put(post_language, postModel.getPost_language());
            cv.put(post_date, postModel.getPost_date());
            cv.put(post_edition_number, postModel.getPost_edition_number());
            cv.put(post_status, postModel.getPost_status());
            cv.put(post_created_at, postModel.getPost_created_at());
            cv.put(post_updated_at, postModel.getPost_updated_at());
            // SQLiteDatabase.insert returns the new row id, or -1 on a database error instead of
            // throwing; that value is not read here.
            db.insert(MissalTable, null, cv);
            cv.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
        // After this close, the next method gets a fresh connection from getWritableDatabase.
        db.close();
    }

    /**
     * True when one or more rows carry this post_id; two duplicate rows still give true, and no
     * rows give false.
     */
    public boolean IsExistMissalData(String u_post_id){
        boolean result;
        String q = "select * from MissalTable where post_id = ?;";
        db = this.getWritableDatabase();
        // The id is bound to the ? placeholder as a value, not spliced into the SQL.
        // String.valueOf on a null String picks the Object overload and returns the text "null",
        // so a null id matches only rows whose post_id is that exact text.
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(u_post_id)});
        // getCount runs the query over all matching rows; only zero versus nonzero decides the
        // result, and both branches close the cursor and connection before returning.
        if (cursor.getCount() > 0){
            cursor.close();
            db.close();
            result = true;
        }else {
            cursor.close();
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * Deletes every row with this post_id, whether that is zero, one or several; nothing is
     * returned, so removing an absent id changes nothing and gives no signal.
     */
    public void removeMissalData(String u_post_id){
        String q = "delete from MissalTable where post_id = ?;";
        db = this.getWritableDatabase();
        // execSQL with bind arguments applies the same placeholder binding and the same
        // null-to-"null" conversion as the existence check; this method does not close the
        // connection.
        db.execSQL(q, new Object[]{String.valueOf(u_post_id)});
    }

    /**
     * Reads PrayersTable with the same column-to-index mapping as getMissalData: index 1 is
     * post_id, through index 13 for post_updated_at.
     */
    public ArrayList<PostModel> getPrayersData(){
        ArrayList<PostModel> result = new ArrayList<>();
        db = this.getWritableDatabase();
        String q = "select * from PrayersTable;";
        Cursor cursor = db.rawQuery(q,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            PostModel postModel = new PostModel();
            postModel.setPost_id(cursor.getString(1));
            postModel.setPost_title(cursor.getString(2));
            postModel.setPost_thumb(cursor.getString(3));
            postModel.setPost_desc(cursor.getString(4));
            postModel.setPost_video(cursor.getString(5));
            postModel.setPost_audio(cursor.getString(6));
            postModel.setPost_type(cursor.getString(7));
            postModel.setPost_language(cursor.getString(8));
            postModel.setPost_date(cursor.getString(9));
            postModel.setPost_edition_number(cursor.getString(10));
            postModel.setPost_status(cursor.getString(11));
            postModel.setPost_created_at(cursor.getString(12));
            postModel.setPost_updated_at(cursor.getString(13));
            result.add(postModel);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Inserts into PrayersTable; because PrayersTable is a separate table, a post_id already
     * stored under Missal is not seen by IsExistPrayersData.
     */
    public void insertPrayersData(PostModel postModel){
        db = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(post_id,postModel.getPost_id());
            cv.put(post_title, postModel.getPost_title());
            cv.put(post_thumb, postModel.getPost_thumb());
            cv.put(post_desc, postModel.getPost_desc());
            cv.put(post_video, postModel.getPost_video());
            cv.put(post_audio, postModel.getPost_audio());
            cv.put(post_type, postModel.getPost_type());
            cv.put(post_language, postModel.getPost_language());
            cv.put(post_date, postModel.getPost_date());
            cv.put(post_edition_number, postModel.getPost_edition_number());
            cv.put(post_status, postModel.getPost_status());
            cv.put(post_created_at, postModel.getPost_created_at());
            cv.put(post_updated_at, postModel.getPost_updated_at());
            db.insert(PrayersTable, null, cv);
            cv.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Counts matching rows in PrayersTable only; the other four tables are not consulted.
     */
    public boolean IsExistPrayersData(String u_post_id){
        boolean result;
        String q = "select * from PrayersTable where post_id = ?;";
        db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(u_post_id)});
        if (cursor.getCount() > 0){
            cursor.close();
            db.close();
            result = true;
        }else {
            cursor.close();
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * Removes all PrayersTable rows with this id; rows with the same id in other tables stay.
     */
    public void removePrayersData(String u_post_id){
        String q = "delete from PrayersTable where post_id = ?;";
        db = this.getWritableDatabase();
        db.execSQL(q, new Object[]{String.valueOf(u_post_id)});
    }

    /**
     * Reads all of EventsTable; no ORDER BY is given, so the list order is whatever SQLite
     * returns.
     */
    public ArrayList<PostModel> getEventsData(){
        ArrayList<PostModel> result = new ArrayList<>();
        db = this.getWritableDatabase();
        String q = "select * from EventsTable;";
        Cursor cursor = db.rawQuery(q,null);
        cursor.moveToFirst();
        // Each pass builds a new PostModel, so the returned list holds independent objects, one
        // per row.
        while (!cursor.isAfterLast()){
            PostModel postModel = new PostModel();
            postModel.setPost_id(cursor.getString(1));
            postModel.setPost_title(cursor.getString(2));
            postModel.setPost_thumb(cursor.getString(3));
            postModel.setPost_desc(cursor.getString(4));
            postModel.setPost_video(cursor.getString(5));
            postModel.setPost_audio(cursor.getString(6));
            postModel.setPost_type(cursor.getString(7));
            postModel.setPost_language(cursor.getString(8));
            postModel.setPost_date(cursor.getString(9));
            postModel.setPost_edition_number(cursor.getString(10));
            postModel.setPost_status(cursor.getString(11));
            postModel.setPost_created_at(cursor.getString(12));
            postModel.setPost_updated_at(cursor.getString(13));
            result.add(postModel);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Inserts into EventsTable; errors thrown while building the values are caught and printed,
     * and the connection is closed either way.
     */
    public void insertEventsData(PostModel postModel){
        db = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(post_id,postModel.getPost_id());
            cv.put(post_title, postModel.getPost_title());
            cv.put(post_thumb, postModel.getPost_thumb());
            cv.put(post_desc, postModel.getPost_desc());
            cv.put(post_video, postModel.getPost_video());
            cv.put(post_audio, postModel.getPost_audio());
            cv.put(post_type, postModel.getPost_type());
            cv.put(post_language, postModel.getPost_language());
            cv.put(post_date, postModel.getPost_date());
            cv.put(post_edition_number, postModel.getPost_edition_number());
            cv.put(post_status, postModel.getPost_status());
            cv.put(post_created_at, postModel.getPost_created_at());
            cv.put(post_updated_at, postModel.getPost_updated_at());
            db.insert(EventsTable, null, cv);
            cv.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Returns whether EventsTable holds this post_id and closes the connection before returning.
     */
    public boolean IsExistEventsData(String u_post_id){
        boolean result;
        String q = "select * from EventsTable where post_id = ?;";
        db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(u_post_id)});
        if (cursor.getCount() > 0){
            cursor.close();
            db.close();
            result = true;
        }else {
            cursor.close();
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * Deletes from EventsTable by post_id; the connection remains open after the call.
     */
    public void removeEventsData(String u_post_id){
        String q = "delete from EventsTable where post_id = ?;";
        db = this.getWritableDatabase();
        db.execSQL(q, new Object[]{String.valueOf(u_post_id)});
    }

    /**
     * Reads all of BooksTable into PostModel objects; an empty table returns an empty list.
     */
    public ArrayList<PostModel> getBooksData(){
        ArrayList<PostModel> result = new ArrayList<>();
        db = this.getWritableDatabase();
        String q = "select * from BooksTable;";
        Cursor cursor = db.rawQuery(q,null);
        cursor.moveToFirst();
        // The loop stops when moveToNext steps past the last row, which makes isAfterLast true.
        while (!cursor.isAfterLast()){
            PostModel postModel = new PostModel();
            postModel.setPost_id(cursor.getString(1));
            postModel.setPost_title(cursor.getString(2));
            postModel.setPost_thumb(cursor.getString(3));
            postModel.setPost_desc(cursor.getString(4));
            postModel.setPost_video(cursor.getString(5));
            postModel.setPost_audio(cursor.getString(6));
            postModel.setPost_type(cursor.getString(7));
            postModel.setPost_language(cursor.getString(8));
            postModel.setPost_date(cursor.getString(9));
            postModel.setPost_edition_number(cursor.getString(10));
            postModel.setPost_status(cursor.getString(11));
            postModel.setPost_created_at(cursor.getString(12));
            postModel.setPost_updated_at(cursor.getString(13));
            result.add(postModel);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Inserts into BooksTable; the fields are written under the same column keys as in every other
     * insert method.
     */
    public void insertBooksData(PostModel postModel){
        db = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(post_id,postModel.getPost_id());
            cv.put(post_title, postModel.getPost_title());
            cv.put(post_thumb, postModel.getPost_thumb());
            cv.put(post_desc, postModel.getPost_desc());
            cv.put(post_video, postModel.getPost_video());
            cv.put(post_audio, postModel.getPost_audio());
            cv.put(post_type, postModel.getPost_type());
            cv.put(post_language, postModel.getPost_language());
            cv.put(post_date, postModel.getPost_date());
            cv.put(post_edition_number, postModel.getPost_edition_number());
            cv.put(post_status, postModel.getPost_status());
            cv.put(post_created_at, postModel.getPost_created_at());
            cv.put(post_updated_at, postModel.getPost_updated_at());
            db.insert(BooksTable, null, cv);
            cv.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Checks BooksTable for this post_id; the placeholder makes ids containing quotes or SQL
     * keywords match as literal text.
     */
    public boolean IsExistBooksData(String u_post_id){
        boolean result;
        String q = "select * from BooksTable where post_id = ?;";
        db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(u_post_id)});
        if (cursor.getCount() > 0){
            cursor.close();
            db.close();
            result = true;
        }else {
            cursor.close();
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * Deletes matching BooksTable rows; without a unique constraint this can remove several rows
     * at once.
     */
    public void removeBooksData(String u_post_id){
        String q = "delete from BooksTable where post_id = ?;";
        db = this.getWritableDatabase();
        db.execSQL(q, new Object[]{String.valueOf(u_post_id)});
    }

    /**
     * Reads FaithTable, the fifth table created in onCreate, with the same index mapping as the
     * other read methods.
     */
    public ArrayList<PostModel> getFaithData(){
        ArrayList<PostModel> result = new ArrayList<>();
        db = this.getWritableDatabase();
        String q = "select * from FaithTable;";
        Cursor cursor = db.rawQuery(q,null);
        cursor.moveToFirst();
        // Column 0, column_id, is never read, so the returned models carry no row id; rows can be
        // told apart only by post_id.
        while (!cursor.isAfterLast()){
            PostModel postModel = new PostModel();
            postModel.setPost_id(cursor.getString(1));
            postModel.setPost_title(cursor.getString(2));
            postModel.setPost_thumb(cursor.getString(3));
            postModel.setPost_desc(cursor.getString(4));
            postModel.setPost_video(cursor.getString(5));
            postModel.setPost_audio(cursor.getString(6));
            postModel.setPost_type(cursor.getString(7));
            postModel.setPost_language(cursor.getString(8));
            postModel.setPost_date(cursor.getString(9));
            postModel.setPost_edition_number(cursor.getString(10));
            postModel.setPost_status(cursor.getString(11));
            postModel.setPost_created_at(cursor.getString(12));
            postModel.setPost_updated_at(cursor.getString(13));
            result.add(postModel);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Inserts into FaithTable; a later IsExistFaithData call with the same post_id returns true
     * once this insert succeeds.
     */
    public void insertFaithData(PostModel postModel){
        db = this.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put(post_id,postModel.getPost_id());
            cv.put(post_title, postModel.getPost_title());
            cv.put(post_thumb, postModel.getPost_thumb());
            cv.put(post_desc, postModel.getPost_desc());
            cv.put(post_video, postModel.getPost_video());
            cv.put(post_audio, postModel.getPost_audio());
            cv.put(post_type, postModel.getPost_type());
            cv.put(post_language, postModel.getPost_language());
            cv.put(post_date, postModel.getPost_date());
            cv.put(post_edition_number, postModel.getPost_edition_number());
            cv.put(post_status, postModel.getPost_status());
            cv.put(post_created_at, postModel.getPost_created_at());
            cv.put(post_updated_at, postModel.getPost_updated_at());
            db.insert(FaithTable, null, cv);
            cv.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
        db.close();
    }

    /**
     * Existence check for FaithTable; like the others, it treats any count above zero as present.
     */
    public boolean IsExistFaithData(String u_post_id){
        boolean result;
        String q = "select * from FaithTable where post_id = ?;";
        db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(q, new String[]{String.valueOf(u_post_id)});
        if (cursor.getCount() > 0){
            cursor.close();
            db.close();
            result = true;
        }else {
            cursor.close();
            db.close();
            result = false;
        }
        return result;
    }

    /**
     * Deletes FaithTable rows by post_id and leaves the connection in db open for the next call.
     */
    public void removeFaithData(String u_post_id){
        String q = "delete from FaithTable where post_id = ?;";
        db = this.getWritableDatabase();
        db.execSQL(q, new Object[]{String.valueOf(u_post_id)});
    }

}
