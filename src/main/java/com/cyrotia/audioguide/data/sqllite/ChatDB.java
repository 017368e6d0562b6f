/*
 * Keeps the chat's rows in five SQLite tables. Small reader functions turn cursor rows into model
 * objects for the list, first and count helpers, and values() builds the rows that are written.
 * Flags are stored as the text "true" or "false", and deciphered as "yes" or "no", so queries
 * compare strings. Server data comes in through the insert and replace methods. Local changes are
 * stored with a sent flag of "false", read back by the NotSent queries, and cleared by the
 * set...IsSent methods. A member's status is 0 for active, 1 inactive, 2 invited, 3 rejected and 4
 * deactivated by admin; a private room is type 2.
 */
package com.cyrotia.audioguide.data.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrotia.audioguide.ui.activities.chat.AllowedHotel;
import com.cyrotia.audioguide.ui.activities.chat.AppUtils;
import com.cyrotia.audioguide.ui.activities.chat.ChatEntry;
import com.cyrotia.audioguide.ui.activities.chat.ChatHotel;
import com.cyrotia.audioguide.ui.activities.chat.ChatMessage;
import com.cyrotia.audioguide.ui.activities.chat.BaseChatUser;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoom;
import com.cyrotia.audioguide.ui.activities.chat.ChatRoomMember;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.prefs.PreferencesManager;
import holders.BooleanHolder;
import log.Logger;

/**
 * The chat's local database: users, hotels, rooms, room members and messages, as the chat
 * server sends them and as the user changes them. A row's sent flag is "false" while it holds a
 * local change that the server has not got (users: readFlag). The local user is the row whose id
 * is the preference chat_profile_id.
 */
public final class ChatDB extends SQLiteOpenHelper {
    // Held by the sync while it reads or writes a whole response or payload
    public static final Object MONITOR = new Object();
    // Made when the app starts
    public static ChatDB instance;

    /**
     * Schema version 1 of the file chat.db; because onUpgrade is empty, raising this number alters
     * no table.
     */
    public ChatDB(Context context) {
        super(context, "chat.db", null, 1);
    }

    /**
     * Returns the static field, which is null until it is assigned.
     */
    public static ChatDB getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dates are stored as epoch milliseconds. The composite key of room_users allows one row
        // per user per room, which the CONFLICT_IGNORE insert of members relies on.
        db.execSQL("CREATE TABLE users (id TEXT PRIMARY KEY, nickName TEXT, firstName TEXT, lastName TEXT,"
                + " companyName TEXT, adminByHotelId TEXT, adminSent TEXT, publicKey TEXT, dateCreated INTEGER, readFlag TEXT)");
        db.execSQL("CREATE TABLE hotels (id TEXT PRIMARY KEY, name TEXT, allowed TEXT, callAllowed TEXT, lastDate INTEGER)");
        db.execSQL("CREATE TABLE rooms (id TEXT PRIMARY KEY, name TEXT, general TEXT, dateCreated INTEGER, ownerId TEXT,"
                + " hotelId TEXT, status INTEGER, type INTEGER, publicKey TEXT, removed TEXT, sent TEXT)");
        db.execSQL("CREATE TABLE room_users (roomId TEXT, userId TEXT, hotelId TEXT, dateAdded INTEGER, sent TEXT,"
                + " roomPrivateKey TEXT, status INTEGER, PRIMARY KEY (roomId, userId))");
        db.execSQL("CREATE TABLE messages (id TEXT PRIMARY KEY, roomId TEXT, senderId TEXT, hotelId TEXT, type TEXT,"
                + " content TEXT, duration INTEGER, dateCreated INTEGER, dateReceived INTEGER, dateUpdated INTEGER,"
                + " deciphered TEXT, read TEXT, mine TEXT, mediaSent TEXT, removed TEXT, sent TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- reading rows

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query did not select the
        // column, so a narrowed SELECT fails here instead of reading null.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Returns null for SQL NULL, where getLong alone would give 0.
     */
    private static Long number(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        return c.isNull(i) ? null : c.getLong(i);
    }

    private static ChatUser user(Cursor c) {
        ChatUser u = new ChatUser();
        u.setId(text(c, "id"));
        u.setNickName(text(c, "nickName"));
        u.setFirstName(text(c, "firstName"));
        u.setLastName(text(c, "lastName"));
        u.setCompanyName(text(c, "companyName"));
        u.setAdminByHotelId(text(c, "adminByHotelId"));
        u.setPublicKey(text(c, "publicKey"));
        u.setDateCreated(number(c, "dateCreated"));
        u.setReadFlag(text(c, "readFlag"));
        return u;
    }

    private static AllowedHotel hotel(Cursor c) {
        AllowedHotel h = new AllowedHotel();
        h.setId(text(c, "id"));
        h.setName(text(c, "name"));
        h.setAllowed(text(c, "allowed"));
        h.setCallAllowed(text(c, "callAllowed"));
        h.setLastDate(number(c, "lastDate"));
        return h;
    }

    private static ChatRoom room(Cursor c) {
        ChatRoom r = new ChatRoom();
        r.id = text(c, "id");
        r.name = text(c, "name");
        r.publicFlag = text(c, "general");
        r.createdAt = number(c, "dateCreated");
        r.ownerId = text(c, "ownerId");
        r.hotelId = text(c, "hotelId");
        // status and type are unboxed, so a row with NULL in either throws NullPointerException;
        // insertChatRoomByMyOwn stores 0 for a missing status.
        r.status = number(c, "status").intValue();
        r.roomType = number(c, "type").intValue();
        r.publicKey = text(c, "publicKey");
        r.removedFlag = text(c, "removed");
        return r;
    }

    private static ChatRoomMember member(Cursor c) {
        ChatRoomMember m = new ChatRoomMember();
        m.roomId = text(c, "roomId");
        m.userId = text(c, "userId");
        m.hotelId = text(c, "hotelId");
        Long added = number(c, "dateAdded");
        // dateAdded holds milliseconds, and a NULL stays null instead of becoming the epoch.
        m.dateAdded = added == null ? null : new Date(added);
        m.sent = text(c, "sent");
        m.roomPrivateKey = text(c, "roomPrivateKey");
        // A NULL status throws NullPointerException here, as it does for rooms.
        m.status = number(c, "status").intValue();
        return m;
    }

    private static ChatEntry entry(Cursor c) {
        ChatEntry e = new ChatEntry();
        e.id = text(c, "id");
        e.roomId = text(c, "roomId");
        e.senderId = text(c, "senderId");
        e.hotelId = text(c, "hotelId");
        e.type = text(c, "type");
        e.content = text(c, "content");
        Long duration = number(c, "duration");
        // The stored long is narrowed to an int.
        e.duration = duration == null ? null : duration.intValue();
        e.createdAt = number(c, "dateCreated");
        e.receivedAt = number(c, "dateReceived");
        e.updatedAt = number(c, "dateUpdated");
        e.deciphered = text(c, "deciphered");
        e.read = text(c, "read");
        e.mine = text(c, "mine");
        e.mediaSent = text(c, "mediaSent");
        e.removedFlag = text(c, "removed");
        e.sent = text(c, "sent");
        return e;
    }

    /**
     * Reads the row at the cursor's current position; list calls it once per row.
     */
    private interface Row<T> {
        T read(Cursor c);
    }

    /**
     * Binds args to the ? marks in order, as text. try-with-resources closes the cursor even when
     * a reader throws. Gives an empty list when no row matches.
     */
    private <T> ArrayList<T> list(Row<T> row, String sql, String... args) {
        ArrayList<T> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                result.add(row.read(c));
            }
        }
        return result;
    }

    /**
     * Reads every matching row and keeps the first; lookups by primary key match at most one row.
     */
    private <T> T first(Row<T> row, String sql, String... args) {
        ArrayList<T> result = list(row, sql, args);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Reads the first column of the first row as a long, giving 0 when there is no row or the
     * value is NULL. MAX over no rows is NULL, so the latest-date queries give 0 for an empty room
     * or sender.
     */
    private long count(String sql, String... args) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : 0;
        }
    }

    /**
     * The count of changed rows is dropped, so updating a missing row silently does nothing.
     */
    private void update(String table, ContentValues values, String where, String... args) {
        getWritableDatabase().update(table, values, where, args);
    }

    /**
     * Takes column names and values in alternating order. Numbers are stored as long, so Integer
     * and Long both land in INTEGER columns; other objects are stored through toString, and null
     * as SQL NULL. Example: values("status", 2, "sent", "false") gives status=2L and sent="false".
     * An odd-length list throws ArrayIndexOutOfBoundsException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value == null) {
                v.putNull((String) pairs[i]);
            } else if (value instanceof Number) {
                v.put((String) pairs[i], ((Number) value).longValue());
            } else {
                v.put((String) pairs[i], value.toString());
            }
        }
        return v;
    }

    // A user's name as the chat shows it: display name, nickname, "last, first", first, last
    public static String userName(ChatUser u) {
        // The display name must be non-blank after trimming, but the nickname only non-empty.
        // Example: no display name or nickname, first "A" and last "B", gives "B, A". When first
        // is null or empty, last is returned as it stands, which can be null or empty.
        if (u.getDisplayName() != null && !u.getDisplayName().trim().isEmpty()) {
            return u.getDisplayName();
        }
        String first = u.getFirstName(), last = u.getLastName();
        if (u.getNickName() != null && !u.getNickName().isEmpty()) {
            return u.getNickName();
        } else if (first != null && !first.isEmpty() && last != null && !last.isEmpty()) {
            return last + ", " + first;
        }
        return first != null && !first.isEmpty() ? first : last;
    }

    // ---- users

    // null gives the local user
    public ChatUser getChatUserById(String id) {
        // When the preference is also unset, the method returns null without querying.
        if (id == null) {
            id = PreferencesManager.instance.getChatProfileId();
        }
        return id == null ? null : first(ChatDB::user, "SELECT * FROM users WHERE id = ?", id);
    }

    /**
     * Tries an update first and inserts only when no row matched. An existing user's readFlag is
     * therefore never overwritten here, so a pending local change stays pending. Names and
     * dateCreated are always replaced, even by null. adminByHotelId and publicKey are replaced
     * only when the incoming value is non-null, so a copy without them keeps the stored ones.
     */
    public void insertChatUserIfNotExistOrChangeName(ChatUser u) {
        ContentValues v = values("nickName", u.getNickName(), "firstName", u.getFirstName(),
                "lastName", u.getLastName(), "companyName", u.getCompanyName(), "dateCreated", u.getDateCreated());
        if (u.getAdminByHotelId() != null) {
            v.put("adminByHotelId", u.getAdminByHotelId());
        }
        if (u.getPublicKey() != null) {
            v.put("publicKey", u.getPublicKey());
        }
        // update returns the number of matched rows; 0 means the user is new.
        if (getWritableDatabase().update("users", v, "id = ?", new String[]{u.getId()}) == 0) {
            v.put("id", u.getId());
            v.put("readFlag", u.getReadFlag());
            getWritableDatabase().insert("users", null, v);
        }
    }

    // A new key of the local user is a change the server must get
    public void setUserPublicKey(String userId, String publicKey) {
        update("users", values("publicKey", publicKey, "readFlag", "false"), "id = ?", userId);
    }

    public void setMeAdminByHotelId(String userId, String hotelId, String sent) {
        // adminSent is a separate flag for the admin assignment, apart from readFlag.
        update("users", values("adminByHotelId", hotelId, "adminSent", sent), "id = ?", userId);
    }

    public void setUserIsSent(String id, String sent) {
        // For users, the sent flag lives in the readFlag column.
        update("users", values("readFlag", sent), "id = ?", id);
    }

    // The hotel's administrators
    public ArrayList<BaseChatUser> getChatUserAsPartnerByHotelId(String hotelId) {
        // Copied into a new list because ArrayList<ChatUser> is not an ArrayList<BaseChatUser>; it
        // returns users whose adminByHotelId equals the id.
        return new ArrayList<>(list(ChatDB::user, "SELECT * FROM users WHERE adminByHotelId = ?", hotelId));
    }

    // Fills user id -> shown name for every user with a name
    public void fillOutUsersCustomNames(Map<String, String> names) {
        // Users with no name are skipped, and an existing map entry for the same id is
        // overwritten.
        for (ChatUser u : list(ChatDB::user, "SELECT * FROM users")) {
            String name = userName(u);
            if (name != null) {
                names.put(u.getId(), name);
            }
        }
    }

    // ---- hotels

    public void insertOrUpdateChatHotel(AllowedHotel h) {
        // CONFLICT_REPLACE deletes the old row and inserts the new one, so a null field coming
        // from the server erases the stored value.
        getWritableDatabase().insertWithOnConflict("hotels", null, values("id", h.getId(), "name", h.name,
                "allowed", h.allowed, "callAllowed", h.callsEnabled, "lastDate", h.lastSyncedAt), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<AllowedHotel> getAllAllowedHotels() {
        // Matches only rows whose allowed text is exactly 'true'; NULL or any other value is
        // excluded.
        return list(ChatDB::hotel, "SELECT * FROM hotels WHERE allowed = 'true'");
    }

    public ChatHotel getChatHotelById(String id) {
        // Returns the AllowedHotel row as a ChatHotel, or null when the id is unknown.
        return first(ChatDB::hotel, "SELECT * FROM hotels WHERE id = ?", id);
    }

    public int getHotelsNbr() {
        return (int) count("SELECT COUNT(*) FROM hotels WHERE allowed = 'true'");
    }

    // ---- rooms

    public ChatRoom getChatRoomById(String id) {
        return first(ChatDB::room, "SELECT * FROM rooms WHERE id = ?", id);
    }

    public ArrayList<ChatRoom> getAllRooms() {
        return list(ChatDB::room, "SELECT * FROM rooms");
    }

    public List<ChatRoom> getRoomsWithTypeFourByHotelId(String hotelId) {
        return list(ChatDB::room, "SELECT * FROM rooms WHERE type = 4 AND hotelId = ?", hotelId);
    }

    public ArrayList<ChatRoom> getPrivateChatRoomsByHotelIdAndOwnerId(String hotelId, String ownerId) {
        return list(ChatDB::room, "SELECT * FROM rooms WHERE type = 2 AND hotelId = ? AND ownerId = ?", hotelId, ownerId);
    }

    public ArrayList<ChatRoom> getChatRoomsNotSent(String ownerId) {
        // Rooms of that owner holding a local change the server has not got.
        return list(ChatDB::room, "SELECT * FROM rooms WHERE sent = 'false' AND ownerId = ?", ownerId);
    }

    public boolean isAtLeastOnePrivateRoom() {
        // IS NOT 'true' also counts rows whose general is NULL, which != 'true' would skip.
        return count("SELECT COUNT(*) FROM rooms WHERE general IS NOT 'true'") > 0;
    }

    public boolean isRoomActive(String id) {
        // A room status of 0 means active. Both this and isRoomInactive give false for an unknown
        // id, so one is not the negation of the other.
        return count("SELECT COUNT(*) FROM rooms WHERE id = ? AND status = 0", id) > 0;
    }

    public boolean isRoomInactive(String id) {
        return count("SELECT COUNT(*) FROM rooms WHERE id = ? AND status != 0", id) > 0;
    }

    // The server's copy of a room; a room with a local change not sent keeps its key and status
    public void insertChatRoomIfNotExistOrChangeNamePublicKeyStatus(ChatRoom r) {
        // A new room gets removed "false" and sent "true", since this copy came from the server.
        // For an existing room, a null name keeps the old one. status and publicKey are
        // overwritten only while no local change is pending. Example: after
        // changeChatRoomStatus(id, 1, "false"), a server copy with status 0 leaves 1 stored until
        // setRoomIsSent marks it "true".
        ChatRoom old = getChatRoomById(r.id);
        if (old == null) {
            getWritableDatabase().insert("rooms", null, values("id", r.id, "name", r.name, "general", r.publicFlag,
                    "dateCreated", r.createdAt, "ownerId", r.ownerId, "hotelId", r.hotelId, "status", r.status,
                    "type", r.roomType, "publicKey", r.publicKey, "removed", "false", "sent", "true"));
            return;
        }
        ContentValues v = values("name", r.name != null ? r.name : old.name);
        // The room reader does not load the sent column, so this query checks it.
        if (count("SELECT COUNT(*) FROM rooms WHERE id = ? AND sent = 'false'", r.id) == 0) {
            v.putAll(values("status", r.status, "publicKey", r.publicKey != null ? r.publicKey : old.publicKey));
        }
        update("rooms", v, "id = ?", r.id);
    }

    /**
     * Stores a room the local user made, with a member row for each of members: the owner
     * active, the others invited, each with the room's secret key sealed to that member's public
     * key (null for a member whose key is not known yet). Returns 1, or 0 when nothing was stored.
     */
    public int insertChatRoomByMyOwn(ChatRoom r, Set<String> members, String roomSecretKey) {
        // The room row and all member rows commit together or not at all.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // insertOrThrow throws on a duplicate room or member key. The catch then returns 0,
            // and because setTransactionSuccessful was not reached, endTransaction rolls back.
            db.insertOrThrow("rooms", null, values("id", r.id, "name", r.name, "general", r.publicFlag,
                    "dateCreated", r.createdAt, "ownerId", r.ownerId, "hotelId", r.hotelId,
                    "status", r.status == null ? 0 : r.status, "type", r.roomType, "publicKey", r.publicKey,
                    "removed", r.removedFlag, "sent", "false"));
            for (String member : members) {
                ChatUser u = getChatUserById(member);
                String key = u == null || u.getPublicKey() == null ? null : AppUtils.sealTo(roomSecretKey, u.getPublicKey());
                // Each member's dateAdded is the room's creation date.
                db.insertOrThrow("room_users", null, values("roomId", r.id, "userId", member, "hotelId", r.hotelId,
                        "dateAdded", r.createdAt, "sent", "false", "roomPrivateKey", key,
                        "status", member.equals(r.ownerId) ? 0 : 2));
            }
            db.setTransactionSuccessful();
            return 1;
        } catch (Exception | Error e) {
            Logger.error("ChatDB", "Exception!!!", e);
            return 0;
        } finally {
            // Commits only when the transaction was marked successful; otherwise everything
            // written since beginTransaction is discarded.
            db.endTransaction();
        }
    }

    public void deleteRoom(String id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes the room, its member rows and its messages; each delete runs as its own
        // statement.
        db.delete("rooms", "id = ?", new String[]{id});
        db.delete("room_users", "roomId = ?", new String[]{id});
        db.delete("messages", "roomId = ?", new String[]{id});
    }

    // Rooms of hotels the chat has not been told about
    public void cleanWrongRooms() {
        // NULL NOT IN (...) is never true, so null hotel ids need their own test. The list is
        // fully read and its cursor closed before any delete runs.
        for (ChatRoom r : list(ChatDB::room, "SELECT * FROM rooms WHERE hotelId IS NULL OR hotelId NOT IN (SELECT id FROM hotels)")) {
            deleteRoom(r.id);
        }
    }

    public void changeChatRoomPublicKey(String id, String publicKey, String sent) {
        // A sent value of "false" queues the new key for the sync; "true" records that the server
        // already has it.
        update("rooms", values("publicKey", publicKey, "sent", sent), "id = ?", id);
    }

    public void changeChatRoomStatus(String id, long status, String sent) {
        // A status of 0 is active; the sent flag works as in changeChatRoomPublicKey.
        update("rooms", values("status", status, "sent", sent), "id = ?", id);
    }

    public void setRoomIsSent(String id, String sent) {
        update("rooms", values("sent", sent), "id = ?", id);
    }

    // The room's name, else the names of its other members
    public String calculateChatName(String roomId) {
        // Returns null for an unknown room. Without a name, it joins the other members' names with
        // ", " in member-row order, skipping the local user and members without a user row or
        // name. The result can be an empty string. Example: members me, "Bo" and "Cy" give "Bo,
        // Cy".
        ChatRoom room = getChatRoomById(roomId);
        if (room == null) {
            return null;
        }
        if (room.name != null && !room.name.isEmpty()) {
            return room.name;
        }
        StringBuilder names = new StringBuilder();
        ChatUser me = getChatUserById(null);
        for (ChatRoomMember m : getAllChatUsersInChatRoom(roomId)) {
            ChatUser u = getChatUserById(m.getUserId());
            if (u != null && (me == null || !me.id.equals(u.id)) && userName(u) != null) {
                names.append(names.length() > 0 ? ", " : "").append(userName(u));
            }
        }
        return names.toString();
    }

    /**
     * The id of the hotel's private room of just the two users, or null when there is none. A
     * room the other one has not accepted gives STATUS_INVITED or STATUS_REJECTED, a member
     * deactivated there STATUS_DEACTIVATED_BY_ADMIN. When invite is set, one who left the room is
     * invited again and newInvitation says so.
     */
    public String getChatRoomIdWithMeAndOneMember(String me, String other, String hotelId, boolean invite, BooleanHolder newInvitation) {
        // A room qualifies only when both users have rows and the room has exactly two member rows
        // of any status; the first room that qualifies decides the result. Apart from status 4,
        // only the other user's status is checked. Status 0, or status 1 with invite false,
        // returns the id unchanged.
        for (ChatRoom room : list(ChatDB::room, "SELECT * FROM rooms WHERE type = 2 AND hotelId = ?", hotelId)) {
            ChatRoomMember mine = getRoomUser(room.id, me), theirs = getRoomUser(room.id, other);
            if (mine == null || theirs == null || getAllMembersNbr(room.id) != 2) {
                continue;
            }
            if (mine.status == 4 || theirs.status == 4) {
                return "STATUS_DEACTIVATED_BY_ADMIN";
            } else if (theirs.status == 2) {
                return "STATUS_INVITED";
            } else if (theirs.status == 3) {
                return "STATUS_REJECTED";
            } else if (theirs.status == 1 && invite) {
                // Re-invites someone who left: sets status 2, sets dateAdded to now and sent to
                // "false" so the sync sends it. newInvitation must be non-null on this path.
                setRoomUserStatus(room.id, other, System.currentTimeMillis(), 2, "false");
                newInvitation.value = true;
            }
            return room.id;
        }
        return null;
    }

    // ---- room members

    public ChatRoomMember getRoomUser(String roomId, String userId) {
        // The composite key means at most one row matches.
        return first(ChatDB::member, "SELECT * FROM room_users WHERE roomId = ? AND userId = ?", roomId, userId);
    }

    public List<ChatRoomMember> getAllChatUsersInChatRoom(String roomId) {
        return list(ChatDB::member, "SELECT * FROM room_users WHERE roomId = ?", roomId);
    }

    public ArrayList<ChatRoomMember> getAllRoomUsers() {
        return list(ChatDB::member, "SELECT * FROM room_users");
    }

    public ArrayList<ChatRoomMember> getRoomUsersNotSent() {
        return list(ChatDB::member, "SELECT * FROM room_users WHERE sent = 'false'");
    }

    // -1 when the user has no row in the room
    public int getRoomUserStatus(String roomId, String userId) {
        ChatRoomMember m = getRoomUser(roomId, userId);
        // -1 lies outside the stored statuses 0 to 4.
        return m == null ? -1 : m.status;
    }

    public int getAllMembersNbr(String roomId) {
        return (int) count("SELECT COUNT(*) FROM room_users WHERE roomId = ?", roomId);
    }

    public int getActiveAndInvitedMembersNbr(String roomId) {
        // Counts members with status 0 (active) or 2 (invited).
        return (int) count("SELECT COUNT(*) FROM room_users WHERE roomId = ? AND status IN (0, 2)", roomId);
    }

    // In the general rooms (types 1 and 3) everybody takes part who has no row of another status
    private boolean hasStatus(String roomId, String userId, String statuses) {
        // A stored row always decides, even in a general room. With no row, it gives true for
        // types 1 and 3 and false for any other type or an unknown room. statuses is a string of
        // single digits, so "02" accepts 0 or 2.
        ChatRoomMember m = getRoomUser(roomId, userId);
        if (m == null) {
            ChatRoom room = getChatRoomById(roomId);
            return room != null && (room.roomType == 1 || room.roomType == 3);
        }
        return statuses.contains(String.valueOf(m.status));
    }

    public boolean isUserActiveInRoom(String roomId, String userId) {
        return hasStatus(roomId, userId, "0");
    }

    public boolean isUserActiveOrInvitedInRoom(String roomId, String userId) {
        return hasStatus(roomId, userId, "02");
    }

    // Comma-separated ids of the rooms where the user is active or invited
    public String getRoomIdsUserActiveOrInvited(String userId) {
        // Reads column 0 of each row; gives an empty string when the user has no such room.
        return String.join(",", list(c -> c.getString(0),
                "SELECT roomId FROM room_users WHERE userId = ? AND status IN (0, 2)", userId));
    }

    /** Why two people can't talk in their private room, from me first: or "ok". */
    public String getStateOfTwoPeopleChatRoom(ChatRoom room, String me, String other) {
        // The checks run in a fixed order: missing rows first, then either deactivation (mine
        // first), then the other's rejection or invitation, then inactivity (mine first). Example:
        // me 1 and other 2 gives "PERSON_STATUS_INVITED", not "ME_STATUS_INACTIVE". Both 0 gives
        // "ok".
        ChatRoomMember mine = getRoomUser(room.id, me), theirs = getRoomUser(room.id, other);
        if (mine == null || theirs == null) {
            return "notOk";
        } else if (mine.status == 4) {
            return "ME_STATUS_DEACTIVATED_BY_ADMIN";
        } else if (theirs.status == 4) {
            return "PERSON_STATUS_DEACTIVATED_BY_ADMIN";
        } else if (theirs.status == 3) {
            return "PERSON_STATUS_REJECTED";
        } else if (theirs.status == 2) {
            return "PERSON_STATUS_INVITED";
        } else if (mine.status == 1) {
            return "ME_STATUS_INACTIVE";
        } else if (theirs.status == 1) {
            return "PERSON_STATUS_INACTIVE";
        }
        return "ok";
    }

    public void insertChatRoomUserIfNotExist(String roomId, String userId, String hotelId, Long dateAdded,
                                             String sent, String roomPrivateKey, long status) {
        // CONFLICT_IGNORE leaves an existing member row untouched, including its status and key. A
        // null dateAdded becomes the current time in milliseconds.
        getWritableDatabase().insertWithOnConflict("room_users", null, values("roomId", roomId, "userId", userId,
                "hotelId", hotelId, "dateAdded", dateAdded != null ? dateAdded : System.currentTimeMillis(), "sent", sent,
                "roomPrivateKey", roomPrivateKey, "status", status), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteRoomUserEntry(String roomId, String userId) {
        getWritableDatabase().delete("room_users", "roomId = ? AND userId = ?", new String[]{roomId, userId});
    }

    public void setRoomUserStatus(String roomId, String userId, Long date, long status, String sent) {
        // A null date keeps the stored dateAdded.
        ContentValues v = values("status", status, "sent", sent);
        if (date != null) {
            v.put("dateAdded", date);
        }
        update("room_users", v, "roomId = ? AND userId = ?", roomId, userId);
    }

    public void setRoomUserKey(String roomId, String userId, Long date, String roomPrivateKey, String sent) {
        // Replaces the member's sealed room key; a null date keeps dateAdded.
        ContentValues v = values("roomPrivateKey", roomPrivateKey, "sent", sent);
        if (date != null) {
            v.put("dateAdded", date);
        }
        update("room_users", v, "roomId = ? AND userId = ?", roomId, userId);
    }

    public void setRoomUserIsSent(String roomId, String userId, String sent) {
        update("room_users", values("sent", sent), "roomId = ? AND userId = ?", roomId, userId);
    }

    // ---- messages

    private static ContentValues message(ChatEntry e) {
        // removed defaults to "false" so that queries filtering on removed = 'false' include the
        // row. sent is left to the callers.
        return values("id", e.id, "roomId", e.roomId, "senderId", e.senderId, "hotelId", e.hotelId, "type", e.type,
                "content", e.content, "duration", e.duration, "dateCreated", e.createdAt, "dateReceived", e.receivedAt,
                "dateUpdated", e.updatedAt, "deciphered", e.deciphered, "read", e.read, "mine", e.mine,
                "mediaSent", e.mediaSent, "removed", e.removedFlag != null ? e.removedFlag : "false");
    }

    // A message from the server (or the room's welcome text): nothing to send; replace takes the
    // server's copy over a stored one
    public void insertMessage(ChatEntry e, boolean replace) {
        ContentValues v = message(e);
        // replace uses CONFLICT_REPLACE, so the server's copy also overwrites local read and
        // deciphered values. Otherwise CONFLICT_IGNORE keeps the stored row.
        v.put("sent", "true");
        getWritableDatabase().insertWithOnConflict("messages", null, v,
                replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_IGNORE);
    }

    // A message the local user wrote; throws when it can't be stored
    public void insertMessageOrThrow(ChatEntry e) {
        ContentValues v = message(e);
        // These pairs override whatever the entry carried. The content is stored as plain text
        // (deciphered "yes"), and sent "false" lets getChatEntriesNotSent(false) pick it up. A
        // duplicate id throws SQLException.
        v.putAll(values("mine", "true", "read", "true", "deciphered", "yes", "sent", "false"));
        getWritableDatabase().insertOrThrow("messages", null, v);
    }

    public ChatEntry getChatEntryById(String id) {
        return first(ChatDB::entry, "SELECT * FROM messages WHERE id = ?", id);
    }

    public String getSenderIdByMessageId(String id) {
        // Null when no message has that id.
        return first(c -> c.getString(0), "SELECT senderId FROM messages WHERE id = ?", id);
    }

    public List<ChatEntry> getChatEntriesNotDeciphered(String roomId) {
        // Only TEXT messages marked 'no' or NULL; setDecipheredStuff marks them "yes".
        return list(ChatDB::entry, "SELECT * FROM messages WHERE roomId = ? AND type = 'TEXT'"
                + " AND (deciphered = 'no' OR deciphered IS NULL)", roomId);
    }

    // mediaOnly: the local user's media whose file is not uploaded; else the messages to send
    public ArrayList<ChatEntry> getChatEntriesNotSent(boolean mediaOnly) {
        // The media query needs mediaSent to be exactly 'false', so NULL is excluded. The other
        // query returns oldest first, so messages go out in the order they were written.
        return mediaOnly
                ? list(ChatDB::entry, "SELECT * FROM messages WHERE mine = 'true' AND type != 'TEXT' AND mediaSent = 'false'")
                : list(ChatDB::entry, "SELECT * FROM messages WHERE sent = 'false' ORDER BY dateCreated");
    }

    public long getLatestDateInMessagesByRoomId(String roomId) {
        // Gives 0 when the room has no message or every dateUpdated is NULL.
        return count("SELECT MAX(dateUpdated) FROM messages WHERE roomId = ?", roomId);
    }

    public long getLatestDateInMessagesBySenderId(String senderId) {
        // Gives 0 when the sender has no message.
        return count("SELECT MAX(dateCreated) FROM messages WHERE senderId = ?", senderId);
    }

    // The message as the chat lists show it: its text, or its media file in the chat's folder
    private static <M extends Message> M shown(M m, ChatEntry e) {
        // For media, content is a file name joined to mediaDirectory. Example: IMAGE with content
        // "a.jpg" gives mediaDirectory + "/" + "a.jpg" on Android. A null duration becomes 0, and
        // any other type is shown as text.
        if (e.createdAt != null) {
            m.setCreatedAt(new Date(e.createdAt));
        }
        String file = AppUtils.mediaDirectory + File.separator + e.content;
        int duration = e.duration == null ? 0 : e.duration;
        if ("IMAGE".equals(e.type)) {
            m.setImage(new Message.Image(file));
        } else if ("AUDIO".equals(e.type)) {
            m.setVoice(new Message.Voice(file, duration));
        } else if ("VIDEO".equals(e.type)) {
            m.setVideo(new Message.Video(file, duration));
        } else {
            m.setText(e.content);
        }
        return m;
    }

    public static Message shown(ChatEntry e) {
        // The user carries only the sender id; its name is empty.
        return shown(new Message(e.id, new User(e.senderId, "", "currently_not_used", true), null), e);
    }

    // Others' messages in the room stored after the date
    public ArrayList<Message> getNotMyMessagesByRoomId(String roomId, long afterDate, String myId) {
        ArrayList<Message> result = new ArrayList<>();
        // Parameters are bound as text, and the INTEGER affinity of dateUpdated makes the
        // comparison numeric. IS NOT, unlike !=, keeps messages with a NULL sender. Results are
        // oldest first.
        for (ChatEntry e : list(ChatDB::entry, "SELECT * FROM messages WHERE roomId = ? AND dateUpdated > ?"
                + " AND senderId IS NOT ? AND removed = 'false' ORDER BY dateCreated", roomId, String.valueOf(afterDate), myId)) {
            result.add(shown(e));
        }
        return result;
    }

    /**
     * A page of the room's messages, newest first: at most limit of them, the newest, or the
     * newest before the date "before", or the oldest after the date "after".
     */
    public ArrayList<Message> getMessagesByRoomId(String roomId, int limit, long before, long after) {
        // A positive after wins over before. Example with dates 10, 20, 30, 40 and limit 2:
        // before=0 uses Long.MAX_VALUE and gives [40, 30]; before=30 gives [20, 10]; after=15
        // reads 20 then 30 in ascending order.
        String page = after > 0 ? " AND dateCreated > ? ORDER BY dateCreated" : " AND dateCreated < ? ORDER BY dateCreated DESC";
        ArrayList<Message> result = new ArrayList<>();
        for (ChatEntry e : list(ChatDB::entry, "SELECT * FROM messages WHERE roomId = ? AND removed = 'false'" + page + " LIMIT ?",
                roomId, String.valueOf(after > 0 ? after : before > 0 ? before : Long.MAX_VALUE), String.valueOf(limit))) {
            // Ascending rows are each put at index 0, so the after page also comes out newest
            // first, as [30, 20] in the example.
            result.add(after > 0 ? 0 : result.size(), shown(e));
        }
        return result;
    }

    public ArrayList<Message> getRemovedMessagesByRoomId(String roomId) {
        ArrayList<Message> result = new ArrayList<>();
        // Removed messages, in no set order.
        for (ChatEntry e : list(ChatDB::entry, "SELECT * FROM messages WHERE roomId = ? AND removed = 'true'", roomId)) {
            result.add(shown(e));
        }
        return result;
    }

    /**
     * A page of the user's messages up to latestDate, with their rooms: limit + 1 of them (one
     * more tells that another page follows), from the oldest, or after the date "after", or the
     * newest before the date "before" (newest first).
     */
    public ArrayList<ChatMessage> getMessagesBySenderId(String senderId, int limit, long before, long after, long latestDate) {
        // A positive before selects a descending page. Otherwise the page is ascending from after,
        // and after=0 starts at the oldest, since all dates are positive. Example: limit 20
        // fetches up to 21 rows, and a 21st row means another page follows.
        String page = before > 0 ? " AND dateCreated < ? ORDER BY dateCreated DESC" : " AND dateCreated > ? ORDER BY dateCreated";
        ArrayList<ChatMessage> result = new ArrayList<>();
        for (ChatEntry e : list(ChatDB::entry, "SELECT * FROM messages WHERE senderId = ? AND removed = 'false'"
                + " AND dateCreated <= ?" + page + " LIMIT ?", senderId, String.valueOf(latestDate),
                String.valueOf(before > 0 ? before : after), String.valueOf(limit + 1))) {
            ChatMessage m = shown(new ChatMessage(e.id, new User(e.senderId, "", "currently_not_used", true)), e);
            // Loads the message's room for each row; it is null when the room is gone.
            m.chatRoom = getChatRoomById(e.roomId);
            result.add(m);
        }
        return result;
    }

    public void setMessageDecrypted(String id, String deciphered) {
        // deciphered holds "yes" or "no", which getChatEntriesNotDeciphered tests.
        update("messages", values("deciphered", deciphered), "id = ?", id);
    }

    public void setDecipheredStuff(String id, String text) {
        // Replaces the enciphered content with the plain text.
        update("messages", values("content", text, "deciphered", "yes"), "id = ?", id);
    }

    public void setMessageIsRemoved(String id, String removed, String sent) {
        // With sent "false", the removal is queued for the server.
        update("messages", values("removed", removed, "sent", sent), "id = ?", id);
    }

    public void setMessageIsRead(String id, String read) {
        update("messages", values("read", read), "id = ?", id);
    }

    public void setMessageIsSent(String id, String sent) {
        update("messages", values("sent", sent), "id = ?", id);
    }

    public void setMessageMediaIsSent(String id, String sent) {
        // mediaSent "false" keeps the message in getChatEntriesNotSent(true).
        update("messages", values("mediaSent", sent), "id = ?", id);
    }
}
