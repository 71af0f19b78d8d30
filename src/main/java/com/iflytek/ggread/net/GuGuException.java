package com.iflytek.ggread.net;

import android.content.Context;

import com.iflytek.ggread.GuGuApp;
import com.mftxtxs.novel.R;

import java.io.IOException;

import org.json.JSONException;

/**
 * Error handed to the views. The code tells where the message comes from: a positive code is the
 * server's status or the HTTP code, and the message is then the server's own text; -2000 marks a
 * reply whose JSON could not be read; 0 marks a local error.
 */
public class GuGuException extends Exception {

    /**
     * The reply's JSON does not have the expected structure.
     */
    private static final int CODE_STRUCTURE_ERROR = -2000;

    /**
     * A local error, such as a failed connection.
     */
    private static final int CODE_LOCAL_ERROR = 0;

    private int code;

    public GuGuException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public GuGuException(String msg) {
        this(CODE_LOCAL_ERROR, msg);
    }

    public int getCode() {
        return code;
    }

    /**
     * Wraps a failure in a GuGuException whose message can be shown to the user. An IOException
     * is a network failure. Any other exception comes from reading the reply or the data (a JSON
     * error, a missing node, a Gson error), so it gets the structure error text; a JSONException
     * also gets the structure code. A GuGuException is returned as it is.
     */
    public static GuGuException getException(Throwable e) {
        // Returned as it is, so its code and the server's text are kept.
        if (e instanceof GuGuException) {
            return (GuGuException) e;
        }
        // Messages come from app resources, so GuGuApp must be set up before this runs.
        Context context = GuGuApp.getApp();
        GuGuException exception;
        if (e instanceof IOException) {
            exception = new GuGuException(CODE_LOCAL_ERROR, context.getString(R.string.net_err));
        } else if (e instanceof JSONException) {
            exception = new GuGuException(CODE_STRUCTURE_ERROR, context.getString(R.string.response_structure_err));
        } else {
            // These failures get the structure text but the local code 0, so the code alone does
            // not mark them as structure errors.
            exception = new GuGuException(CODE_LOCAL_ERROR, context.getString(R.string.response_structure_err));
        }
        // The original failure stays reachable through getCause for logging.
        exception.initCause(e);
        return exception;
    }

    /**
     * Turns any exception met while loading into the GuGuException that the views show.
     */
    public static GuGuException handleException(Exception e) {
        return getException(e);
    }
}
