/*
 * Queues URL downloads and runs them on up to three worker threads, fanning each finished download
 * out to every listener registered for that URL. download() records a save path and listener pair
 * under the URL, appends a new URL to a FIFO queue, then tryStart() starts or wakes the workers.
 * Each worker takes the head URL and its listener list out of the shared map under mMapLock,
 * streams it into a temporary file, then copies that file to each listener's save path and reports
 * success or failure. The map, the queue and each worker's in-progress URL and list are guarded by
 * mMapLock. A worker that finds the queue empty past the idle period ends, and the next tryStart()
 * replaces it.
 */
package com.ixvebex.android.utils;

import android.os.Environment;

import com.tencent.mm.sdk.platformtools.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleDownloader implements IDownloader {
    static final String TAG = "SimpleDownloader";
    
    /**
     * Size of mLoadThreadLst, so at most this many downloads run at the same time.
     */
    static final int MAXN_THREAD_CNT = 3;
    
    final Object mMapLock = new Object();
    
    /**
     * Keys match the URLs in mLoadQueue; every path that adds, takes or drops a URL updates both
     * together.
     */
    Map<String, List<DownloadParam>> mUrlParamsMap = new HashMap<String, List<DownloadParam>>();
    
    /**
     * Each URL appears once, because download() only appends it when it first enters
     * mUrlParamsMap.
     */
    List<String> mLoadQueue = new ArrayList<String>();
    
    /**
     * Slots stay null until the first tryStart(); a stopped thread's slot is refilled with a new
     * thread.
     */
    LoadThread[] mLoadThreadLst = new LoadThread[MAXN_THREAD_CNT];
        
    /**
     * A second request for a URL that is still queued joins its list, so the file is fetched once
     * for all of them. The same listener object on the same URL is ignored even with a different
     * save path. A URL already taken by a worker is no longer in the map, so asking again queues a
     * fresh download.
     */
    @Override
    public void download(String url, String savePath, IDownloadListener listener) {
        Log.v(TAG, "start load url : " + url);        
        synchronized (mMapLock) {
            List<DownloadParam> lsnList = null;
            if (mUrlParamsMap.containsKey(url)) {
                lsnList = mUrlParamsMap.get(url);                
            } else {
                lsnList = new ArrayList<DownloadParam>();
                mUrlParamsMap.put(url, lsnList);
                mLoadQueue.add(url);
            }
            for (DownloadParam param : lsnList) {
                if (param.listener == listener) {
                    Log.i(TAG, "already in the queue");
                    return;
                }
            }
            DownloadParam param = new DownloadParam();
            param.savePath = savePath;
            param.listener = listener;
            lsnList.add(param);
            Log.v(TAG, "queue size: " + mLoadQueue.size());
            // Runs while holding mMapLock, so workers blocked on that lock in run() see the new
            // entry only after this returns.
            tryStart();
        }
    }

    /**
     * Drops the listener, matched by identity, from any worker currently downloading this URL,
     * then from the pending list. When the pending list becomes empty, the URL leaves the queue as
     * well.
     */
    @Override
    public void cancel(String url, IDownloadListener listener) {
        synchronized (mMapLock) {
            for (int i = 0; i < MAXN_THREAD_CNT; i++) {
                if (mLoadThreadLst[i] != null) {
                    mLoadThreadLst[i].cancelLoad(url, listener);
                }
            }
            if ( ! mUrlParamsMap.containsKey(url)) {
                return;
            }
            List<DownloadParam> lsnList = mUrlParamsMap.get(url);
            for (DownloadParam iter : lsnList) {
                if (iter.listener == listener) {
                    lsnList.remove(iter);
                    // Breaking right after the remove stops the for-each before it touches the
                    // modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }
            if (lsnList.isEmpty()) {
                mLoadQueue.remove(url);
                mUrlParamsMap.remove(url);
            }
        }   
    }

    /**
     * Empties the pending work, then tells every existing worker to abandon its current download.
     * A worker whose list is cleared before it reports calls no listener.
     */
    @Override
    public void cancelAll() {
        synchronized (mMapLock) {
            mUrlParamsMap.clear();
            mLoadQueue.clear();
        }
        for (int i = 0; i < MAXN_THREAD_CNT; i++) {
            if (mLoadThreadLst[i] != null) {
                mLoadThreadLst[i].cancelLoad();
            }
        }
    }
    
    /**
     * Empty or stopped slots get a new thread, and live ones are woken in case they wait on an
     * empty queue. Example: with three idle workers, one download wakes all three; the first to
     * lock mMapLock takes the URL and the other two wait again.
     */
    void tryStart() {        
        for (int i = 0; i < MAXN_THREAD_CNT; i++) {
            if (mLoadThreadLst[i] == null || mLoadThreadLst[i].isStoped()) {
                mLoadThreadLst[i] = new LoadThread();
                mLoadThreadLst[i].start();
            } else {
                mLoadThreadLst[i].resumeRun();
            }
        }
    }
    
    /**
     * Returns false instead of throwing, so one failing save path fails only its own listener.
     */
    public static boolean copyFile(File source, File dest) {
        boolean ret = true;
        try {
            IOUtil.copyFile(source, dest);
        } catch (IOException e) {
            Log.e(TAG, "copy file failed, source: %s, dest: %s, exp: %s",
                    source.getAbsolutePath(), dest.getAbsolutePath(), e.getMessage());
            ret = false;
        }
        return ret;        
    }
    
    static class DownloadParam {
        public String savePath;
        public IDownloadListener listener;        
    }
    
    /**
     * mTrCurLoadUrl and mCurLoadParamLst hold the download in progress and its listeners; they are
     * read and cleared under the outer mMapLock so that cancels can edit them.
     */
    private class LoadThread extends Thread {
        static final String TAG = "SimpleDownloader.LoadThread";
        
        /**
         * Also the timeout of each idle wait, so an idle thread rechecks the queue at least this
         * often.
         */
        final static long MAX_IDEL_PERIOD = 300 * 1000; // 5min
        
        boolean mTrIsStoped = false;
        /**
         * Polled by downloadFile between 1024-byte reads; either cancelLoad sets it, and each
         * download resets it at its start.
         */
        boolean mTrIsCancel;
        String mTrCurLoadUrl;
        
        final Object mTrWaitLock = new Object();
        
        List<DownloadParam> mCurLoadParamLst;
        
        /**
         * Set on construction and at each download start; run() ends the thread once the queue has
         * stayed empty this long since then.
         */
        long mLastLoadTick = 0;
        
        public LoadThread() {
            mLastLoadTick = System.currentTimeMillis();
        }
        
        @Override
        public void run() {            
            // The stop flag is set under mMapLock, the lock tryStart() holds while checking
            // isStoped(), so a newly queued URL is either seen here or makes tryStart() start a
            // replacement thread. A wait ends on notify, timeout or spurious wakeup, and each case
            // rechecks the queue. Example: an idle new thread times out after 300000 ms, and its
            // next pass ends it.
            while (true) {
                boolean isEmpty = true;
                synchronized (mMapLock) {
                    isEmpty = mLoadQueue.isEmpty();
                    if (isEmpty && System.currentTimeMillis() - mLastLoadTick >= MAX_IDEL_PERIOD) {
                        mTrIsStoped = true;
                    }
                }
                Log.v(TAG, "queue isEmpty: " + isEmpty);
                if (mTrIsStoped) {
                    Log.i(TAG, "exceed the max idle period, thread end");                        
                    break; 
                }
                if (isEmpty) {
                    try {
                        Log.v(TAG, "run try enter wait lock");
                        synchronized (mTrWaitLock) {
                            Log.v(TAG, "queue is Empty, waiting for more thing to do");
                            mTrWaitLock.wait(MAX_IDEL_PERIOD);
                        }
                        Log.v(TAG, "run exit wait lock");
                    } catch (InterruptedException e) {
                        Log.e(TAG, "load file interrupt");                 
                    }
                }
                // Takes the head URL and its list out of both collections in one step, so no other
                // worker can pick it up; mTrCurLoadUrl stays null when the queue was empty.
                synchronized (mMapLock) {
                    if (!mLoadQueue.isEmpty()) {                        
                        mTrCurLoadUrl = mLoadQueue.get(0);
                        mLoadQueue.remove(0);
                        mCurLoadParamLst = mUrlParamsMap.get(mTrCurLoadUrl);
                        mUrlParamsMap.remove(mTrCurLoadUrl);
                    }
                }
                if (mTrCurLoadUrl != null) {
                    mLastLoadTick = System.currentTimeMillis();
                    loadInteral();
                }
            }
        }
        
        /**
         * Downloads once into a unique file under external storage, then copies it to each save
         * path and deletes it. The current URL and list are cleared under the lock before the
         * callbacks, which run outside the lock, so a cancel that arrives during them no longer
         * changes this download.
         */
        void loadInteral() {
            File tempPath = IOUtil.generateUniqueFile(Environment.getExternalStorageDirectory() + "/");
            boolean loadSucceed = downloadFile(mTrCurLoadUrl, tempPath.getAbsolutePath());
            
            String sucUrl = null;
            List<DownloadParam> succLst = null;
            
            Log.v(TAG, "loadEnd enter wait lock");
            synchronized (mMapLock) {
                sucUrl = mTrCurLoadUrl;
                succLst = mCurLoadParamLst;
                mTrCurLoadUrl = null;
                mCurLoadParamLst = null;
            }
            Log.v(TAG, "loadEnd exit wait lock");
            // A null list means cancelLoad() cleared this download, so no listener is told.
            if (succLst != null) {
                for (DownloadParam param : succLst) {
                    if (param != null) {
                        if (loadSucceed && copyFile(tempPath, new File(param.savePath))) {
                            param.listener.onSuccess(sucUrl, param.savePath);
                        } else {
                            param.listener.onFailed(sucUrl);
                        }
                    }
                }
            }
            IOUtil.safeDeleteFile(tempPath);            
        }
        
        public boolean isStoped() {
            return mTrIsStoped;
        }

        /**
         * Only notifies while idle; a busy worker returns to the queue on its own after its
         * current download.
         */
        public void resumeRun() {            
            if (mTrCurLoadUrl == null) {
                Log.v(TAG, "resumeRun try enter wait lock");
                synchronized (mTrWaitLock) {
                    mTrWaitLock.notify();
                }
                Log.v(TAG, "resume notify end");
            }
        }
        
        /**
         * When no listener remains, it sets the cancel flag, so downloadFile stops at its next
         * read and deletes the partial file.
         */
        public void cancelLoad(String url, IDownloadListener listener) {
            Log.d(TAG, "cancanLoad try enter wait lock");
            synchronized (mMapLock) {
                if (mTrCurLoadUrl == null || ! mTrCurLoadUrl.equals(url)) {
                    return;
                }
                for (DownloadParam iter : mCurLoadParamLst) {
                    if (iter.listener == listener) {
                        mCurLoadParamLst.remove(iter);
                        break;
                    }
                }
                if (mCurLoadParamLst.size() == 0) {
                    mTrIsCancel = true;
                }
            }
            Log.d(TAG, "cancelLoad exit wait lock");
        }
        
        /**
         * Abandons whatever is in progress and leaves the queue to cancelAll().
         */
        public void cancelLoad() {
            synchronized (mMapLock) {
                mCurLoadParamLst = null;
                mTrCurLoadUrl = null;
                mTrIsCancel = true;                
            }
            Log.d(TAG, "cancelLoad exit wait lock");
        }
        
        /**
         * Streams the URL into localPath + ".temp" and renames it to localPath only after reading
         * to the end of the stream. A cancelled download still returns true, with the temp file
         * deleted. An IOException returns false, and the finally block deletes the temp file.
         * Example: localPath "/sdcard/a" writes "/sdcard/a.temp".
         */
        boolean downloadFile(String url, String localPath) {
            boolean success = true;
            BufferedInputStream inStream = null;
            BufferedOutputStream outStream = null;
            try {
                mTrIsCancel = false;
                Log.d(TAG, "download file, url: " + url);
                String localTempPath = localPath + ".temp";
                inStream = new BufferedInputStream(new URL(url).openStream());
                File tempFile = new File(localTempPath);
                if (!MiscUtils.mkdirs(tempFile.getParent())) {
                    throw new IOException("can't create directory: " + tempFile.getParent());
                }
                if (!tempFile.exists() && !tempFile.createNewFile()) {
                    throw new IOException("can't create file: " + localPath);
                }       
                outStream = new BufferedOutputStream(new FileOutputStream(tempFile, false));
                byte[] buf = new byte[1024];
                while (!mTrIsCancel) {
                    int len = inStream.read(buf);
                    if (len == -1) {
                        break;
                    }
                    outStream.write(buf, 0, len);
                }
                if (mTrIsCancel) {
                    IOUtil.safeDeleteFile(tempFile);
                } else {
                    IOUtil.safeRenameFile(tempFile, new File(localPath));
                }                                
            } catch (final IOException exp) {
                Log.e(TAG, "can't load image from internet, " + exp.getMessage());            
                success = false;
            } finally {
                MiscUtils.safeClose(inStream);        
                MiscUtils.safeClose(outStream);
                if (!success) {
                    IOUtil.safeDeleteFile(new File(localPath + ".temp"));
                }
            }
            return success;
        }
    }
    
}
