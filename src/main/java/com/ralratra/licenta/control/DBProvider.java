package com.ralratra.licenta.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.ralratra.licenta.eventBus.DBChanged;
import com.ralratra.licenta.model.Pattern;
import com.ralratra.licenta.model.PatternGesture;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Stores patterns and gesture bitmaps keyed by package name. Every change is announced to the
 * registered IDbProvider listeners.
 */
public class DBProvider extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "DATA";
    private static final String TABLE_GESTURE = "Gesture";
    private static final String TABLE_GESTURE_MICRO = "GestureMicro";
    private static final String TABLE_PATTERN = "Pattern";

    private static final String PATTERN_INT = "PATTERNINT";
    private static final String PATTERN_GESTURE = "PATTERNGESTURE";
    private static final String PATTERN_TIME = "PATTERNTIME";
    private static final String PACKAGE_NAME = "PACKAGENAME";

    private static String TAG = DBProvider.class.getSimpleName();

    private static DBProvider instance;
    /**
     * A HashSet, so adding the same listener twice notifies it only once.
     */
    private Set<IDbProvider> dbProviderSet = new HashSet<>();


    /**
     * The context of the first call is kept for the life of the process, and later contexts are
     * ignored.
     */
    public static DBProvider getInstance(Context context){
        if(instance == null){
            instance = new DBProvider(context);
        }
        return instance;
    }

    private static final String CREATE_TABLE_PATTERN = "CREATE TABLE " + TABLE_PATTERN + "( ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            PATTERN_INT + " TEXT, " +
            PATTERN_TIME + " INTEGER, " +
            PACKAGE_NAME + " TEXT " + ")";

    private static final String CREATE_TABLE_GESTURE = "CREATE TABLE " + TABLE_GESTURE + "( ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            PATTERN_GESTURE + "  BLOB, " +
            PACKAGE_NAME +" TEXT " + ")";

    private static final String CREATE_TABLE_GESTURE_MICRO = "CREATE TABLE " + TABLE_GESTURE_MICRO + "( ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            PATTERN_GESTURE + "  BLOB, " +
            PACKAGE_NAME +" TEXT " + ")";

    /**
     * Version 1 with an empty onUpgrade, so raising the version alone leaves existing tables
     * unchanged.
     */
    public DBProvider(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_PATTERN);
        db.execSQL(CREATE_TABLE_GESTURE);
        db.execSQL(CREATE_TABLE_GESTURE_MICRO);
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The time is passed as text but the column is INTEGER, so SQLite stores numeric strings as
     * integers. EventBus subscribers are notified before IDbProvider listeners.
     */
    public void insertPattern(String currentTime, String firstPattern, String packageName) {

        Log.d(TAG, "insertPattern " + firstPattern + " "+ packageName );
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PATTERN_INT, firstPattern);
        values.put(PATTERN_TIME, currentTime);
        values.put(PACKAGE_NAME, packageName);
        db.insert(TABLE_PATTERN, null, values);
        EventBus.getDefault().post(new DBChanged(new Pattern(currentTime,firstPattern, packageName)));
        onPatternInserted(new Pattern(currentTime,firstPattern, packageName));
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect and stored gestures decode to the
     * same pixels.
     */
    public void insertGesture(Bitmap bitmap, String packageName, boolean isMicro) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bitmapdata = stream.toByteArray();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PATTERN_GESTURE, bitmapdata);
        values.put(PACKAGE_NAME, packageName);
        db.insert(isMicro ? TABLE_GESTURE_MICRO : TABLE_GESTURE, null, values);
        onGestureInserted(bitmap,packageName);
    }

    // Crops the bitmap to the bounding box of its black pixels, with a small margin
    public static Bitmap cropBitmap(Bitmap bitmap) {
        // 6000 is a sentinel for "no black pixel seen". It stays above the 5000 check below, so a
        // bitmap with no black returns unchanged.
        int rowMin = 6000;
        int rowMax = 0;
        int columnMax = 0;
        int columnMin = 6000;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Samples every second pixel in both directions, so bounds can miss black by one pixel.
        // Only exact opaque Color.BLACK counts.
        for (int i = 0; i < height; i+=2) {
            for (int j = 0; j < width; j+=2) {
                int pixel = bitmap.getPixel(j, i);
                if (pixel == Color.BLACK) {
                    if (j < rowMin) {
                        rowMin = j;
                    }
                    if (j > rowMax) {
                        rowMax = j;
                    }
                    if (i > columnMax) {
                        columnMax = i;
                    }
                    if (i < columnMin) {
                        columnMin = i;
                    }
                }
            }
        }
        int offsetRow = 0, offsetColumn=0, diff = 20;

        // Adds a 10 px margin on the leading side unless that would start before 0. Example: x
        // from 100 to 300 gives start 90 and width 220.
        offsetRow = (rowMin - (diff/2) < 0) ?0 :diff/2;
        offsetColumn = (columnMin - (diff/2) < 0) ?0 :diff/2;
        int width1 = rowMax - rowMin + diff ;
        int height1 = columnMax - columnMin + diff ;
        // If the padded box would run past the right or bottom edge, it ends at that edge.
        if(rowMin - offsetRow + width1 > width){
            width1 = width - (rowMin - offsetRow);
        }
        if(columnMin - offsetColumn + height1 > height){
            height1 = height - (columnMin - offsetColumn);
        }


        if (rowMin - offsetRow < 5000 && columnMin - offsetColumn < 5000 && height1 > -100 && width1 > -100)
            return Bitmap.createBitmap(bitmap, rowMin - offsetRow, columnMin - offsetColumn, width1, height1);
        else
            return bitmap;
    }

    public ArrayList<Pattern> getAllPattern(){
        ArrayList<Pattern> patterns = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_PATTERN;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Pattern pattern  = new Pattern();
                pattern.setTime(cursor.getString(cursor.getColumnIndex(PATTERN_TIME)));
                pattern.setPatternInt(cursor.getString(cursor.getColumnIndex(PATTERN_INT)));
                pattern.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
                patterns.add(pattern);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return patterns;
    }

    /**
     * Each blob is fetched twice, once for its bytes and once for its length.
     */
    public ArrayList<PatternGesture> getAllPatternGesture(){
        ArrayList<PatternGesture> gestures = new ArrayList<>();
        String query = "SELECT * FROM " + TABLE_GESTURE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                PatternGesture patternGesture = new PatternGesture();
                patternGesture.setPatternGesture(BitmapFactory.decodeByteArray(cursor.getBlob(cursor.getColumnIndex(PATTERN_GESTURE)),0,cursor.getBlob(cursor.getColumnIndex(PATTERN_GESTURE)).length));
                patternGesture.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
                gestures.add(patternGesture);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return gestures;
    }

    private void onPatternInserted(Pattern pattern){
        for(IDbProvider b : dbProviderSet){
            b.onPatternInserted(pattern);
        }
    }

    private void onGestureInserted(Bitmap bitmap, String packageName){
        for(IDbProvider b : dbProviderSet){
            b.onGestureInserted(bitmap, packageName);
        }
    }

    private void onPatternUpdated(long time, String packageName){
        for(IDbProvider b : dbProviderSet){
            b.onPatternUpdated(time,packageName);
        }
    }

    private void onDelete(String packageName){
        for(IDbProvider b : dbProviderSet){
            b.onDeletePressed(packageName);
        }
    }

    public void deleteTitle(String title){
        SQLiteDatabase db = this.getReadableDatabase();
        // Removes the package's rows from the Pattern, Gesture and GestureMicro tables in that
        // order, then notifies.
        db.execSQL("DELETE FROM " + TABLE_PATTERN + " WHERE " + PACKAGE_NAME + "  = ?", new Object[]{String.valueOf(title)});
        db.execSQL("DELETE FROM " + TABLE_GESTURE + " WHERE " + PACKAGE_NAME + "  = ?", new Object[]{String.valueOf(title)});
        db.execSQL("DELETE FROM " + TABLE_GESTURE_MICRO + " WHERE " + PACKAGE_NAME + "  = ?", new Object[]{String.valueOf(title)});
        // Subscribers receive this fixed Pattern rather than the deleted rows.
        EventBus.getDefault().post(new DBChanged(new Pattern("0","13","delete")));
        onDelete(title);

    }


    /**
     * The update runs first. A non-numeric time then makes Long.parseLong throw, and listeners are
     * not told.
     */
    public void updateTime(String packageName, String time){
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("UPDATE " + TABLE_PATTERN + " SET " + PATTERN_TIME + "  = ? WHERE " + PACKAGE_NAME + " = ?", new Object[]{String.valueOf(time), String.valueOf(packageName)});
        onPatternUpdated(Long.parseLong(time),packageName);
    }

    /**
     * When several rows match, the last one read wins. With none, the time of a freshly built
     * Pattern is returned.
     */
    public String checkIfExist(String packageName){
        String query = "SELECT * FROM " + TABLE_PATTERN + " WHERE " + PACKAGE_NAME + "   = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(packageName)});
        Pattern pattern  = new Pattern();
        if (cursor.moveToFirst()) {
            do {

                pattern.setTime(cursor.getString(cursor.getColumnIndex(PATTERN_TIME)));
                pattern.setPatternInt(cursor.getString(cursor.getColumnIndex(PATTERN_INT)));
                pattern.setPackageName(cursor.getString(cursor.getColumnIndex(PACKAGE_NAME)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pattern.getTime();
    }

    /**
     * Counts matching gesture rows and returns true only when there are five or more.
     */
    public boolean checkIfExistMoreThatTen(String packageName){
        String query = "SELECT * FROM " + TABLE_GESTURE + " WHERE " + PACKAGE_NAME + "   = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(packageName)});
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return !(i <= 4);
    }

    public void addDatabaseModifiedListener(IDbProvider iDbProvider){
        if(iDbProvider!=null){
            dbProviderSet.add(iDbProvider);
        }
    }

    public void removeDatabaseModifiedListener(IDbProvider iDbProvider){
        if(iDbProvider!=null){
            dbProviderSet.remove(iDbProvider);
        }
    }
    public interface IDbProvider{
        void onPatternInserted(Pattern pattern);
        void onGestureInserted(Bitmap bitmap, String packageName);
        void onPatternUpdated(long time, String packageName);
        void onDeletePressed(String packageName);
    }
}
