/*
 * Collects the app's shared constants in one class with no methods: short JSON key codes, database
 * table and column names, settings keys with their defaults, server response keys, screen request
 * and result codes, and status codes. Most members are compile-time constants. Four static fields
 * are not final and act as process-wide mutable state: TOTAL_LISTS_SUPPORTED_FOR_FREE_APP,
 * DOODLY_APP, GOOGLE_IAP_STATUS and DEVICE_SPEECH_RECOGNITION_SUPPORT. Database columns mostly
 * come in value, _DELTA and _LMD triples, and the JSON keys mirror this with value and _LMD pairs.
 */
package com.solsavio.hurricaneplannerfrgoog.constants;

public class Constants {
    public static final String USER = "_solsavio";
    public static final String GUEST = "_guest";
    /**
     * Not final, so any code can change this limit at run time; it starts at 5, and every reader
     * sees whatever value was last assigned.
     */
    public static int TOTAL_LISTS_SUPPORTED_FOR_FREE_APP = 5;
    public static final String DEVELOPER_LOAD = "com.solsavio.hurricaneplannerfrgoog.goog";
    /**
     * Not final and starts null, so a reader must handle the null case until some code assigns a
     * value.
     */
    public static String DOODLY_APP = null;
    public static final String GOOGLE_IAP_SKU = "com.solsavio.hurricaneplannerfrgoog.google.unlt";
    /**
     * Not final; it holds one of the GOOGLE_IAP_* codes below and starts at 4, which equals
     * GOOGLE_IAP_UNKNOWN, so the status reads as unknown until code assigns a result.
     */
    public static int GOOGLE_IAP_STATUS = 4;

    /**
     * UNKNOWN (0) is also the starting value of DEVICE_SPEECH_RECOGNITION_SUPPORT, and it differs
     * from every GOOGLE_IAP_* code (1 to 4).
     */
    public static final int UNKNOWN = 0;
    /**
     * Codes 1 to 4 for GOOGLE_IAP_STATUS; none of them is 0, so they cannot be confused with
     * UNKNOWN.
     */
    public static final int GOOGLE_IAP_PURCHASED = 1;
    public static final int GOOGLE_IAP_NOT_PURCHASED_AVAILABLE_FOR_PURCHASE = 2;
    public static final int GOOGLE_IAP_NOT_PURCHASED_NOT_AVAILABLE_FOR_PURCHASE = 3;
    public static final int GOOGLE_IAP_UNKNOWN = 4;

    /**
     * Not final and starts at UNKNOWN (0), which differs from both SUPPORTED (2) and NOT_SUPPORTED
     * (1), so a check can tell a state that was never set from either result.
     */
    public static int DEVICE_SPEECH_RECOGNITION_SUPPORT = UNKNOWN;
    public static final int SUPPORTED = 2;
    public static final int NOT_SUPPORTED = 1;

    public static final String SHOW_ALL ="SHOW_ALL";
    public static final String DEFAULT_LIST_NAME ="def_list_name";

    public static final String SHARED_PREFERENCES = "SHARED_PREFS";

    /**
     * The product is computed in int arithmetic: 48 * 60 * 60 * 1000 = 172,800,000 milliseconds
     * (two days), which fits in an int before it is widened to long.
     */
    public static final long BETA_INCREMENT = 48 * 60 * 60 * 1000;

    public static final String MY_APP_DIDDLY_1 = "QlEUPAafHLGO+07GaqQwIDAQAB";
    public static final String MY_APP_DIDDLY_2 = "qG+YoQf72XkQLfG3dZeQ6e/i6ztBrUrhs/qd1/61efjs4i/5XcxS59gpGAJ8Beera8WOSAR99taFvyz98iWtZWDXmLdaotf+C3W0gh6Us4lmMZqroxjubiSwQh";
    public static final String MY_APP_DIDDLY_3 = "7xjGJC965fTfdPWQHxunoVLnSJXZFiyaz+cy9SRHNPS4D91HR+sqLZQZ6wm5kMcItSoUsxjHf7HL6QOxEjlBeIZ/xWMu94D02crDhNMG/7wMs6yT8U7Y6GrCU9";
    public static final String MY_APP_DIDDLY_4 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmxRcIwZSkVFQ5uENBgcXFf+b2JbqCEs0P0K5XFgSisSAuKKg64Eqw/9cFHRlwpYAG3JtrSxTtjy7dy";
    /**
     * Constant expressions fold at compile time: 130 + 16 = 146, and the result code below is 130
     * + 17 = 147. Both sit between RESULT_REQUEST_MY_LISTS (120) and REQUEST_MY_LISTS_EDIT_SCREEN
     * (148).
     */
    public static final int REQUEST_FROM_GOOGLE_IAP_SCREEN = 130 + 16;
    public static final int RESULT_IAP_PURCHASE_SUCCESS = 130 + 17;

    /**
     * Single-character JSON punctuation tokens, so JSON text can be built by joining these strings
     * with the key codes below; JSON_QUOTE is one double-quote character.
     */
    public static final String JSON_OPEN_SQUARE_BRACKET = "[";
    public static final String JSON_CLOSE_SQUARE_BRACKET = "]";
    public static final String JSON_OPEN_BRACKET = "{";
    public static final String JSON_CLOSE_BRACKET = "}";
    public static final String JSON_COMMA = ",";
    public static final String JSON_COLON = ":";
    public static final String JSON_QUOTE = "\"";
    /**
     * JSON keys are one- or two-letter codes. Within one JSON object every key must be different,
     * and changing a value changes the JSON text, so data written with the old code would no
     * longer match the new key.
     */
    public static final String JSON_SYNC_STATUS = "A";
    public static final String JSON_KEY_USER_LISTS = "P";
    public static final String JSON_KEY_LISTS = "B";
    public static final String JSON_KEY_CATEGORIES = "N";
    public static final String JSON_KEY_ITEMS = "O";

    /**
     * Each tracked value key has a companion _LMD key; for example, the app id uses AV for the
     * value and AW for its _LMD entry.
     */
    public static final String JSON_KEY_APP_ID = "AV";
    public static final String JSON_KEY_APP_ID_LMD = "AW";

    public static final String JSON_KEY_EMAIL_ID = "AO";
    public static final String JSON_KEY_OWNER_STATUS = "AP";
    public static final String JSON_KEY_OWNER_STATUS_LMD = "AQ";
    public static final String JSON_KEY_USER_LIST_STATUS = "AR";
    public static final String JSON_KEY_USER_LIST_STATUS_LMD = "AS";

    /**
     * List keys: the GUID, title, sort order and status each have an _LMD companion (C with R, H
     * with I, J with K, L with M). DD carries the list's sync status.
     */
    public static final String JSON_KEY_LIST_GUID = "C";
    public static final String JSON_KEY_LIST_TITLE = "H";
    public static final String JSON_KEY_LIST_TITLE_LMD = "I";
    public static final String JSON_KEY_LIST_SORT_ORDER = "J";
    //TBD DONT ADD ORDER_DELTA FOR LISTS
    public static final String JSON_KEY_LIST_SORT_ORDER_LMD = "K";
    public static final String JSON_KEY_LIST_STATUS = "L";
    public static final String JSON_KEY_LIST_STATUS_LMD = "M";
    public static final String JSON_KEY_LIST_GUID_LMD = "R";
    public static final String JSON_KEY_LIST_SYNC_STATUS = "DD";
    /**
     * Four delta keys share the list object; by letter, D is the delta sent, E the delta before
     * sync, G the server delta after sync, and F the delta synced.
     */
    public static final String JSON_KEY_CLIENT_DELTA_SENT_TO_SERVER = "D";
    public static final String JSON_KEY_CLIENT_SERVER_DELTA_BEFORE_SYNC = "E";
    public static final String JSON_KEY_SERVER_DELTA_AFTER_SYNC = "G";
    public static final String JSON_KEY_CLIENT_DELTA_SYNCED_WITH_SERVER = "F";

    /**
     * Category keys use the same value and _LMD pairing as lists, on letters Q to Z: Q with Z, S
     * with T, U with V, W with X.
     */
    public static final String JSON_KEY_CATEGORY_GUID = "Q";
    public static final String JSON_KEY_CATEGORY_TITLE = "S";
    public static final String JSON_KEY_CATEGORY_TITLE_LMD = "T";
    public static final String JSON_KEY_CATEGORY_SORT_ORDER = "U";
    public static final String JSON_KEY_CATEGORY_SORT_ORDER_LMD = "V";
    public static final String JSON_KEY_CATEGORY_STATUS = "W";
    public static final String JSON_KEY_CATEGORY_STATUS_LMD = "X";
    public static final String JSON_KEY_CATEGORY_GUID_LMD = "Z";

    /**
     * Item keys pair each field with its _LMD key on consecutive two-letter codes from AA to AN,
     * plus AT and AU for state, and Y for the GUID.
     */
    public static final String JSON_KEY_ITEM_GUID = "Y";
    public static final String JSON_KEY_ITEM_TITLE = "AA";
    public static final String JSON_KEY_ITEM_TITLE_LMD = "AB";
    public static final String JSON_KEY_ITEM_SORT_ORDER = "AC";
    public static final String JSON_KEY_ITEM_SORT_ORDER_LMD = "AD";
    public static final String JSON_KEY_ITEM_NOTES = "AE";
    public static final String JSON_KEY_ITEM_NOTES_LMD = "AF";
    public static final String JSON_KEY_ITEM_QUANTITY = "AG";
    public static final String JSON_KEY_ITEM_QUANTITY_LMD = "AH";
    public static final String JSON_KEY_ITEM_MEASUREMENT_AMOUNT = "AI";
    public static final String JSON_KEY_ITEM_MEASUREMENT_AMOUNT_LMD = "AJ";
    public static final String JSON_KEY_ITEM_MEASUREMENT_UNIT = "AK";
    public static final String JSON_KEY_ITEM_MEASUREMENT_UNIT_LMD = "AL";
    public static final String JSON_KEY_ITEM_STATUS = "AM";
    public static final String JSON_KEY_ITEM_STATUS_LMD = "AN";
    public static final String JSON_KEY_ITEM_STATE = "AT";
    public static final String JSON_KEY_ITEM_STATE_LMD = "AU";

    /**
     * Database name and schema version. The column constants below describe the schema these code
     * paths use, so a change to the columns would normally go together with a change to this
     * version.
     */
    public static final String DB_NAME = "j_hpln_checklist";
    public static final int DB_VERSION = 5;
    // LIST_TABLE
    public static final String LIST_TABLE_NAME = "hpln_list";
    /**
     * The list, category and my-lists tables all use "_id" as the row id column, so a query that
     * joins them must qualify the column with the table name.
     */
    public static final String LIST_FIELD_ID = "_id";
    public static final String LIST_FIELD_CREATED_BY = "CREATED_BY";
    /**
     * List rows carry one max-delta column, and then each field appears as a value, _DELTA and
     * _LMD triple; for example, I_STATUS comes with I_STATUS_DELTA and I_STATUS_LMD.
     */
    public static final String LIST_FIELD_MAX_DELTA = "I_MAX_DELTA";

    /**
     * "C_ID" is also the value of CATEGORY_FIELD_LIST_LINK_ID, so list and category rows share one
     * link column name.
     */
    public static final String LIST_FIELD_CAT_LINK_ID = "C_ID";
    public static final String LIST_FIELD_CAT_LINK_ID_DELTA = "C_ID_DELTA";
    public static final String LIST_FIELD_CAT_LINK_ID_LMD = "C_ID_LMD";

    /**
     * "ML_ID" appears in the list, category, my-lists and user-list tables, together with
     * "ML_ID_DELTA" and "ML_ID_LMD" where those exist, so the same column name links rows across
     * these tables.
     */
    public static final String LIST_FIELD_MY_LISTS_LINK_ID = "ML_ID";
    public static final String LIST_FIELD_MY_LISTS_LINK_ID_DELTA = "ML_ID_DELTA";
    public static final String LIST_FIELD_MY_LISTS_LINK_ID_LMD = "ML_ID_LMD";

    /**
     * Item fields that live in the list table; the I_ prefix separates them from the "O_TITLE" and
     * "STATE" columns, which carry no such prefix.
     */
    public static final String LIST_FIELD_ITEM_ID = "I_ID";
    public static final String LIST_FIELD_STATUS = "I_STATUS";
    public static final String LIST_FIELD_STATUS_DELTA = "I_STATUS_DELTA";
    public static final String LIST_FIELD_STATUS_LMD = "I_STATUS_LMD";
    public static final String LIST_FIELD_STATE = "STATE";
    public static final String LIST_FIELD_STATE_DELTA = "STATE_DELTA";
    public static final String LIST_FIELD_STATE_LMD = "STATE_LMD";

    public static final String LIST_FIELD_TITLE = "O_TITLE";
    public static final String LIST_FIELD_TITLE_DELTA = "O_TITLE_DELTA";
    public static final String LIST_FIELD_TITLE_LMD = "O_TITLE_LMD";

    public static final String LIST_FIELD_ORDER = "I_ORDER";
    public static final String LIST_FIELD_ORDER_DELTA = "I_ORDER_DELTA";
    public static final String LIST_FIELD_ORDER_LMD = "I_ORDER_LMD";
    public static final String LIST_FIELD_QUANTITY = "I_QTY";
    public static final String LIST_FIELD_QUANTITY_DELTA = "I_QTY_DELTA";
    public static final String LIST_FIELD_QUANTITY_LMD = "I_QTY_LMD";
    public static final String LIST_FIELD_MEASUREMENT_AMOUNT = "I_MSR_A";
    public static final String LIST_FIELD_MEASUREMENT_AMOUNT_DELTA = "I_MSR_A_DELTA";
    public static final String LIST_FIELD_MEASUREMENT_AMOUNT_LMD = "I_MSR_A_LMD";
    public static final String LIST_FIELD_MEASUREMENT_UNIT = "I_MSR_U";
    public static final String LIST_FIELD_MEASUREMENT_UNIT_DELTA = "I_MSR_U_DELTA";
    public static final String LIST_FIELD_MEASUREMENT_UNIT_LMD = "I_MSR_U_LMD";
    public static final String LIST_FIELD_NOTES = "I_NOTES";
    public static final String LIST_FIELD_NOTES_DELTA = "I_NOTES_DELTA";
    public static final String LIST_FIELD_NOTES_LMD = "I_NOTES_LMD";

    // CATEGORY_TABLE
    public static final String CATEGORY_TABLE_NAME = "hpln_category";
    /**
     * The category table reuses "_id", "CREATED_BY", "C_ID", "ML_ID" and "O_TITLE" from the list
     * table and adds its own C_-prefixed max-delta and order columns.
     */
    public static final String CATEGORY_FIELD_ID = "_id";
    public static final String CATEGORY_FIELD_CREATED_BY = "CREATED_BY";
    public static final String CATEGORY_FIELD_LIST_LINK_ID = "C_ID";
    public static final String CATEGORY_FIELD_MY_LISTS_LINK_ID = "ML_ID";
    public static final String CATEGORY_FIELD_MAX_DELTA = "C_MAX_DELTA";

    public static final String CATEGORY_FIELD_MY_LISTS_LINK_ID_DELTA = "ML_ID_DELTA";
    public static final String CATEGORY_FIELD_MY_LISTS_LINK_ID_LMD = "ML_ID_LMD";

    public static final String CATEGORY_FIELD_TITLE = "O_TITLE";
    public static final String CATEGORY_FIELD_TITLE_DELTA = "O_TITLE_DELTA";
    public static final String CATEGORY_FIELD_TITLE_LMD = "O_TITLE_LMD";

    /**
     * The order column is "C_ORDER" here but "I_ORDER" in the list table and "ML_ORDER" in my
     * lists, so order columns are the one field named differently in each table.
     */
    public static final String CATEGORY_FIELD_ORDER = "C_ORDER";
    public static final String CATEGORY_FIELD_ORDER_DELTA = "C_ORDER_DELTA";

    public static final String CATEGORY_FIELD_ORDER_LMD = "C_ORDER_LMD";
    /**
     * Category status uses "O_STATUS", the same string as MY_LISTS_FIELD_STATUS, while the list
     * table uses "I_STATUS".
     */
    public static final String CATEGORY_FIELD_STATUS = "O_STATUS";
    public static final String CATEGORY_FIELD_STATUS_DELTA = "O_STATUS_DELTA";
    public static final String CATEGORY_FIELD_STATUS_LMD = "O_STATUS_LMD";
    /**
     * "category" does not follow the upper-case column naming used above.
     */
    public static final String CATEGORY_ID = "category";

    // MY_LISTS
    public static final String MY_LISTS_TABLE_NAME = "hpln_my_lists";
    /**
     * My-lists rows link through "ML_ID" and keep one max-delta column, the same pattern as the
     * other tables.
     */
    public static final String MY_LISTS_FIELD_ID = "_id";
    public static final String MY_LISTS_FIELD_LINK_ID = "ML_ID";
    public static final String MY_LISTS_FIELD_MAX_DELTA = "ML_MAX_DELTA";

    /**
     * The permit column holds PERMIT_STATUS_YES (1) or PERMIT_STATUS_NO (2). The four delta
     * columns after it mirror the list-level delta JSON keys D, E, F and G.
     */
    public static final String MY_LISTS_FIELD_PERMIT_STATUS = "ML_PERMIT";
    public static final String MY_LISTS_FIELD_SERVER_DELTA_ALREADY_SYNCED = "ML_SERVER_DELTA";
    public static final String MY_LISTS_FIELD_CLIENT_DELTA_SENT_TO_SERVER = "ML_CLIENT_DELTA_SENT_SERVER";
    public static final String MY_LISTS_FIELD_CLIENT_DELTA_SYNCED_WITH_SERVER = "ML_CLIENT_DELTA_SYNC_SERVER";
    public static final String MY_LISTS_FIELD_CURRENT_LATEST_CLIENT_DELTA = "ML_CURR_LATEST_CLIENT_DELTA";

    /**
     * Title and status follow the value, _DELTA and _LMD triple, but "ML_ORDER" has no _DELTA or
     * _LMD companion in this table.
     */
    public static final String MY_LISTS_FIELD_TITLE = "O_TITLE";
    public static final String MY_LISTS_FIELD_TITLE_DELTA = "O_TITLE_DELTA";
    public static final String MY_LISTS_FIELD_TITLE_LMD = "O_TITLE_LMD";

    public static final String MY_LISTS_FIELD_ORDER = "ML_ORDER";
    public static final String MY_LISTS_FIELD_STATUS = "O_STATUS";
    public static final String MY_LISTS_FIELD_STATUS_DELTA = "O_STATUS_DELTA";
    public static final String MY_LISTS_FIELD_STATUS_LMD = "O_STATUS_LMD";
    public static final int PERMIT_STATUS_YES = 1;
    public static final int PERMIT_STATUS_NO = 2;

    /**
     * Copy/move table: a type column, the id and name of the copied object, and a copy-or-move
     * flag.
     */
    public static final String COPYMOVE_TABLE_NAME = "hpln_copmov";
    public static final String COPYMOVE_FIELD_ID = "_id";
    public static final String COPYMOVE_FIELD_TYPE = "CM_TY";
    public static final String COPYMOVE_FIELD_TYPE_ID = "CM_TY_ID";
    public static final String COPYMOVE_FIELD_NAME = "CM_TY_NAME";
    public static final String COPYMOVE_FIELD_COPY_MOVE = "CM_CP_MV";
    /**
     * Object type codes start at 1, so 0 is not a valid type; the copy/move flag below likewise
     * uses 1 and 2.
     */
    public static final int TYPE_LIST = 1;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_ITEM = 3;
    public static final int COPY = 1;
    public static final int MOVE = 2;
    /**
     * String keys for passing the current selection; each value is distinct, so two of them never
     * overwrite each other when stored in the same key/value bundle.
     */
    public static final String SELECTED_CATEGORY_TITLE = "sel_cat_title";
    public static final String SELECTED_CATEGORY_ID = "sel_cat_id";
    public static final String SELECTED_CATEGORY_DEFAULT_TITLE = "sel_cat_def_title";
    public static final String SELECTED_CATEGORY_LINK_ID = "sel_cat_link_id";
    public static final String SELECTED_MY_LISTS_LINK_ID = "sel_mylists_link_id";
    public static final String SELECTED_MY_LISTS_ID = "sel_mylists_id";
    public static final String SELECTED_MY_LISTS_TITLE = "sel_mylists_title";
    public static final String SELECTED_ITEM_TITLE = "sel_item_title";
    public static final String SELECTED_ITEM_CAT_LINK_ID = "sel_item_cat_link_id";
    public static final String SELECTED_ITEM_ID = "sel_item_id";
    public static final String SELECTED_ITEM_DEFAULT_TITLE= "sel_item_def_title";
    public static final String SELECTED_ADD_AFTER_THIS_ID = "sel_add_after_item_id";
    public static final String SELECTED_ADD_BEFORE_THIS_ID = "sel_add_before_item_id";
    public static final String EXISTING_CATEGORY_TITLE = "exis_cat_title";
    public static final String EXISTING_CATEGORY_ID = "exis_cat_id";
    public static final String SELECTED_FACTORY_LIST_NAME = "sel_factory_list_name";
    public static final String SELECTED_PERSONAL_LIST_NAME = "sel_personal_list_name";
    public static final String SELECTED_FACTORY_LIST_RESOURCE_ID = "sel_factory_list_resid";
    public static final String SELECTED_PERSONAL_LIST_PATH = "sel_personal_list_path";
    /**
     * Codes 1 to 5 name the duplicate and paste operations; each one is different.
     */
    public static final int DUPLICATE_LIST = 1;
    public static final int PASTE_IN_LIST = 2;
    public static final int DUPLICATE_CATEGORY = 3;
    public static final int PASTE_IN_CATEGORY = 4;
    public static final int DUPLICATE_ITEM = 5;
    /**
     * Loader ids 0 to 4 are all distinct, so the five loaders can run side by side without one
     * replacing another.
     */
    public static final int CATEGORY_LIST_SCREEN_RIGHT_PANE_LOADER_ID = 1;
    public static final int ITEM_LIST_SCREEN_RIGHT_PANE_LOADER_ID = 2;
    public static final int CATEGORY_LIST_SCREEN_LEFT_PANE_LOADER_ID = 3;
    public static final int ITEM_LIST_SCREEN_LEFT_PANE_LOADER_ID = 4;
    public static final int MY_LISTS_SCREEN_RIGHT_PANE_LOADER_ID = 0;
    /**
     * A float sentinel meaning "no value". -1,999,999 lies within float's exact integer range
     * (magnitude up to 16,777,216), so it round-trips exactly and can be compared with ==.
     */
    public static final float NO_EXISTING_VALUE = -1999999;
    public static final int NO_EXISTING_VALUE_INT = -1;
    /**
     * Checked state is 0 or 1, while status uses 1 and 2, so a status of 0 is neither normal nor
     * deleted.
     */
    public static final int LIST_ITEM_UNCHECKED = 0;
    public static final int LIST_ITEM_CHECKED = 1;
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_DELETED = 2;

    /**
     * The settings table stores key/value rows; the SETTINGS_KEY_* strings below are the keys, and
     * most of them have a matching default constant.
     */
    public static final String SETTINGS_TABLE_NAME = "hpln_settings";
    public static final String SETTINGS_FIELD_ID = "_id";
    public static final String SETTINGS_FIELD_KEY = "SE_KEY";
    public static final String SETTINGS_FIELD_VALUE = "SE_VALUE";

    //---------------------BEGIN Server URLs------------------------//

    public static final String SETTINGS_KEY_SERVER_LOGIN_URL = "slu";
    /**
     * Each server URL setting pairs a short key (slu, scu, sfu, scp, ssu, tsu) with a *_DEFAULT
     * value; the SERVER_RESPONSE_KEY_* codes further down name the same URLs in server replies.
     */
    public static final String SETTINGS_VALUE_SERVER_LOGIN_URL_DEFAULT = "https://server.example/AppServer/account/login";

    public static final String SETTINGS_KEY_SERVER_CREATE_ACCOUNT_URL = "scu";
    public static final String SETTINGS_VALUE_SERVER_CREATE_ACCOUNT_URL_DEFAULT = "https://server.example/AppServer/account/createAccount";

    public static final String SETTINGS_KEY_SERVER_FORGOT_PASSWORD_URL = "sfu";
    public static final String SETTINGS_VALUE_SERVER_FORGOT_PASSWORD_URL_DEFAULT = "https://server.example/AppServer/account/forgotPassword";

    public static final String SETTINGS_KEY_SERVER_CHANGE_PASSWORD_URL = "scp";
    public static final String SETTINGS_VALUE_SERVER_CHANGE_PASSWORD_URL_DEFAULT = "https://server.example/AppServer/account/changePassword";

    public static final String SETTINGS_KEY_SERVER_SYNC_URL = "ssu";
    public static final String SETTINGS_VALUE_SERVER_SYNC_URL_DEFAULT = "https://server.example/AppServer/sync/sync";

    public static final String SETTINGS_KEY_SERVER_TIME_CHECK_URL = "tsu";
    public static final String SETTINGS_VALUE_SERVER_TIME_CHECK_URL_DEFAULT = "http://server.example/AppServer/time/time";

    //---------------------END Server URLs------------------------//

    public static final String SETTINGS_KEY_USERNAME = "u";
    /**
     * The default username and password are fixed strings, so a settings row still holding these
     * defaults has not been given real credentials.
     */
    public static final String SETTINGS_VALUE_USERNAME_DEFAULT = "TEMP";

    public static final String SETTINGS_KEY_PASSWORD = "p";
    public static final String SETTINGS_VALUE_PASSWORD_DEFAULT = "TEMPPASS";

    public static final String SETTINGS_KEY_PERSONAL_PASSWORD = "p_p";
    /**
     * Short settings keys; each must stay unique in the key column, because a repeated key would
     * make two settings share one row.
     */
    public static final String SETTINGS_KEY_LAST_ACCESSED = "l_a";
    public static final String SETTINGS_KEY_CATEGORY_SORT_TYPE = "c_s";
    public static final String SETTINGS_KEY_ITEM_SORT_TYPE = "i_s";
    public static final String SETTINGS_KEY_MYLISTS_SORT_TYPE = "myl_s";

    public static final String SETTINGS_KEY_CHECKED_BEHAVIOR_TYPE = "i_cb";
    public static final String SETTINGS_KEY_LAST_PICKED_MEASUREMENT_UNIT = "l_mu";
    public static final String SETTINGS_VALUE_LAST_PICKED_MEASUREMENT_UNIT = "13";

    public static final String SETTINGS_KEY_BETA_FLAG = "beta";
    public static final String SETTINGS_KEY_LAST_BACKUP = "l_b";

    public static final String SETTINGS_KEY_EXPORT_LOCATION = "ex_p";

    /**
     * Computed in int: 7 * 24 * 60 * 60 * 1000 = 604,800,000, under the int maximum of
     * 2,147,483,647. A 30-day interval written the same way (2,592,000,000) would overflow, so a
     * larger interval needs a long literal such as 1000L.
     */
    public static final long BACKUP_REMINDER_INTERVAL = 7 * 24 * 60 * 60 * 1000; //week
    public static final String SETTINGS_KEY_LAST_TIME_CHECK = "l_ts";
    /**
     * -1 marks a failed time check, so a stored time of -1 must not be read as an elapsed time.
     */
    public static final int SETTINGS_VALUE_LAST_TIME_CHECK_UNSUCCESSFUL = -1;

    public static final String SETTINGS_KEY_TIME_CHECK_INTERVAL = "ts_i";
    /**
     * Two days, written as the same int product as BETA_INCREMENT: 172,800,000 ms.
     */
    public static final long SETTINGS_VALUE_TIME_CHECK_INTERVAL_DEFAULT =  2 * 24 * 60 * 60 * 1000;

    /**
     * Checked-item display modes 0 to 3; sort settings below use 0 (ascending), 1 (descending) and
     * 2 (manual).
     */
    public static final int SETTINGS_VALUE_CHECKED_BEHAVIOR_HIDE_CHECKED = 0;
    public static final int SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_BOTTOM = 1;
    public static final int SETTINGS_VALUE_CHECKED_BEHAVIOR_MOVE_CHECKED_TOP = 2;
    public static final int SETTINGS_VALUE_CHECKED_BEHAVIOR_SHOW_ALL = 3;
    public static final int SETTINGS_VALUE_SORT_ASC = 0;
    public static final int SETTINGS_VALUE_SORT_DESC = 1;
    public static final int SETTINGS_VALUE_SORT_MANUAL = 2;
    public static final String SETTINGS_VALUE_BETA_DEFAULT = "1416027600000";
    /**
     * Request and result codes are compared as plain integers, so any code that dispatches on them
     * relies on the numeric values; reusing a number in one dispatch makes the two cases
     * indistinguishable.
     */
    public static final int REQUEST_FROM_ITEM_LIST_SCREEN = 25;
    public static final int REQUEST_FROM_ITEM_LIST_REARRANGE_SCREEN = 28;
    public static final int REQUEST_FROM_CATEGORY_LIST_REARRANGE_SCREEN = 29;
    public static final int REQUEST_SPEECH_RECOGNIZER = 30;
    public static final int REQUEST_FROM_ITEM_EDIT_SCREEN = 31;
    public static final int REQUEST_ITEM_TITLE_SPEECH_RECOGNIZER = 32;
    public static final int REQUEST_ITEM_NOTES_SPEECH_RECOGNIZER = 33;
    public static final int REQUEST_MYLISTS_TITLE_SPEECH_RECOGNIZER = 34;
    public static final int REQUEST_SELECT_TEMPLATE = 35;
    public static final int RESULT_SELECTED_TEMPLATE = 36;
    public static final int REQUEST_IMPORT_LIST_TITLE_SPEECH_RECOGNIZER = 38;
    public static final int RESULT_IMPORT_LIST_CREATE_SUCCESS = 39;
    public static final int REQUEST_IMPORT_LIST_CREATE = 40;
    public static final int RESULT_BACKUP_LOC_UPDATED = 41;
    public static final int REQUEST_EDIT_BACKUP_LOCATION = 42;
    public static final int REQUEST_SAVE_LIST_SCREEN = 43;
    public static final int REQUEST_CATEGORY_TITLE_SPEECH_RECOGNIZER = 44;
    public static final int REQUEST_CATEGORY_EDIT_SCREEN = 45;
    public static final int REQUEST_CLOUD_LOGIN_SCREEN = 46;
    public static final int RESULT_CLOUD_LOGIN_SUCCESSFUL_SCREEN = 47;
    public static final int REQUEST_CLOUD_CREATE_ACCOUNT_SCREEN = 48;
    public static final int RESULT_CLOUD_LOGIN_CREATE_ACCOUNT_SCREEN = 49;
    public static final int RESULT_CLOUD_CREATE_ACCOUNT_SUCCESSFUL_SCREEN = 50;
    public static final int RESULT_CLOUD_LOGIN_FORGOT_PASSWORD_SCREEN = 51;
    public static final int REQUEST_CLOUD_UPDATE_LOCAL_PASSWORD_SCREEN = 52;
    public static final int RESULT_CLOUD_UPDATE_LOCAL_PASSWORD_SUCCESSFUL_SCREEN = 53;
    public static final int REQUEST_SHARE_LIST_ADD_ACCOUNT = 54;
    public static final int REQUEST_SHARE_LIST_SCREEN = 67;
    public static final int RESULT_SHARE_LIST_ADD_ACCOUNT_SUCCESS = 66;

    public static final int RESULT_DISPLAY_SHARE_LIST_SCREEN = 65;

    /**
     * Sync outcome codes 55 to 58, plus 51 and 52.
     */
    public static final int SYNC_RESPONSE_SUCCESS = 55;
    public static final int SYNC_RESPONSE_SERVER_VERSION_LOWER_THAN_CLIENT = 56;
    public static final int SYNC_RESPONSE_LIST_SYNC_FAILURE = 57;
    public static final int SYNC_RESPONSE_CLIENT_INTERNAL_FAILURE = 58;
    public static final int SYNC_RESPONSE_SERVER_VERSION_MISMATCH = 52;
    public static final int SYNC_RESPONSE_LIST_LOCKED = 51;

    /**
     * The separator and equals tokens for splitting a server response into key/value pairs; the
     * one-letter keys below name the entries.
     */
    public static final String SERVER_RESPONSE_KEY_SEPARATOR = ",";
    public static final String SERVER_RESPONSE_KEY_EQUALS = "=";

    /**
     * t, u and v carry the current time, the time-check interval and the time-check URL.
     */
    public static final String SERVER_RESPONSE_KEY_CURRENT_TIME = "t";
    public static final String SERVER_RESPONSE_KEY_TIME_CHECK_INTERVAL = "u";
    public static final String SERVER_RESPONSE_KEY_TIME_CHECK_URL = "v";

    /**
     * One-letter response keys for the account and sync URLs; each differs from t, u and v.
     */
    public static final String SERVER_RESPONSE_KEY_LOGIN_URL = "s";
    public static final String SERVER_RESPONSE_KEY_CREATE_ACCOUNT_URL = "y";
    public static final String SERVER_RESPONSE_KEY_FORGOT_PASSWORD_URL = "z";
    public static final String SERVER_RESPONSE_KEY_CHANGE_PASSWORD_URL = "x";

    public static final String SERVER_RESPONSE_KEY_SYNC_URL = "w";

    /**
     * Owner status 1 or 2; 0 matches neither.
     */
    public static final int OWNER_STATUS_IS_OWNER = 1;
    public static final int OWNER_STATUS_IS_NOT_OWNER = 2;

    /**
     * Change-password results use the 61 to 64 range, so they are separate from the
     * forgot-password (71 to 74) and create-account (80 to 82) results.
     */
    public static final int CHANGE_PASSWORD_STATUS_PASSWORD_SIZE_INCORRECT = 61;
    public static final int CHANGE_PASSWORD_STATUS_EMAIL_DOES_NOT_EXIST = 62;
    public static final int CHANGE_PASSWORD_STATUS_SUCCESSFUL = 63;
    public static final int CHANGE_PASSWORD_CURRENT_PASSWORD_INCORRECT = 64;
    public static final int REQUEST_FROM_CATEGORY_LIST_SCREEN = 290;
    public static final String CALLING_ACTIVITY = "cal_activity";

    /**
     * Create-account codes 80 to 82 and forgot-password codes 71 to 74 are declared in mixed order
     * here, but each group's values stay inside its own range.
     */
    public static final int CREATE_ACCOUNT_STATUS_EMAIL_PASSWORD_SIZE_INCORRECT = 81;
    public static final int FORGOT_PASSWORD_STATUS_EMAIL_SIZE_INCORRECT = 71;
    public static final int CREATE_ACCOUNT_STATUS_SUCCESS = 80;

    public static final int FORGOT_PASSWORD_STATUS_EMAIL_DOES_NOT_EXIST = 72;
    public static final int CREATE_ACCOUNT_STATUS_EMAIL_EXISTS = 82;
    public static final int FORGOT_PASSWORD_STATUS_EMAIL_SUCCESSFUL = 74;
    public static final int FORGOT_PASSWORD_STATUS_EMAIL_UNSUCCESSFUL = 73;

    /**
     * General statuses 94 to 99 sit above all of the account-operation ranges, so a reply code can
     * be checked against these before the operation-specific codes.
     */
    public static final int GENERAL_STATUS_SERVER_MAINTENANCE = 95;
    public static final int GENERAL_STATUS_APP_REQUIRES_UPGRADE = 94;
    public static final int GENERAL_STATUS_INVALID_LOGIN = 97;
    public static final int GENERAL_STATUS_INVALID_ACCESS = 99;

    public static final int GENERAL_STATUS_SERVER_ERROR = 96;
    public static final int GENERAL_STATUS_VALID_LOGIN = 98;
    /**
     * Password length bounds 5 and 50, and an email length bound of 150.
     */
    public static final int PASSWORD_SIZE_INITIAL_LIMIT = 5;

    public static final int PASSWORD_SIZE_MAX_LIMIT = 50;
    public static final int EMAIL_SIZE_LIMIT = 150;
    /**
     * Real deltas start at INITIAL_DELTA (1); UNINITIALIZED_DELTA and UNINITIALIZED_LMD are 0, so
     * a stored 0 marks a value that was never set.
     */
    public static final int INITIAL_DELTA = 1;

    public static final int UNINITIALIZED_DELTA = 0;
    public static final int UNINITIALIZED_LMD = 0;
    /**
     * Activity identifiers 1 to 3, each distinct.
     */
    public static final int MY_LISTS_ACTIVITY = 2;

    public static final int IMPORT_LIST_ACTIVITY = 1;
    public static final int CATEGORY_LIST_ACTIVITY = 3;

    /**
     * Cloud sync state is 1 before initialization and 2 after, so 0 is neither state.
     */
    public static final int CLOUD_SYNC_NOT_INITIALIZED = 1;
    public static final int CLOUD_SYNC_INITIALIZED = 2;

    /**
     * User-list columns use the UL_ prefix and the same triple pattern as the other tables; like
     * them, they link to my lists through "ML_ID".
     */
    public static final String USER_LIST_FIELD_MY_LISTS_LINK_ID = "ML_ID";
    public static final String USER_LIST_FIELD_ID = "_id";
    public static final String USER_LIST_FIELD_MAX_DELTA = "UL_MAX_DELTA";
    public static final String USER_LIST_FIELD_APP_ID = "UL_APP_ID";
    public static final String USER_LIST_FIELD_APP_ID_DELTA = "UL_APP_ID_DELTA";
    public static final String USER_LIST_FIELD_APP_ID_LMD = "UL_APP_ID_LMD";

    public static final String USER_LIST_FIELD_EMAIL_ID = "UL_EMAIL_ID";
    public static final String USER_LIST_FIELD_ORDER = "UL_ORDER";
    public static final String USER_LIST_FIELD_ORDER_DELTA = "UL_ORDER_DELTA";
    public static final String USER_LIST_FIELD_ORDER_LMD = "UL_ORDER_LMD";

    public static final String USER_LIST_FIELD_STATUS = "UL_STATUS";
    public static final String USER_LIST_FIELD_STATUS_DELTA = "UL_STATUS_DELTA";
    public static final String USER_LIST_FIELD_STATUS_LMD = "UL_STATUS_LMD";
    public static final String USER_LIST_FIELD_OWNER_STATUS = "UL_O_STATUS";
    public static final String USER_LIST_FIELD_OWNER_STATUS_DELTA = "UL_O_STATUS_DELTA";
    public static final String USER_LIST_FIELD_OWNER_STATUS_LMD = "UL_O_STATUS_LMD";
    public static final String USER_LIST_TABLE_NAME = "hpln_user_list";
    public static final String USER_LIST_QUERY = "uc_ulist_query";
    /**
     * Parameter names for requests sent to the server: the sync payload, email address, password
     * and current password.
     */
    public static final String SERVER_REQUEST_KEY_SYNC_CONTENT = "syncContent";
    public static final String SERVER_REQUEST_KEY_EMAIL_ADDRESS = "emailId";
    public static final String SERVER_REQUEST_KEY_PASSWORD = "password";
    public static final String SERVER_REQUEST_KEY_CURRENT_PASSWORD = "currentPassword";

    public static final String AD_TEST_DEVICE_ID_1 = "12FDE823B349793535F07CA7B9321D27";
    public static final String AD_TEST_DEVICE_ID_2 = "8BE8F5D33B7765DA1E536385D2732087";
    public static final String AD_TEST_DEVICE_ID_3 = "8BE8F5D33B7765DA1E536385D2732087";
    public static final int APP_ID = 49;

    /**
     * Log tags, each prefixed "uc_" and each different, so log output from each area can be
     * filtered separately.
     */
    public static final String LOG_DB_ON_UPDATE = "uc_onupdate";
    public static final String LOG_DB_ON_CREATE = "uc_oncreate";
    public static final String LOG_SYNC_UPDATE = "uc_syncupdate";
    public static final String LOG_UNABLE_TO_LOCATE = "uc_unable_tolocate";
    public static final String LOG_CATEGORY_UPDATE = "uc_cat_update";
    public static final String LOG_CATEGORY_QUERY = "uc_cat_query";
    public static final String LOG_ITEM_QUERY = "uc_item_query";
    public static final String LOG_MYLISTS_QUERY = "uc_mylists_query";
    public static final String LOG_SETTINGS_QUERY = "uc_settings_query";
    public static final String LOG_FILE_IO = "uc_fileio";
    public static final String LOG_COPY_MOVE = "uc_cop_mov";
    public static final String LOG_ITEM_UPDATE = "uc_item_update";
    public static final String LOG_IAP = "uc_google_iap";

    public static final String AD_TAG = "AD_TAG";
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Result codes for returning to a screen; RESULT_SESSION_TIMEOUT is 21 and the display results
     * are 22, 23, 26, 37 and 68.
     */
    public static final int REQUEST_MY_LISTS_FROM_LOGIN = 25;
    public static final int RESULT_REQUEST_MY_LISTS = 120;

    /**
     * 148 follows the in-app purchase codes 146 and 147 defined near the top of the class.
     */
    public static final int REQUEST_MY_LISTS_EDIT_SCREEN = 148;

    public static final int RESULT_DISPLAY_MY_LISTS_SCREEN = 23;
    public static final int RESULT_SESSION_TIMEOUT = 21;
    public static final int RESULT_DISPLAY_CATEGORY_LIST_SCREEN = 22;
    public static final int RESULT_DISPLAY_ITEM_LIST_SCREEN = 26;
    public static final int RESULT_DISPLAY_IMPORT_LIST_SCREEN = 37;
    public static final int RESULT_CLOUD_INITIALIZE = 68;

}
