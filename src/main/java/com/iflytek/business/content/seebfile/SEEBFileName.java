/*
 * Holds a public list of SEEBFileNameInfo records, created empty so callers can add to it
 * directly.
 */
package com.iflytek.business.content.seebfile;

import java.util.ArrayList;

class SEEBFileName {
    public ArrayList<SEEBFileNameInfo> cFileNameArrays;
    
    SEEBFileName() {
        cFileNameArrays        = null;
        cFileNameArrays        = new ArrayList<SEEBFileNameInfo>();
    }
}
