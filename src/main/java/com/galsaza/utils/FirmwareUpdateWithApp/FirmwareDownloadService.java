/*
 * Runs a background thread that polls a record file of pending firmware downloads and fetches each
 * listed URL with FileDownloader. When a download completes, completeDownload checks the file
 * against the folder's md5.txt and removes its line from the record. The record file and the
 * FileIo.syncLock monitor are shared by the loop and completeDownload, and the currentUrl and
 * currentFileName fields are shared by the loop, the download callback and the catch blocks. When
 * the last line for a folder is gone and every listed file that exists matches its checksum,
 * productinfo.txt gets a finish flag; a mismatch deletes the folder. The service is started, never
 * bound, and onDestroy interrupts the loop.
 */
package com.galsaza.utils.FirmwareUpdateWithApp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.utils.FileChecksum;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.FirmwareUpdateWithApp.download.DownloadListener;
import com.galsaza.utils.FirmwareUpdateWithApp.download.FileDownloader;
import com.ixbenix.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareDownloadService extends Service {
    /**
     * Passed unchanged as the last FileDownloader argument for every record line.
     */
    private final int downloadLimit = 1;
    private Context context;
    /**
     * Holds the most recently created downloader, kept so onDestroy can stop it.
     */
    DownloadController downloader = null;
    Thread workerThread = null;
    /**
     * Set for each record line before its download starts. The completion callback and the catch
     * blocks read these fields later, so they act on whichever line was started last.
     */
    String currentUrl = "";
    String currentFileName = "";

    /**
     * Returning null means clients can't bind, so the service runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        DebugLog.logDebug("FirmwareDownloadService","onCreate() executed");
        super.onCreate();
        context = this;

        // Prevents a second worker loop from starting while one already exists.
        if (this.workerThread == null) {
            workerThread = new Thread( new Runnable() {
                @Override
                public void run() {

                    File basePath = new File(FirmwarePaths.baseDir);
                    File downloadrecordPath = new File(FirmwarePaths.downloadRecordFile);
                    // The loop exits once the thread is interrupted. onDestroy sends the
                    // interrupt, and backoff restores the flag if its sleep is cut short.
                    while (!Thread.currentThread().isInterrupted())
                    {
                        try {

                            // Each setup step creates one missing item and then restarts the loop
                            // after 100 ms. As a result, the record file is created only after the
                            // base directory exists.
                            if (!basePath.exists()) {
                                basePath.mkdir();
                                Thread.sleep( 100 );
                                continue;
                            }

                            if (!downloadrecordPath.exists()) {
                                DebugLog.logVerbose( "MUZO-UI", "downloadrecordPath not exists" );
                                downloadrecordPath.createNewFile();
                                Thread.sleep( 100 );
                                continue;
                            }

                            // While DownloadEnvironment reports that it is not ready, the loop
                            // polls every 10 s without touching the record.
                            if ( !DownloadEnvironment.isReady(context) ) {
                                Thread.sleep( 10000 );
                                continue;
                            }

                            String content = "";
                            // The record is read under syncLock so the loop never sees it
                            // half-rewritten by completeDownload.
                            synchronized (FileIo.syncLock) {
                                byte[] bArray = FileIo.readFile(FirmwarePaths.downloadRecordFile);
                                content = new String(bArray, "UTF8");
                            }
                            // An empty record means nothing is pending, so the loop checks again
                            // every 2 s.
                            if (StringUtils.isEmpty( content )) {
                                Thread.sleep( 2000 );
                                continue;
                            }

                            // each record line: <url>>><target name>
                            String[] lines = content.split( "\r\n" );
                            for (String line : lines) {
                                String[] seg = line.split( ">>" );
                                currentUrl = seg[0];
                                currentFileName = seg[1];

                                File dbf = new File(FirmwarePaths.baseDir + "/" + currentFileName);
                                FileDownloader fileDownloader = new FileDownloader(context, currentUrl, dbf, downloadLimit);
                                downloader = fileDownloader;
                                DebugLog.logVerbose("FirmwareDownloadService","start download " + currentUrl + "  file size=" + fileDownloader.getFileSize() );
                                // onComplete passes the shared fields, not values captured for
                                // this line, to completeDownload. A line stays in the record until
                                // completeDownload accepts the file, so a line that fails
                                // verification is downloaded again on the next pass.
                                fileDownloader.download(new DownloadListener() {
                                    @Override
                                    public void onProgress(int currentSize) {
                                        DebugLog.logVerbose("FirmwareDownloadService", "down size =" + currentSize);
                                    }

                                    @Override
                                    public void onComplete() {
                                        DebugLog.logVerbose("FirmwareDownloadService", "download complete" );
                                        LogUtil.logGeneral( "download complete  " + currentUrl + "-----" + currentFileName);
                                        completeDownload( currentUrl, currentFileName );
                                    }
                                });
                            }

                            // Waits 2 s after a full pass before reading the record again.
                            Thread.sleep( 2000 );

                        }
                        catch (InterruptedException e) {
                            // An interrupt during any sleep in the loop ends the thread for good.
                            e.printStackTrace();
                            return;
                        }
                        catch (UnsupportedEncodingException e) {
                            // A UTF8 decoding failure is only logged, and the loop resumes
                            // immediately without a pause.
                            e.printStackTrace();
                        }
                        catch (FileNotFoundException e) {
                            e.printStackTrace();
                            LogUtil.logGeneral("FileNotFoundException   " + currentUrl + "-----" + currentFileName);
                            // Waits 2 s so that a failing line is not retried in a tight loop.
                            backoff();
                            // For URLs containing "jffs2", the failed line is passed to
                            // completeDownload. That removes the line only if verifyFirmware
                            // accepts the file already on disk; lines for other URLs stay for the
                            // next pass.
                            if ( currentUrl.contains( "jffs2" ) ) {
                                LogUtil.logGeneral("FileNotFoundException delete  " + currentUrl + "-----" + currentFileName);
                                completeDownload( currentUrl, currentFileName );
                            }
                        }
                        catch (Exception e) {
                            // Any other failure is handled the same way as a missing file: it is
                            // logged, followed by a 2 s backoff and the "jffs2" check.
                            e.printStackTrace();
                            LogUtil.logGeneral("Exception   " + currentUrl + "-----" + currentFileName);
                            backoff();
                            if ( currentUrl.contains( "jffs2" ) ) {
                                LogUtil.logGeneral("Exception delete  " + currentUrl + "-----" + currentFileName);
                                completeDownload( currentUrl, currentFileName );
                            }
                        }
                    }
                }
            } );
            workerThread.start();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logDebug("FirmwareDownloadService","onDestroy() executed");
        // The interrupt stops the loop at its next check or sleep.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        if (downloader!=null) {
            downloader.stop();
            downloader=null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sleeps 2 s. If interrupted, it sets the interrupt flag again instead of ending the thread
     * here, so the worker's while check exits on its next pass.
     */
    private static void backoff() {
        try {
            Thread.sleep( 2000 );
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }


    /** 校验
     * @param url
     * @param deviceId
     */
    public static boolean verifyFirmware(String url, String deviceId) {
        // Returns false unless the URL has a "/", md5.txt exists and is non-empty in
        // baseDir/<deviceId>, and that folder holds the file named by the URL's last path segment.
        if ( StringUtils.isEmpty( url ) ) {
            return false;
        }
        int index = url.lastIndexOf( "/" );
        if ( index < 0 ) {
            return false;
        }

        String filename = url.substring( index + 1 );
        DebugLog.logVerbose("JAM-UI","firmware verify fileName = " + filename );

        if ( new File( FirmwarePaths.baseDir + "/" + deviceId + "/md5.txt" ).exists() ) {
            String info;
            {
                byte[] bArray = FileIo.readFile( FirmwarePaths.baseDir + "/" + deviceId + "/md5.txt" );
                try {
                    info = new String( bArray, "UTF8" );
                } catch ( UnsupportedEncodingException e ) {
                    e.printStackTrace();
                    return false;
                }
            }

            if ( !StringUtils.isEmpty( info ) ) {
                File dbf = new File( FirmwarePaths.baseDir + "/" + deviceId + "/" + filename );
                if ( dbf.exists() ) {
                    boolean md5Verify = false;
                    boolean fileMatch = false;
                    String checksum = FileChecksum.checksum( dbf );
                    // Each md5.txt line is read as a checksum and a file name separated by two
                    // spaces.
                    String[] lines  = info.split( "\n" );
                    if ( lines != null && lines.length > 0 ) {
                        for ( int i = 0; i < lines.length; i++ ) {
                            String[] md5sum = lines[i].split( "  " );
                            String c = md5sum[0];
                            String f = md5sum[1];
                            // A match with any line's checksum accepts the file, whatever name
                            // that line lists.
                            if ( checksum.equals( c ) ) {
                                md5Verify = true;
                                break;
                            }
                            else if ( filename.equals( f ) ) {
                                fileMatch = true;
                            }
                        }
                        if ( md5Verify ) {
                            return true;
                        }
                        else if ( fileMatch ) {
                            // The file is listed under its own name with a different checksum, so
                            // it is deleted and rejected. For example, file checksum X with the
                            // single line "Y  a.bin" gives false.
                            FileIo.deleteFile( dbf );
                            return false;
                        }
                        else {
                            // The file matches no line by name or by checksum, so it is accepted.
                            // For example, file checksum X with "Y  c.bin" gives true.
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * Called from the download callback and from the catch blocks. syncLock is held through
     * verification, the record rewrite and the folder checks, so the worker never reads a partly
     * written record.
     */
    private void completeDownload( String url, String deviceId ) {

        synchronized (FileIo.syncLock) {
            // The line stays in the record, so the worker downloads it again.
            if ( !verifyFirmware( url, deviceId ) ) {
                return;
            }

            DebugLog.logVerbose("JAM-UI","firmware verify ok" );
            try {
                String result = "";
                int numberOfItemsWithSameDeviceId = 0;
                byte[] bArray = FileIo.readFile(FirmwarePaths.downloadRecordFile);
                String content = new String(bArray, "UTF8");
                String[] lines = content.split("\r\n");
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    String[] arr = line.split(">>");
                    // Drops every line that matches both the URL and the name; each kept line is
                    // rewritten with a trailing CRLF. For example, with "u1>>dev1", "u2>>dev1" and
                    // "u3>>dev2", completing u1/dev1 keeps two lines and counts one for dev1, so
                    // the method returns early.
                    if ( !url.equals( arr[0] ) || !deviceId.equals( arr[1] ) ) {
                        result += line + "\r\n";
                        if ( deviceId.equals( arr[1] ) ) {
                            numberOfItemsWithSameDeviceId ++;
                        }
                    }
                }
                FileIo.writeFile(result, FirmwarePaths.downloadRecordFile);


                // other downloads for this device are still pending
                if ( numberOfItemsWithSameDeviceId != 0 ) {
                    return;
                }

                // Every download for this folder is now finished, so each listed file is checked
                // again.
                if ( new File( FirmwarePaths.baseDir + "/" + deviceId + "/md5.txt" ).exists() ) {
                    String info;
                    {
                        bArray = FileIo.readFile( FirmwarePaths.baseDir + "/" + deviceId + "/md5.txt" );
                        info = new String( bArray, "UTF8" );
                    }

                    if ( !StringUtils.isEmpty( info ) ) {
                        lines  = info.split( "\n" );
                        for (int i = 0; i < lines.length; i++) {
                            String[] md5sum = lines[i].split( "  " );
                            String c = md5sum[0];
                            String f = md5sum[1];

                            File dbf = new File( FirmwarePaths.baseDir + "/" + deviceId + "/" + f );
                            if ( dbf.exists() ) {
                                // A listed file that is missing is skipped. One that exists with a
                                // wrong checksum discards the whole folder and skips the finish
                                // flag.
                                if ( !FileChecksum.checksum( dbf ).equals( c ) ) {
                                    // remove <deviceid> folder
                                    FirmwareUpdateFlags.deleteFolder( new File( FirmwarePaths.baseDir + "/" + deviceId ) );
                                    return;
                                }
                            }

                        }

                    }
                }


                // mark <productinfo.txt> as completed
                String pi = FirmwarePaths.baseDir + "/" + deviceId + "/productinfo.txt";
                // An empty or missing productinfo.txt is left alone. Otherwise it must parse as
                // JSON, and it is rewritten with "finish" set to "YES"; a parse failure is only
                // printed.
                bArray = FileIo.readFile( pi );
                String digest = new String( bArray, "UTF8" );
                if ( !StringUtils.isEmpty( digest ) ) {
                    JSONObject infoJson = new JSONObject( digest );
                    infoJson.put( "finish", "YES" );
                    FileIo.writeFile( infoJson.toString(), pi );
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
