/*
 * Buffers GPS track points in files in an app-private folder and uploads finished files to the
 * server. write appends each point on a single background thread and moves the current file into
 * an upload queue once it reaches the size limit. It then tries to upload the oldest queued file.
 * Files already in the folder at construction are queued, so they are sent again. A successful
 * upload deletes the file, while a failed one keeps it queued and pauses the background thread for
 * a minute.
 */
package sedi.android.gps;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sedi.android.http_server_client.HttpServerManager;
import sedi.android.http_server_client.Server;
import sedi.android.utils.LogUtil;
import sedi.driverclient.SeDiDriverClient;

public class GpsTrackSender {
    /**
     * Cleared before each upload attempt, and set when the server's failure message contains "Need
     * licence key".
     */
    public static boolean sHasBadKeyMessage = false;
    private static GpsTrackSender ourInstance;

    public static GpsTrackSender getInstance(Context context) {
        if(ourInstance == null){
            ourInstance = new GpsTrackSender(context);
        }
        return ourInstance;
    }

    /**
     * Every file already in the folder is queued for upload, including one that was still being
     * written, because the current file name is not kept across instances.
     */
    private GpsTrackSender(Context context) {
        mContext = context;
        mFolder = new File(context.getFilesDir() + File.separator + FOLDER_NAME);
        if (!mFolder.exists())
            mFolder.mkdir();
        File[] files = mFolder.listFiles();
        if (files.length > 0)
            for (File file : files) {
                mFiles.add(file);
            }
    }

    public void  write(final GpsTrackData aGpsTrackData) {
        // Points are recorded only while the client instance exists and is fully authorized;
        // otherwise the point is dropped.
        if (SeDiDriverClient.Instance != null && SeDiDriverClient.IsFullAuthorized && aGpsTrackData != null) {
            // The current file gets a random UUID name the first time it is needed and again after
            // each rollover.
            if (mWritingFile == null) {
                String fileName =  UUID.randomUUID().toString(); //Генерация уникального идентификатора
                mWritingFile = new File(mFolder.getAbsolutePath() + File.separator + fileName);
            }
            try {
                if (!mWritingFile.exists())
                    mWritingFile.createNewFile();
                if (mWritingFile.exists()) {
                    // The single-thread executor runs appends and uploads one at a time, in
                    // submission order, off the caller's thread.
                    mPoolExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            FileWriter fileWriter;
                            // An earlier task may have rolled the file over and cleared it, so a
                            // fresh name is made here.
                            if (mWritingFile == null)
                                mWritingFile = new File(mFolder.getAbsolutePath() + File.separator + UUID.randomUUID().toString());
                            try {
                                fileWriter = new FileWriter(mWritingFile, true);
                                try {
                                    fileWriter.append(aGpsTrackData.toString());
                                    fileWriter.flush();
                                } catch (IOException e) {
                                    LogUtil.log(2, e.getMessage());
                                } finally {
                                    fileWriter.close();
                                }
                            } catch (IOException e) {
                                LogUtil.log(2, e.getMessage());
                            }

                            // Because of integer division, rollover happens at 20480 bytes: 20479
                            // / 1024 is 19 and 20480 / 1024 is 20. The finished file joins the
                            // upload queue, and the next point starts a new file.
                            if (mWritingFile.length() / 1024 >= MAX_FILE_SIZE) {
                                mFiles.add(mWritingFile);
                                mWritingFile = null;
                            }

                            // An upload is attempted after every appended point, but only
                            // completed files are ever in the queue.
                            sendFileToServer();
                        }
                    });
                }
            } catch (IOException e) {
                LogUtil.log(2, e.getMessage());
            }
        }
    }

    private void sendFileToServer(){
        if ((serverSenderThread == null || !serverSenderThread.isAlive()) &&
                !mFiles.isEmpty()) {
                // The oldest queued file is sent first, and later files wait until it uploads.
                File tmpfile = mFiles.get(0);
                if(tmpfile == null)
                    mFiles.remove(0);
            try {
                sHasBadKeyMessage = false;
                Server server = HttpServerManager.GetInstance().sendGpsTrack(mContext, tmpfile);
                if (server != null) {
                    if (!server.getServerResponce()) {
                        LogUtil.log(2, server.getServerResponceMessage());
                        if(server.getServerResponceMessage().contains("Need licence key"))
                            sHasBadKeyMessage = true;
                        // This sleeps on the executor thread, so queued appends wait up to a
                        // minute behind a failed upload.
                        Thread.sleep(SEND_TIMEOUT);
                    } else {
                        // Only a confirmed response removes the file from the queue and deletes it
                        // from disk.
                        mFiles.remove(tmpfile);
                        if (tmpfile.exists())
                            tmpfile.delete();
                    }
                }
            } catch (Exception e) {
                LogUtil.log(2, e.getMessage());
            }
        }
    }

    /**
     * Finished files awaiting upload, oldest first; after construction the list changes only
     * inside executor tasks.
     */
    private List<File> mFiles = new ArrayList<File>();
    private File mFolder;
    private File mWritingFile;
    private final int MAX_FILE_SIZE = 20; //20KB
    private final int SEND_TIMEOUT = 60 * 1000; // минута
    private Context mContext;
    private Thread serverSenderThread = new Thread();
    private final String FOLDER_NAME = "TRACK";
    private ExecutorService mPoolExecutor = Executors.newSingleThreadExecutor();
}
