/*
 * Login callback: success passes a result object, failure a message, both tagged with a
 * PARSER_TYPE.
 */
package com.dravavex.locationmap.callbacks;

import com.dravavex.locationmap.utils.PARSER_TYPE;

public interface AuthHandler {

    void onSuccessfulLogin(Object message, PARSER_TYPE parsertype);

    void onLoginFailed(String message, PARSER_TYPE parsertype);
}
