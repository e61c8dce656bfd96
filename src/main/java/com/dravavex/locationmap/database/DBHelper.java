/*
 * Stores contacts, call history, groups and group membership in a local SQLite database through
 * Android's SQLiteOpenHelper. onCreate builds four tables, each keyed by an autoincrement
 * internal_id with every other column as TEXT, and onUpgrade drops them all and rebuilds them.
 * Most public methods open the database, run one insert, update, delete or query, and close it in
 * a finally block, turning rows into ContactModel, CallHistory or GroupModel objects. Groups are
 * linked to their members through the group's internal_id, not its public group id, so addGroup,
 * insertMembers, getGroups, getGroupContactsInfo and deleteGroup all rely on that mapping.
 */
package com.dravavex.locationmap.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravavex.locationmap.MyApplication;
import com.dravavex.locationmap.model.CallHistory;
import com.dravavex.locationmap.model.ContactModel;
import com.dravavex.locationmap.model.GroupMembers;
import com.dravavex.locationmap.model.GroupModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Helper for the database file named by DATABASE_NAME; DBHelper() opens it at DATABASE_VERSION 2,
 * so a file created at a lower version goes through onUpgrade on first open.
 */
public class DBHelper extends SQLiteOpenHelper {


    // Database Version
    private static final int DATABASE_VERSION = 2;
    // Database Name
    public static String DATABASE_NAME = "TrueLocationDB";
    // Contacts table name

    public static String TABLE_CONTACTS = "contacts_mine";

    /**
     * One row per group: its public group_id, its name and the local creation time from
     * getDateTime.
     */
    public static String TABLE_GROUPS = "groups";
    /**
     * Link rows between a group and its members; the group_id column here holds
     * groups.internal_id, and group_member_id is matched against contact_id in
     * getGroupContactsInfo.
     */
    public static String TABLE_GROUP_MEMBERS = "group_members";

    /**
     * One row per call, each with its own copy of the location fields; it reuses the contacts
     * table's latitude, longitude, address and last-updated column names.
     */
    public static String TABLE_HISTORY = "history";
    // Contacts Table Columns names
    public static String KEY_CONTACT_ID = "contact_id";
    public static String KEY_CONTACT_NAME = "contact_name";
    public static String KEY_CONTACT_MOBILE = "contact_mobile";
    public static String KEY_CONTACT_LATITUDE = "contact_latitude";
    public static String KEY_CONTACT_LONGITUDE = "contact_longitude";
    public static String KEY_CONTACT_ADDRESS = "contact_address";
    /**
     * Stored as the text "true" or "false" (boolean + ""), and read back with
     * Boolean.parseBoolean.
     */
    public static String KEY_CONTACT_IS_BLOCKED = "contact_is_blocked";
    public static String KEY_CONTACT_LAST_UPDATED = "contact_last_updated";

    public static String KEY_CALL_TYPE = "call_type";
    public static String KEY_LAST_CALL_AT = "last_call_at";
    /**
     * getCallHistory filters on this column.
     */
    public static String KEY_CALLER_ID = "caller_id";
    public static String KEY_CALLER_NO = "caller_no";

    public static String KEY_MEMBER_ID = "group_member_id";
    /**
     * Same column name in two tables with different contents: the public group id in groups, and
     * the group's internal_id in group_members.
     */
    public static String KEY_GROUP_ID = "group_id";
    public static String KEY_GROUP_NAME = "group_name";
    /**
     * Filled by addGroup from getDateTime, in yyyy-MM-dd HH:mm:ss local time.
     */
    public static String KEY_CREATED_AT = "created_at";

    public static DBHelper instance;

    /**
     * The name argument is ignored and the file is always DATABASE_NAME; factory and version are
     * passed through to SQLiteOpenHelper.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, DATABASE_NAME, factory, version);
    }

    /**
     * Takes its context from MyApplication.getInstance() and fixes the schema at DATABASE_VERSION.
     */
    public DBHelper() {
        super(MyApplication.getInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the instance field when it is non-null, otherwise a new helper on each call; either
     * works because each method opens its own database handle.
     */
    public static DBHelper getInstance() {
        if (instance != null)
            return instance;
        else
            return new DBHelper();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + "internal_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_CONTACT_ID + " TEXT," + KEY_CONTACT_MOBILE + " TEXT," + KEY_CONTACT_NAME + " TEXT,"
                + KEY_CONTACT_LATITUDE + " TEXT,"
                + KEY_CONTACT_LONGITUDE + " TEXT,"
                + KEY_CONTACT_ADDRESS + " TEXT,"
                + KEY_CONTACT_IS_BLOCKED + " TEXT,"
                + KEY_CONTACT_LAST_UPDATED + " TEXT "
                + ")";

        sqLiteDatabase.execSQL(CREATE_CONTACTS_TABLE);

        // History rows hold their own location snapshot rather than referring to the contacts
        // table, so later contact updates leave past call records unchanged.
        String CREATE_CALL_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + "("
                + "internal_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_CONTACT_ID + " TEXT," + KEY_CALLER_ID + " TEXT," + KEY_CALLER_NO + " TEXT,"
                + KEY_CALL_TYPE + " TEXT,"
                + KEY_LAST_CALL_AT + " TEXT,"
                + KEY_CONTACT_LATITUDE + " TEXT,"
                + KEY_CONTACT_LONGITUDE + " TEXT,"
                + KEY_CONTACT_ADDRESS + " TEXT,"
                + KEY_CONTACT_LAST_UPDATED + " TEXT "
                + ")";

        sqLiteDatabase.execSQL(CREATE_CALL_HISTORY_TABLE);

        String CREATE_GROUPS_TABLE = "CREATE TABLE " + TABLE_GROUPS + "("
                + "internal_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_GROUP_ID + " TEXT," + KEY_GROUP_NAME + " TEXT,"
                + KEY_CREATED_AT + " TEXT "
                + ")";

        sqLiteDatabase.execSQL(CREATE_GROUPS_TABLE);


        // Membership rows have no foreign key, so deleting a group row does not remove them;
        // deleteGroup deletes them explicitly.
        String CREATE_GROUP_MEMBERS_TABLE = "CREATE TABLE " + TABLE_GROUP_MEMBERS + "("
                + "internal_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + KEY_GROUP_ID + " TEXT," + KEY_MEMBER_ID + " TEXT"
                + ")";

        sqLiteDatabase.execSQL(CREATE_GROUP_MEMBERS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUPS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_MEMBERS);

        // Rebuilds the schema the same way a fresh install does.
        onCreate(sqLiteDatabase);
    }


    /**
     * Adds a new contacts row even when the contact id is already stored; returns the row id from
     * SQLiteDatabase.insert, or -1 on a failed insert or an exception.
     */
    public long insertContact(ContactModel details) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues newUser = new ContentValues();
        long id = -1;

        try {
            newUser.put(KEY_CONTACT_ID, details.getContactId());
            newUser.put(KEY_CONTACT_NAME, details.getName());
            newUser.put(KEY_CONTACT_MOBILE, details.getMobileNumber());
            newUser.put(KEY_CONTACT_LATITUDE, details.getLatitude());
            newUser.put(KEY_CONTACT_LONGITUDE, details.getLongitude());
            newUser.put(KEY_CONTACT_ADDRESS, details.getAddress());
            newUser.put(KEY_CONTACT_LAST_UPDATED, details.getLastUpdated());
            // The blocked flag is stored as text, so true becomes "true", which the parseBoolean
            // reads below expect.
            newUser.put(KEY_CONTACT_IS_BLOCKED, details.isUserBlocked()+"");


            id = db.insert(TABLE_CONTACTS, null, newUser);
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        } finally {
            // Closing in finally releases the handle on the exception path as well as on success.
            db.close();
        }

        return id;
    }

    /**
     * Returns true at once if the group id already exists, leaving that group's name and members
     * unchanged. Otherwise it inserts the group row, then the members under the new internal_id;
     * if a member insert fails, the group row is deleted again and false is returned.
     */
    public boolean addGroup(GroupModel details) {
        boolean isAdded = false;
        SQLiteDatabase db = getWritableDatabase();

        if (checkTableForContact(details.getGroupId(), TABLE_GROUPS, KEY_GROUP_ID))
            return true;

        ContentValues newGroup = new ContentValues();
        long groupId = -1;
        try {
            newGroup.put(KEY_GROUP_ID, details.getGroupId());
            newGroup.put(KEY_GROUP_NAME, details.getGroupName());
            // The creation time is the device's current local time, not a value taken from the
            // model.
            newGroup.put(KEY_CREATED_AT, this.getDateTime());

            groupId = db.insert(TABLE_GROUPS, null, newGroup);

            // insert returns -1 on failure, so only a real row id goes on to the member inserts.
            if (groupId > 0) {
                // Members are keyed by the internal row id just created, which getGroups,
                // getGroupContactsInfo and deleteGroup join on.
                if (insertMembers(groupId, details.getGroupMembers())) {
                    isAdded = true;
                } else {
                    //delete stored data; insertMembers closed the database, so it is opened again
                    db = getWritableDatabase();
                    // groupId comes from insert and is always a number, for example 7 gives
                    // internal_id='7'; the INTEGER key's affinity turns the quoted text into 7, so
                    // the row matches.
                    db.execSQL("delete from " + TABLE_GROUPS + " where internal_id='" + groupId + "'");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return isAdded;
    }

    /**
     * Inserts one membership row per member and stops at the first failed insert, returning false;
     * rows inserted before that point stay. An empty list inserts nothing and returns true.
     */
    public boolean insertMembers(long groupInternalId, ArrayList<GroupMembers> memberList) {
        SQLiteDatabase db = getWritableDatabase();
        // One ContentValues object is reused, and both keys are overwritten on each pass, so each
        // insert carries only the current member.
        ContentValues newUser = new ContentValues();

        boolean isAdded = true;

        try {
            for (GroupMembers mem : memberList) {
                // The long is stored in a TEXT column, so internal id 7 is kept as "7".
                newUser.put(KEY_GROUP_ID, groupInternalId);
                newUser.put(KEY_MEMBER_ID, mem.getMemberId());


                if (db.insert(TABLE_GROUP_MEMBERS, null, newUser) <= 0) {
                    isAdded = false;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isAdded = false;
        } finally {
            db.close();
        }

        return isAdded;
    }

    /**
     * Changes only the location, address, last-updated and blocked fields; name and mobile stay as
     * stored. Returns the number of rows whose contact_id matched: 0 if none, more than 1 if
     * duplicates exist, and -1 on an exception.
     */
    public long updateContact(ContactModel details) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues newUser = new ContentValues();
        long id = -1;

        try {

            newUser.put(KEY_CONTACT_LATITUDE, details.getLatitude());
            newUser.put(KEY_CONTACT_LONGITUDE, details.getLongitude());
            newUser.put(KEY_CONTACT_ADDRESS, details.getAddress());
            newUser.put(KEY_CONTACT_LAST_UPDATED, details.getLastUpdated());
            newUser.put(KEY_CONTACT_IS_BLOCKED, details.isUserBlocked()+"");


            // Matches on contact_id, which no constraint keeps unique, so every row with that id
            // is updated.
            id = db.update(TABLE_CONTACTS, newUser, KEY_CONTACT_ID + " = ?", new String[]{details.getContactId()});
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        } finally {
            db.close();
        }

        return id;
    }

    /**
     * Sets only the blocked flag on each row with this contact id; returns the number of rows
     * changed, 0 when the id is unknown, and -1 on an exception.
     */
    public long updateContactStatus(String contactId, boolean isBlocked) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues newUser = new ContentValues();
        long id = -1;

        try {
            newUser.put(KEY_CONTACT_IS_BLOCKED, isBlocked+"");


            id = db.update(TABLE_CONTACTS, newUser, KEY_CONTACT_ID + " = ?", new String[]{contactId});
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        } finally {
            db.close();
        }

        return id;
    }

    /**
     * Formats the current time in the default time zone as yyyy-MM-dd HH:mm:ss, a layout SQLite's
     * datetime() can parse, so created_at values compare as times.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Removes every row of the named table but keeps the table itself; any error is ignored, so
     * callers cannot tell whether the delete happened.
     */
    public void deleteTable(String table) {
        SQLiteDatabase md = getWritableDatabase();
        try {
            md.delete(table, null, null);
        } catch (Exception e) {

        } finally {
            md.close();
        }

    }

    /**
     * The database is not closed here; true means at least one row matched.
     */
    public boolean checkTableForContact(String value, String table, String column) {
        SQLiteDatabase db = getReadableDatabase();

        // Only the value is bound as a parameter; table and column are pasted into the SQL text,
        // so they must be real names such as the constants above.
        Cursor cursor = db.rawQuery("SELECT internal_id FROM " + table + " WHERE " + column + "=?", new String[]{value});

        int count = cursor.getCount();
        cursor.close();

        return count > 0;
    }

    /**
     * Returns resultColumn from the first row whose refColumn contains value anywhere, using LIKE
     * with % on both sides; for example, value "123" matches "91234". Returns null when nothing
     * matches. SQLite's LIKE ignores case for ASCII letters, and a % or _ inside value acts as a
     * wildcard.
     */
    public String getValue(String tableName, String resultColumn, String value, String refColumn) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + resultColumn + " FROM " + tableName + " WHERE " + refColumn + " like ?", new String[]{"%" + value + "%"});

        String returnVal = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The query has no ORDER BY, so when several rows match, SQLite decides which one
            // comes first.
            returnVal = cursor.getString(cursor.getColumnIndex(resultColumn));
        }
        cursor.close();
        return returnVal;
    }

    /**
     * Returns every contact, most recently updated first; unlike the other list readers, it
     * returns an empty list instead of null when there are no rows or the query throws.
     */
    public ArrayList<ContactModel> getRegisteredContacts() {
        ArrayList<ContactModel> repos = new ArrayList<ContactModel>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // datetime() returns NULL for text it cannot parse, and NULLs sort after every parsed
            // value under DESC, so such contacts end up at the bottom.
            String selectQuery = "select * from " + TABLE_CONTACTS + " ORDER BY datetime(" + KEY_CONTACT_LAST_UPDATED + ") DESC";

            cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                repos = new ArrayList<ContactModel>();
                do {

                    String contactId = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_ID));
                    String contactName = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_NAME));

                    String contactMobile = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_MOBILE));


                    String latitude = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_LATITUDE));

                    String longitude = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_LONGITUDE));

                    String address = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_ADDRESS));

                    String lastUpdated = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_LAST_UPDATED));


                    // Any text other than "true", ignoring case and surrounding spaces, reads as
                    // false.
                    boolean isBlocked = Boolean.parseBoolean(cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_IS_BLOCKED)).trim());


                    ContactModel repo = new ContactModel();
                    repo.setContactId(contactId);
                    repo.setName(contactName);
                    repo.setMobileNumber(contactMobile);

                    repo.setAddress(address);
                    repo.setLatitude(latitude);
                    repo.setLongitude(longitude);
                    repo.setLastUpdated(lastUpdated);
                    repo.setIsUserBlocked(isBlocked);


                    // Adding contact to list
                    repos.add(repo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            if (cursor != null)
                cursor.close();
        }
        return repos;
    }

    /**
     * Returns the first row with this contact id, or null when there is none or the query throws;
     * with duplicate rows, whichever row SQLite returns first wins.
     */
    public ContactModel getRegisteredContact(String contactId) {
        SQLiteDatabase db = this.getReadableDatabase();

        ContactModel repo = null;
        try {
            String selectQuery = "select * from " + TABLE_CONTACTS + " where " + KEY_CONTACT_ID + " = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{contactId});

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                String dbContactId = cursor.getString(cursor
                        .getColumnIndex(KEY_CONTACT_ID));
                String contactName = cursor.getString(cursor
                        .getColumnIndex(KEY_CONTACT_NAME));

                String contactMobile = cursor.getString(cursor
                        .getColumnIndex(KEY_CONTACT_MOBILE));


                String latitude = cursor.getString(cursor
                        .getColumnIndex(KEY_CONTACT_LATITUDE));

                String longitude = cursor.getString(cursor
                        .getColumnIndex(KEY_CONTACT_LONGITUDE));

                String address = cursor.getString(cursor
                        .getColumnIndex(KEY_CONTACT_ADDRESS));

                String lastUpdated = cursor.getString(cursor
                        .getColumnIndex(KEY_CONTACT_LAST_UPDATED));

                boolean isBlocked = Boolean.parseBoolean(cursor.getString(cursor
                        .getColumnIndex(KEY_CONTACT_IS_BLOCKED)).trim());


                repo = new ContactModel();
                repo.setContactId(dbContactId);
                repo.setName(contactName);
                repo.setMobileNumber(contactMobile);

                repo.setAddress(address);
                repo.setLatitude(latitude);
                repo.setLongitude(longitude);
                repo.setLastUpdated(lastUpdated);
                repo.setIsUserBlocked(isBlocked);


            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return repo;
    }


    // --------------- handling voice calls history -------------
    public long insertCallRecord(CallHistory record) {
        // Each call appends one row and nothing merges calls from the same caller, so
        // getCallHistory returns one entry per stored call.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues newUser = new ContentValues();
        long id = -1;

        try {
            newUser.put(KEY_CALLER_ID, record.getCallerId());
            newUser.put(KEY_CALLER_NO, record.getCallerMobileNo());

            newUser.put(KEY_CALL_TYPE, record.getCallType());
            newUser.put(KEY_LAST_CALL_AT, record.getCallAt());

            newUser.put(KEY_CONTACT_LATITUDE, record.getLatitude());
            newUser.put(KEY_CONTACT_LONGITUDE, record.getLongitude());
            // The location details text goes into the shared address column, which getCallHistory
            // reads back through setLocationDetails.
            newUser.put(KEY_CONTACT_ADDRESS, record.getLocationDetails());
            newUser.put(KEY_CONTACT_LAST_UPDATED, record.getLastUpdatedAt());


            id = db.insert(TABLE_HISTORY, null, newUser);
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
        } finally {
            db.close();
        }

        return id;
    }


    /**
     * Returns this caller's records, newest call first by datetime(last_call_at); returns null,
     * not an empty list, when there are no rows or the query throws, so callers must check for
     * null.
     */
    public ArrayList<CallHistory> getCallHistory(String callerId) {
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<CallHistory> repos = null;
        try {
            String selectQuery = "select * from " + TABLE_HISTORY + " where " + KEY_CALLER_ID + " = ? ORDER BY datetime(" + KEY_LAST_CALL_AT + ") DESC";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{callerId});
            // looping through all rows and adding to list
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                repos = new ArrayList<CallHistory>();
                do {


                    String contactMobile = cursor.getString(cursor
                            .getColumnIndex(KEY_CALLER_NO));

                    String callType = cursor.getString(cursor
                            .getColumnIndex(KEY_CALL_TYPE));


                    String callAt = cursor.getString(cursor
                            .getColumnIndex(KEY_LAST_CALL_AT));


                    String latitude = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_LATITUDE));

                    String longitude = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_LONGITUDE));

                    String address = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_ADDRESS));

                    String lastUpdated = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_LAST_UPDATED));

                    CallHistory record = new CallHistory();
                    // The caller id is taken from the argument; the WHERE clause already makes it
                    // equal to the stored value.
                    record.setCallerId(callerId);
                    record.setCallerMobileNo(contactMobile);
                    record.setLocationDetails(address);

                    record.setCallAt(callAt);
                    record.setCallType(callType);

                    record.setLatitude(latitude);
                    record.setLongitude(longitude);
                    record.setLastUpdatedAt(lastUpdated);


                    // Adding record to list
                    repos.add(record);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return repos;
    }


    /**
     * Resolves a public group id to its contacts: groups are matched by group_id, group_members by
     * the group's internal_id, and contacts where group_member_id equals contact_id. Members with
     * no contact row are left out, and a contact stored twice appears twice. Returns null when
     * nothing matches or the query throws.
     */
    public ArrayList<ContactModel> getGroupContactsInfo(String groupId){
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<ContactModel> repos = null;
        try {
            // Example: group "g1" with internal_id 7 matches member rows whose group_id is "7",
            // and each of those rows' group_member_id is then looked up as a contact_id.
            String selectQuery = "SELECT C.* FROM " + TABLE_CONTACTS +" C INNER JOIN " +TABLE_GROUP_MEMBERS +" GM ON GM."+KEY_MEMBER_ID +"= C."+KEY_CONTACT_ID +" INNER JOIN "+TABLE_GROUPS +
                    " G ON G.internal_id = GM." +KEY_GROUP_ID +" WHERE G.group_id = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{groupId});
            // looping through all rows and adding to list
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                repos = new ArrayList<ContactModel>();
                do {

                    String contactId = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_ID));
                    String contactName = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_NAME));

                    String contactMobile = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_MOBILE));


                    String latitude = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_LATITUDE));

                    String longitude = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_LONGITUDE));

                    String address = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_ADDRESS));

                    String lastUpdated = cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_LAST_UPDATED));


                    boolean isBlocked = Boolean.parseBoolean(cursor.getString(cursor
                            .getColumnIndex(KEY_CONTACT_IS_BLOCKED)).trim());


                    ContactModel repo = new ContactModel();
                    repo.setContactId(contactId);
                    repo.setName(contactName);
                    repo.setMobileNumber(contactMobile);

                    repo.setAddress(address);
                    repo.setLatitude(latitude);
                    repo.setLongitude(longitude);
                    repo.setLastUpdated(lastUpdated);
                    repo.setIsUserBlocked(isBlocked);

                    // Adding contact to list
                    repos.add(repo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return repos;
    }

    /**
     * Lists all groups by name in ascending order, each with a membership count from a correlated
     * subquery; a group with no members still appears with count 0, because no join drops it.
     * Returns null when there are no groups.
     */
    public ArrayList<GroupModel> getGroups() {
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<GroupModel> repos = null;
        try {
            // Example: a group with internal_id 7 and three member rows whose group_id is "7" gets
            // count_mem 3.
            String selectQuery = "select G.*, ( select count (*) from "+TABLE_GROUP_MEMBERS+" GM where " +
                    "GM."+KEY_GROUP_ID+" = G.internal_id ) as count_mem from "+TABLE_GROUPS+" G order by "+
                    "G."+KEY_GROUP_NAME + " asc";

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

                repos = new ArrayList<GroupModel>();
                do {


                    String groupId = cursor.getString(cursor
                            .getColumnIndex(KEY_GROUP_ID));

                    String groupName = cursor.getString(cursor
                            .getColumnIndex(KEY_GROUP_NAME));
                    int membersCount = cursor.getInt(cursor.getColumnIndex("count_mem"));

                    GroupModel repo = new GroupModel();
                    repo.setGroupName(groupName);
                    repo.setGroupId(groupId);
                    repo.setMembersCount(membersCount);


                    // Adding group to list
                    repos.add(repo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return repos;
    }

    /**
     * Returns the number of group rows deleted, or -1 when the id is unknown or an error occurs;
     * members are deleted first by internal id, then the group by its public id.
     */
    public int deleteGroup(String groupId){
        int status = -1;
        SQLiteDatabase db = getWritableDatabase();
        String selectId = "select internal_id from "+TABLE_GROUPS+" where "+KEY_GROUP_ID +"=?";

        try {
            // -1 marks "not found"; AUTOINCREMENT keys start at 1, so a real internal_id never
            // equals it.
            String internal_id = "-1";
            Cursor res = db.rawQuery(selectId, new String[]{groupId});
            if (res != null && res.getCount() > 0 && res.moveToFirst()) {
                internal_id = res.getString(res.getColumnIndex("internal_id"));
            }
            res.close();

            if(!internal_id.equals("-1")){
                //Delete members from table first
                db.delete(TABLE_GROUP_MEMBERS, KEY_GROUP_ID +"="+internal_id, null);

                //Delete group from table
                status = db.delete(TABLE_GROUPS, KEY_GROUP_ID +"=?", new String[]{groupId});
            }
        } catch (Exception e) {

        } finally {
            db.close();
        }

        return status;
    }


}
