/*
 * Holds one process-wide registry of FileDownloader tasks keyed by an int, so separate screens can
 * look up the same download. It also gives the folder that downloads go to under external storage.
 */
package com.velnovo.bazili.instance;

import android.content.Context;
import android.os.Environment;

import com.velnovo.bazili.lib.util.FileDownloader;

import java.io.File;
import java.util.HashMap;

public class DownloadInstance {
    private static final DownloadInstance ourInstance = new DownloadInstance();
    private HashMap<Integer, FileDownloader> downloadTaskMap= new HashMap<>();

    private DownloadInstance() {
    }

    public static DownloadInstance getInstance() {
        return ourInstance;
    }

    public File getFile(Context context) {
        File mainFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/com.telcast.team");
        File mediaFile = new File(mainFolder, ".apk");
        // mkdirs creates every missing folder in the path, the final .apk entry included, so the
        // returned File is a directory.
        mediaFile.mkdirs();
        return mediaFile;

    }


    /**
     * A task added under a key already in use replaces the earlier one.
     */
    public void addTask(FileDownloader task, int key) {
        downloadTaskMap.put(key, task);
    }

    public void removeTask(int key) {
        downloadTaskMap.remove(key);
    }

    /**
     * Returns null when no task is stored under key.
     */
    public FileDownloader getTask(int key) {
        for (Integer taskKey : downloadTaskMap.keySet()) {
            FileDownloader task = downloadTaskMap.get(taskKey);
            if (task != null && taskKey == key) {
                return task;
            }
        }
        return null;
    }


}
