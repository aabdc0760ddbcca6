/*
 * Downloads a URL into the observer's output directory and can resume a partial download across
 * runs. parseUrl derives the target file and a sidecar .tmp log holding total length, bytes
 * written and an interrupt count, then checks the partial file against that log to choose the
 * resume offset. downloadFile requests the rest with a Range header, streams chunks into the file
 * opened by prepareOutput, and refreshes the log through writeLog, which also reports progress.
 * The fields carry this state between those calls, so each download must start with parseUrl,
 * which downloadFile does itself.
 */
package com.renlalio.common;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class YfHttpClient {
    
    /**
     * Supplied by the caller: gives the target directory, receives progress after every log write,
     * and is polled after each written chunk so the download can be stopped.
     */
    public interface Observer {
        String getOutputPath();
        void showProgress(String filename, long total, long current);
        boolean shouldContinue();
    }
    
    private String outFilePath_;
    private String logFilePath_;
    private String outFileName_;
    /**
     * Resume offset confirmed by parseUrl; prepareOutput appends only when it is above zero.
     */
    private long logBytes_;
    /**
     * Expected full file length; negative when the server sends no length.
     */
    private long totalBytes_;
    private Observer observer_;
    /**
     * Counts how often an existing log was found, and is written back as the third log line.
     */
    private long interruptedCount_;

    public YfHttpClient(Context context, final Observer observer) {
        logBytes_ = 0;
        totalBytes_ = 0;
        interruptedCount_ = 0;
        observer_ = observer;
    }

    private long parseUrl(String url) throws Exception {
        int idx = url.lastIndexOf('/');
        outFileName_ = url.substring(idx+1);
        if (outFileName_ == null || outFileName_.length() == 0) {
            throw new Exception("cannot parse url");
        }
        outFilePath_ = observer_.getOutputPath() + "/" + outFileName_;
        logFilePath_ = outFilePath_ + ".tmp";

        long bytes = 0, total = 0, interruptCount = 0;
        try {
            // A missing file, missing lines or non-numeric text all land in the catch and restart
            // from zero.
            BufferedReader reader = new BufferedReader(new FileReader(logFilePath_));
            total = Long.valueOf(reader.readLine());
            bytes = Long.valueOf(reader.readLine());
            interruptCount = Long.valueOf(reader.readLine());
            interruptCount += 1;
        } catch (Exception e) {
            // unreadable log file, start from scratch
            total = 0;
            bytes = 0;
            interruptCount = 0;
        }
        try {
            File outFile = new File(outFilePath_);
            if (outFile.exists()) {
                // Keeps the partial file only when its size lies between the logged offset and the
                // total, then trusts the size on disk: with total 1000 and logged 400, a 600-byte
                // file resumes at 600, while a 300-byte file is deleted and the download restarts.
                if (bytes > 0) {
                    long sz = outFile.length();
                    if (sz < bytes || sz > total) {
                        outFile.delete();
                        bytes = 0;
                    } else {
                        bytes = sz;  // fix bytes
                    }
                } else {
                    // The log holds no usable offset, so any leftover file is stale and removed.
                    bytes = 0;
                    outFile.delete();
                }
            } else {
                bytes = 0;
            }
        } catch (Exception e) {
            total = 0;
            bytes = 0;
            interruptCount = 0;
        }
        logBytes_ = bytes;
        totalBytes_ = total;
        interruptedCount_ = interruptCount;
        return logBytes_;
    }
    
    private FileOutputStream prepareOutput() throws Exception {
        if (logBytes_ > 0) {
            // log file exist, also resume point confirmed, append to the file
            return new FileOutputStream(outFilePath_, true);
        }
        return new FileOutputStream(outFilePath_, false);
    }
    
    private void writeLog(long total, long bytes) throws Exception {
        // Also covers an empty body, where writeLog(0, 0) removes the log at once.
        if (total == bytes) {
            // download completed, don't need log file
            try {
                File logFile = new File(logFilePath_);
                logFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The log is rewritten from scratch each time, with its three lines in the order
            // parseUrl reads them.
            BufferedWriter writer = new BufferedWriter(new FileWriter(logFilePath_));
            writer.write(String.valueOf(total));
            writer.newLine();
            writer.write(String.valueOf(bytes));
            writer.newLine();
            writer.write(String.valueOf(interruptedCount_));
            writer.flush();
        }
        // Progress is reported on every call, whether the log was written or deleted.
        observer_.showProgress(outFileName_, total, bytes);
    }
    
    public boolean downloadFile(String url)
            throws Exception {
        try {
            long bytes = parseUrl(url);
            if (bytes < 0) {
                return true;
            }
            String tag = "com.renlalio.common.HttpClient";
            final String userAgent = tag;
            final HttpGet request = new HttpGet(url);
            // A nonzero offset asks the server for the remaining range; if the server ignores it
            // and sends the whole file (200), the download restarts from zero.
            if (bytes > 0) {
                request.addHeader("Range", "bytes=" + bytes + "-");
            }
            AndroidHttpClient http = AndroidHttpClient.newInstance(userAgent);
            HttpResponse response = http.execute(request);
            HttpEntity entity = response.getEntity();
            if (bytes > 0 && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                bytes = 0;
                logBytes_ = 0;
            }
            // Only a fresh download takes its total from this response; a resumed one (206) keeps
            // the full length from the log, because a partial response's length covers only the
            // remaining range.
            if (bytes == 0) {
                totalBytes_ = entity.getContentLength();
                writeLog(totalBytes_, 0);
            }
            // Runs after the 200 check, so a full-body response truncates the old file instead of
            // appending to it.
            FileOutputStream out = prepareOutput();
            InputStream in = entity.getContent();
            byte buf[] = new byte[32*1024];
            int n = 0;
            int count = 0;
            // With a known total the loop ends when bytes reaches it, and a stream that ends
            // before that (-1) fails in write. Without one (-1, e.g. chunked) it reads to the end.
            while ((totalBytes_ < 0 || bytes < totalBytes_) && (n = in.read(buf)) != 0) {
                if (n < 0 && totalBytes_ < 0) {
                    totalBytes_ = bytes;
                    break;
                }
                out.write(buf, 0, n);
                // With total 1000 and a resume at 600, a 206 body of 400 bytes brings bytes to
                // 1000, the loop condition fails, and the final writeLog deletes the log.
                bytes += n;
                count++;
                // The log is refreshed every tenth chunk, so it may trail the file by up to ten
                // reads (at most 320 KB); parseUrl later takes the file size as the offset when
                // that size lies within range.
                if (count % 10 == 0) {
                    writeLog(totalBytes_, bytes);
                }
                // A stop request leaves the loop normally: the file is closed, its offset logged,
                // and the method still returns true, so true alone does not mean the file is
                // complete.
                if (!observer_.shouldContinue()) {
                    break;
                }
            }
            out.close();
            http.close();
            // Deletes the log when bytes reached the total, otherwise records where a later call
            // will resume.
            writeLog(totalBytes_, bytes);
            return true;
        } catch (Exception e) {
        }
        // Every failure inside the try, an unparsable URL or a short stream included, surfaces as
        // this one generic exception without the original cause.
        throw new Exception("download error");
    }
    
    public String getFilepath() {
        return outFilePath_;
    }
}
