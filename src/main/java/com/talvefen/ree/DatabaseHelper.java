/*
 * Keeps one SQLite helper for a single downloads table whose rows record a video id, file path,
 * title, insertion time and an integer type. Table and column names are resolved at construction,
 * so getInstance must create the object before any SQL is built from them. Writes go through
 * addDownload and delete. isDownloaded and getPath read rows matched by video id and type, and
 * getDownloadedTracks reads rows matched by type alone. All of them work on mInstance's database.
 */
package com.talvefen.ree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper  extends SQLiteOpenHelper
{
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared instance, created lazily by getInstance and reused for the life of the process.
     */
    private static DatabaseHelper mInstance = null;
    private Context context;

    /**
     * Column names are read from resources at construction rather than being constants, so every
     * SQL string below is assembled at runtime from these fields.
     */
    public String KEY_ID;
    public String KEY_VIDEO_ID;
    public String KEY_PATH;
    public String KEY_TITLE;
    public String KEY_DATE;
    public String KEY_TYPE;
    public String DATABASE_NAME;
    private String DATABASE_TABLE_DOWNLOADS;

    // Constructor
    private DatabaseHelper(Context context)
    {
        // The same resource supplies the file name given to SQLiteOpenHelper and the DATABASE_NAME
        // field.
        super(context, EncryptedStrings.get(context, R.string.ConservationTamilsLowTour), null, DATABASE_VERSION);
        this.context = context;
        KEY_ID = EncryptedStrings.get(context, R.string.JawaindonesianSettlersAuthorsElaborate);
        KEY_VIDEO_ID = EncryptedStrings.get(context, R.string.LimitedMixedNotableVariations);
        KEY_PATH = EncryptedStrings.get(context, R.string.CoordinatesNorthYieldsGlobe);
        KEY_TITLE = EncryptedStrings.get(context, R.string.EndemicPlaguesEnvironmentedit);
        KEY_DATE = EncryptedStrings.get(context, R.string.FellSoutheastVariationsSultanates);
        KEY_TYPE = EncryptedStrings.get(context, R.string.WestTownsOthers);
        DATABASE_NAME = EncryptedStrings.get(context, R.string.ConservationTamilsLowTour);
        DATABASE_TABLE_DOWNLOADS = EncryptedStrings.get(context,R.string.BeyondGreatHomoStrivesMouth);
    }

    public static DatabaseHelper getInstance(Context ctx)
    {
        // Use the application context, which will ensure that you  don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Concatenates fixed fragments with the column names into the CREATE statement; the title
        // column is followed by two fragments in a row before the path column is added.
        String CREATE_DOWNLOADS_TABLE = EncryptedStrings.get(context, R.string.TanjungCropsLength) + DATABASE_TABLE_DOWNLOADS + EncryptedStrings.get(context, R.string.ResettlingBaliStandardsoriginal) +
            KEY_ID + EncryptedStrings.get(context, R.string.DemographicsPermanentBack) +
            KEY_VIDEO_ID + EncryptedStrings.get(context, R.string.EthnicitiesBadanLanguageseditPerspectiveKing) + KEY_TITLE +
            EncryptedStrings.get(context, R.string.DominatesPerPortugueseJasa) + EncryptedStrings.get(context, R.string.FormedJauBugisFormsSlow) + KEY_PATH +
            EncryptedStrings.get(context, R.string.FieldsJavaStatisticalAssociatedRemain) + KEY_DATE +
            EncryptedStrings.get(context, R.string.AncientCapturedProfile) + KEY_TYPE +
            EncryptedStrings.get(context, R.string.ShippingHotterGnd);
        db.execSQL(CREATE_DOWNLOADS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drop older table if existed
        db.execSQL(EncryptedStrings.get(context, R.string.EarlierCommonsPracticeFoundCame) + DATABASE_TABLE_DOWNLOADS);
        // Create tables again
        onCreate(db);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long addDownload(String vid, String path, String title, int type)
    {
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, vid);
        values.put(KEY_PATH, path);
        values.put(KEY_TITLE, title);
        values.put(KEY_TYPE, type);
        // The timestamp is taken here as milliseconds since the epoch, not passed in by the
        // caller.
        values.put(KEY_DATE, System.currentTimeMillis());

        // Inserting Row
        return mInstance.getWritableDatabase().insert(DATABASE_TABLE_DOWNLOADS, null, values);
    }

    public boolean isDownloaded(String vid, int type)
    {
        String DOWNLOAD_SELECT_QUERY = EncryptedStrings.get(context, R.string.SemeruHierarchyWanita) + KEY_ID + EncryptedStrings.get(context, R.string.PortugueseAncientHdiWideThrough) + DATABASE_TABLE_DOWNLOADS +
            EncryptedStrings.get(context, R.string.CenteredIdentifyDespite) + KEY_VIDEO_ID + EncryptedStrings.get(context, R.string.RockyBanksNotColoniesStruggle) + KEY_TYPE +
            EncryptedStrings.get(context, R.string.UnlikeBanyumasWithinStructuredWorld);
        SQLiteDatabase db = mInstance.getReadableDatabase();
        // Video id and type are bound as arguments; the type travels as its decimal string, so 2
        // becomes "2".
        Cursor cursor = db.rawQuery(DOWNLOAD_SELECT_QUERY, new String[] { vid, String.valueOf(type) });

        // Any matching row counts, so duplicate inserts for the same id and type still give true.
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public String getPath(String vid, int type)
    {
        SQLiteDatabase db = mInstance.getReadableDatabase();
        // Selects only the path column for rows matching both the video id and the type.
        Cursor cursor = db.query(DATABASE_TABLE_DOWNLOADS, new String[] { KEY_PATH },
                KEY_VIDEO_ID + EncryptedStrings.get(context, R.string.NewAttractedApproximately) + KEY_TYPE + EncryptedStrings.get(context, R.string.SumatraVarietiesGlobalTigersTrucks),
                new String[]{ vid, String.valueOf(type) }, null, null, null);

        String path = null;
        try{
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Walks every match and keeps the last one read, so with duplicates the final
                    // row in cursor order wins; with no match, path stays null.
                    do {
                        path = cursor.getString(0);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // A read error is only logged, and whatever path was read before it is returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    public ArrayList<DownloadedTrack> getDownloadedTracks(int type)
    {
        ArrayList<DownloadedTrack> downList = new ArrayList<DownloadedTrack>();
        SQLiteDatabase db = mInstance.getReadableDatabase();
        // Columns are requested as title, path, video id, the argument order passed to
        // DownloadedTrack below; rows are sorted on the id column.
        Cursor cursor = db.query(DATABASE_TABLE_DOWNLOADS, new String[] { KEY_TITLE, KEY_PATH, KEY_VIDEO_ID },
                KEY_TYPE + EncryptedStrings.get(context, R.string.SumatraVarietiesGlobalTigersTrucks),
                new String[]{ String.valueOf(type) }, null, null, KEY_ID + EncryptedStrings.get(context, R.string.SpiceEventuallyMagazineKong));

        try{
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            // The inner catch skips only the row whose construction fails and
                            // carries on with the next.
                            downList.add(new DownloadedTrack(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Empty when no row has this type.
        return downList;
    }

    public boolean delete(String vid, int type)
    {
        boolean result = false;
        try {
            SQLiteDatabase db = mInstance.getWritableDatabase();
            // Same parameterised selection as getPath, so the video id is bound rather than concatenated
            db.delete(DATABASE_TABLE_DOWNLOADS, KEY_VIDEO_ID + EncryptedStrings.get(context, R.string.NewAttractedApproximately) +
                    KEY_TYPE + EncryptedStrings.get(context, R.string.SumatraVarietiesGlobalTigersTrucks), new String[]{ vid, String.valueOf(type) });
            // True means the delete call did not throw, even when no row matched the id and type.
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
