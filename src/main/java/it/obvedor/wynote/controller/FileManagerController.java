/*
 * Builds directory paths on external storage and creates the last directory of each path when it
 * is missing. One lazily created instance keeps the context used to read the app directory name
 * from resources. getLog and getApkDir build on getWyNoteDir, so the app directory is created
 * before anything inside it.
 */
package it.obvedor.wynote.controller;

import android.content.Context;
import android.os.Environment;

import it.obvedor.wynote.R;

import java.io.File;

public class FileManagerController{
    public static final String LOG_DIR = "Logs";

    public static final String DOCUMENT_DIR = "Documents";

    private static FileManagerController instance = null;

    public static FileManagerController getInstance(Context _context) {
        // The first caller's context is the one kept for every later call, whatever context those
        // callers pass.
        if(instance == null) instance = new FileManagerController(_context);
        return instance;
    }

    private final Context _context;

    private FileManagerController(Context _context) {
        this._context = _context;
    }


    public String getLog(){
        // getWyNoteDir runs first and creates the parent, which checkDirExist needs because it
        // makes only one level.
        String log_path =  getWyNoteDir() + LOG_DIR+ File.separator;
        checkDirExist(log_path);
        return log_path;
    }

    private void checkDirExist(String path){
        File file = new File(path);
        // mkdir creates only the last path element, and the path is returned to callers even if
        // creation fails.
        if (!file.exists()) file.mkdir();
    }

    public String getStorageBasePath(){
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
    public String getWyNoteDir(){
        String wynote_path = getStorageBasePath() + getDir()+ File.separator;
        checkDirExist(wynote_path);
        return  wynote_path;
    }

    private String getDir() {
        return _context.getString(R.string.appDir);
    }

    public String getDocumentDir() {
        String document_path = getStorageBasePath() + DOCUMENT_DIR + File.separator;
        checkDirExist(document_path);
        return document_path;
    }

    public String getApkDir(){
        return getWyNoteDir();
    }

}
