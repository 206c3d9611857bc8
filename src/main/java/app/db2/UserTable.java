/*
 * Describes the local "user" table to the TableSchema base class. It lists its column keys, their
 * SQL types in a parallel array, and its table name, and it declares no index columns. The base
 * class reads this schema through the overridden getters rather than through the constants
 * directly.
 */
package app.db2;

import com.elnoren.core.dao.TableSchema;

public final class UserTable extends TableSchema {
    /**
     * Each value is the stored column key and must be used exactly as written. Several differ from
     * their constant's spelling, such as "invitecode" and "unitID".
     */
    public static final String ACCOUNT_INFO = "accountInfo";
    public static final String ACCOUNT_TYPE = "accountType";
    public static final String AVATAR_URL = "avatarUrl";
    public static final String BOUND_ACCOUNT = "boundAccount";
    public static final String CODE_INFO = "codeInfo";
    public static final String CODE_INFOS = "codeInfos";
    public static final String CONTROL_INFO = "controlInfo";
    public static final String COPY_RIGHT = "copyRight";
    public static final String CX_ID = "cxId";
    public static final String DEPARTMENT = "department";
    public static final String EMAIL = "email";
    public static final String ID = "id";
    public static final String INDUSTRY = "industry";
    public static final String INVITE_CODE = "invitecode";
    public static final String IS_CERTIFY = "isCertify";
    public static final String JSON_STRING = "jsonString";
    public static final String NAME = "name";
    public static final String NICK_NAME = "nickName";
    public static final String PASSWORD = "password";
    public static final String PHONE = "phone";
    public static final String PUID = "puid";
    public static final String REAL_NAME = "realName";
    public static final String RIGHTS = "rights";
    public static final String ROLE_ID = "roleId";
    public static final String SEX = "sex";
    public static final String TYPE = "type";
    public static final String UNIT_CONFIG = "unitConfig";
    public static final String UNIT_CONFIG_INFO = "unitConfigInfo";
    public static final String UNIT_ID = "unitID";
    /**
     * Not part of COLUMNS; its value matches the name returned by getTableName.
     */
    public static final String USER = "user";

    /**
     * Order matters because COLUMN_TYPES is matched to it by index. Adding, removing or reordering
     * a key here means editing COLUMN_TYPES at the same position.
     */
    public static final String[] COLUMNS = new String[]{UNIT_ID, ID, PUID, NAME, PASSWORD, CX_ID, ROLE_ID, REAL_NAME, NICK_NAME, DEPARTMENT, EMAIL, PHONE, AVATAR_URL, SEX, ACCOUNT_TYPE, TYPE, RIGHTS, JSON_STRING, INVITE_CODE, CODE_INFO, UNIT_CONFIG, CODE_INFOS, UNIT_CONFIG_INFO, COPY_RIGHT, CONTROL_INFO, ACCOUNT_INFO, IS_CERTIFY, BOUND_ACCOUNT, INDUSTRY};
    /**
     * Holds 29 entries, one per COLUMNS entry, so entry i is the type of COLUMNS[i]. For example,
     * indexes 14 to 16 give ACCOUNT_TYPE, TYPE and RIGHTS integer, and index 28 gives INDUSTRY
     * integer. Each type string starts with a space.
     */
    public static final String[] COLUMN_TYPES = new String[]{" text", " text", " text", " text", " text", " text", " text", " text", " text", " text", " text", " text", " text", " text", " integer", " integer", " integer", " text", " text", " text", " text", " text", " text", " integer", " text", " text", " text", " text", " integer"};

    public UserTable() {
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public String[] getIndexColumns() {
        // Returns null rather than an empty array, so any caller must treat null as meaning no
        // index columns.
        return null;
    }

    @Override
    public String getTableName() {
        return "user";
    }

    @Override
    public String[] getUniqueColumns() {
        return COLUMN_TYPES;
    }
}
