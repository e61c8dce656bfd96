/*
 * General result callback: a finished result object or an error message, each tagged with a
 * PARSER_TYPE.
 */
package com.dravavex.locationmap.callbacks;

import com.dravavex.locationmap.utils.PARSER_TYPE;

public interface ResultHandler {

    void onFinish(Object message, PARSER_TYPE parsertype);

    void onError(String message, PARSER_TYPE parsertype);
}
