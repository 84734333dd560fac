package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.FileOutputStream;

public class FileLoader {

    public static final int MEDIA_DIR_CACHE = 4;

    private final int currentAccount;
    private static volatile FileLoader[] Instance = new FileLoader[UserConfig.MAX_ACCOUNT_COUNT];

    public static FileLoader getInstance(int num) {
        FileLoader localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (FileLoader.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new FileLoader(num);
                }
            }
        }
        return localInstance;
    }

    public FileLoader(int instance) {
        currentAccount = instance;
    }

    public static File getDirectory(int type) {
        return ApplicationLoader.applicationContext.getCacheDir();
    }

    public static String fixFileName(String fileName) {
        return fileName == null ? null : fileName.replaceAll("[\u0001-\u001f<>\u202E:\"/\\\\|?*\u007f]+", "").trim();
    }

    /**
     * dc_id + "_" + id, with the extension of the document's file name.
     */
    public static String getAttachFileName(TLRPC.Document document) {
        if (document == null) {
            return "";
        }
        String name = document.file_name != null ? document.file_name : "";
        int dot = name.lastIndexOf('.');
        return document.dc_id + "_" + document.id + (dot >= 0 ? name.substring(dot) : "");
    }

    public static File getPathToAttach(TLRPC.Document document, boolean saveAsCache) {
        return new File(getDirectory(MEDIA_DIR_CACHE), getAttachFileName(document));
    }

    /**
     * Fetches the document's bytes from the server into its path; a theme's file goes to
     * files/remote[theme id].attheme. fileLoaded (attach name, path) is posted when the load ends,
     * whether or not the bytes came.
     */
    public void loadFile(TLRPC.Document document, Object parentObject, int priority, int cacheType) {
        File path = parentObject instanceof TLRPC.TL_theme ? new File(ApplicationLoader.getFilesDirFixed(), "remote" + ((TLRPC.TL_theme) parentObject).id + ".attheme") : getPathToAttach(document, true);
        TLRPC.TL_upload_getFile req = new TLRPC.TL_upload_getFile();
        req.location = new TLRPC.TL_inputDocumentFileLocation();
        req.location.id = document.id;
        req.limit = document.size;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.TL_upload_file) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(((TLRPC.TL_upload_file) response).bytes);
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.fileLoaded, getAttachFileName(document), path);
        });
    }
}
