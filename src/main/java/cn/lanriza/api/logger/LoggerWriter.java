/*
 * Writes already formatted log entries to standard output and to a size-rotated file, following
 * LoggerProperties as read on each call. write either goes straight to syncWrite or, in async
 * mode, queues the bytes for a daemon thread. That thread drains the queue after a fixed delay and
 * again at shutdown, and the writing thread drains it early once the queued size reaches
 * asyncSize. All file work shares one lock object: openFile creates the directory, rotates an
 * oversized file and opens the stream lazily.
 */
package cn.lanriza.api.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoggerWriter {

    private final LoggerProperties properties = LoggerProperties.of();
    /**
     * Zero-length array used only as a monitor; it guards queue creation, directory creation,
     * rotation and each file write.
     */
    private final byte[] lock = new byte[0];
    /**
     * Null until the first async write; volatile so that the double-checked creation in asyncWrite
     * publishes it to other threads.
     */
    private volatile ConcurrentLinkedQueue<byte[]> queue;
    /**
     * Running total of queued bytes, raised on enqueue and lowered as each entry is written.
     */
    private final AtomicInteger size = new AtomicInteger(0);

    /**
     * Opened lazily by openFile and replaced on rotation; volatile for the null checks there that
     * run outside the lock.
     */
    private volatile OutputStream stream;

    /**
     * Each call builds a separate writer with its own queue, stream and flush thread, all sharing
     * the one LoggerProperties.
     */
    public static LoggerWriter of() {
        return new LoggerWriter();
    }

    public void write(byte[] entry) {
        if (properties.async()) {
            asyncWrite(entry);
        } else {
            syncWrite(entry);
        }
    }

    void asyncWrite(byte[] entry) {
        // Drains every queued entry through syncWrite and lowers size by each entry's length; the
        // scheduled task, the shutdown hook and the early flush all run this same drain.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (byte[] entry = queue().poll(); entry != null; entry = queue().poll()) {
                    syncWrite(entry);
                    size().addAndGet(-entry.length);
                }
            }
        };
        if (queue == null) {
            synchronized (lock) {
                if (queue == null) {
                    queue = new ConcurrentLinkedQueue<>();
                    // A single daemon thread, so it does not keep the JVM alive; its first run and
                    // each gap between runs use asyncFrequency as read here, 3000 ms by default.
                    Executors.newScheduledThreadPool(1, new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    Thread thread = new Thread(r, "async-logger-writer-daemon-thread");
                                    thread.setDaemon(true);
                                    return thread;
                                }
                            })
                            .scheduleWithFixedDelay(runnable, properties.asyncFrequency(), properties.asyncFrequency(), TimeUnit.MILLISECONDS);
                    // Shutdown hook that drains whatever is still queued when the JVM shuts down.
                    Runtime.getRuntime().addShutdownHook(new Thread(runnable));
                }
            }
        }
        queue.add(entry);
        size.addAndGet(entry.length);
        // Early flush on the calling thread: with the default asyncSize, the write that brings the
        // total to 52,428,800 bytes or more drains the queue before returning.
        if (size.get() >= properties.asyncSize()) {
            runnable.run();
        }
    }

    void createIfMissFilepath() {
        File path = new File(properties.filepath());
        // Checked again under the lock so that two threads finding no directory do not both call
        // mkdirs; a path that exists as a regular file also reaches mkdirs and then the
        // IllegalStateException.
        if (!path.exists() || !path.isDirectory()) {
            synchronized (lock) {
                if (!path.exists() || !path.isDirectory()) {
                    if (!path.mkdirs()) {
                        throw new IllegalStateException("Create log path " + path + " failed");
                    }
                }
            }
        }
    }

    void renameFile(File file) {
        String absolutePath = file.getAbsolutePath();
        // Shifts backups starting from the highest index so that each one moves before its name is
        // reused: with fileHistory 3, name.1 becomes name.2, then name.0 becomes name.1.
        for (int i = properties.fileHistory() - 1; i > 0; i--) {
            File rename = new File(absolutePath + "." + i);
            File exist = new File(absolutePath + "." + (i - 1));
            if (exist.isFile() && exist.exists()) {
                exist.renameTo(rename);
            }
        }
        // The live file becomes name.0 last, which frees its name for the new stream opened in
        // openFile.
        file.renameTo(new File(absolutePath + ".0"));
    }

    void openFile() throws IOException {
        createIfMissFilepath();
        File file = new File(properties.filepath() + File.separator + properties.filename());
        // Rotation happens only once the file is already larger than fileSize, so a file can grow
        // past the limit by one entry before the next write rotates it.
        if (file.length() > properties.fileSize()) {
            synchronized (lock) {
                if (file.length() > properties.fileSize()) {
                    renameFile(file);
                    if (stream != null) {
                        stream.close();
                    }
                    // Opened without append, so after the old stream is closed the original name
                    // holds an empty file.
                    stream = new FileOutputStream(file);
                }
            }
        }
        if (stream == null) {
            synchronized (lock) {
                if (stream == null) {
                    // Opened for append, so a log file still under the limit keeps its entries.
                    stream = new FileOutputStream(file, true);
                }
            }
        }
    }

    void syncWrite(byte[] entry) {
        try {
            // Console output comes before the file check, so it still happens when file logging is
            // off.
            if (properties.consoleEnabled()) {
                System.out.write(entry);
            }
            if (!properties.fileEnabled()) {
                return;
            }
            // Opening, rotating and writing under one lock keeps a rotation from closing the
            // stream in the middle of another thread's write.
            synchronized (lock) {
                openFile();
                stream.write(entry);
            }
        } catch (Exception e) {
            // An exception from console or file output is printed here and does not reach the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * Used by the drain task; null until the first async write.
     */
    public ConcurrentLinkedQueue<byte[]> queue() {
        return queue;
    }

    public AtomicInteger size() {
        return size;
    }
}
