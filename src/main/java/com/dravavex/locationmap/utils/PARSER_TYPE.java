package com.dravavex.locationmap.utils;

/**
 * Tells a ResultHandler which request a result belongs to.
 */
public enum PARSER_TYPE {
    /**
     * Each value names one request, so a handler switching on it must cover any value added here.
     */
    UPDATE_USER_PROFILE,
    CREATE_GROUP,
    GET_GROUPS,
    REFRESH_USER_LINKS,
    BLOCK_USER,
    UN_BLOCK_USER,
    UPDATE_MEMBER_STATUS
}
