/*
 * Pairs one name string with a list of further name strings; the list starts empty.
 */
package com.iflytek.business.content.seebfile;

import java.util.ArrayList;

class SEEBFileNameInfo {
    public  String pFileName;
    public ArrayList<String> cChildFileNameArrays;
    
    SEEBFileNameInfo() {
        // Stays null until a caller assigns it.
        pFileName = null;
        cChildFileNameArrays = null;
        cChildFileNameArrays = new ArrayList<String>();
    }
}
