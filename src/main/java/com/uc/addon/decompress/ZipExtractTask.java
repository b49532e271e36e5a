/*
 * Extracts the entries of a zip archive into a destination folder using zip4j, and reports
 * progress, errors and completion through the notify methods of ArchiveExtractor. open must run
 * first: it builds the ZipFile, applies the charset and caches the entry list and the itemCount
 * that getStatus checks. extract clears the cancel flag, sets state 201 and lets extractFrom
 * stream each entry from the start index onward. close sets the flag and a new state, so the loop
 * stops after the current buffer or entry. A failed or cancelled run ends with a call to
 * clearDestination.
 */
package com.uc.addon.decompress;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public final class ZipExtractTask extends ArchiveExtractor {
    /**
     * Entry headers are filled by open and read again by extractFrom on each run, so the index
     * passed to extract refers to the order of this list.
     */
    private List<FileHeader> entries;
    private ZipFile zipFile;

    public ZipExtractTask(String sourceFile, String passcode, ResultSink sink) {
        super(sourceFile, passcode, sink);
    }

    @Override
    public final void close() {
        // Setting both values stops extractFrom. The inner copy loop checks cancelled after each
        // buffer, and the outer loop checks state and cancelled before each entry.
        this.cancelled = true;
        this.state = 203;
    }

    @Override
    public final void extract(int itemIndex) {
        this.cancelled = false;
        this.state = 201;
        // Either a failed run or a run cancelled while in progress leads to clearDestination. A
        // normal finish leaves the output as written.
        if (!extractFrom(itemIndex) || this.cancelled) {
            clearDestination();
        }
    }

    /**
     * Returns true after notifyFinished when the loop ends normally, either because all entries
     * are done or because state or cancel changed. Returns false after reporting a single error
     * code. Every failure breaks out at once, so later entries are not attempted.
     */
    private boolean extractFrom(int startIndex) {
        try {
            this.entries = this.zipFile.getFileHeaders();
        } catch (ZipException e) {
            // If the header list cannot be read, 19 is reported and nothing is extracted.
            notifyError(19);
            return false;
        }
        ZipInputStream sourceStream = null;
        FileOutputStream destStream = null;
        int totalItems = this.entries.size();
        // Uncompressed size of all entries still to be extracted, used for progress
        long totalSize = 0L;
        // totalSize is summed only when startIndex is in range. For example, entries of 100, 200
        // and 300 bytes with startIndex 1 give 500. An index at or past the end leaves it 0, and
        // the loop below finishes at once. A negative index reaches the generic catch and reports
        // 16.
        if (this.entries != null && startIndex >= 0 && startIndex < this.entries.size()) {
            for (int i = startIndex; i < this.entries.size(); i++) {
                FileHeader header = this.entries.get(i);
                if (header != null) {
                    totalSize += header.getUncompressedSize();
                }
            }
        }
        long extractedSize = 0L;
        int index = startIndex;
        boolean result;
        try {
            while (true) {
                try {
                    // This check runs before every entry. A close between entries therefore ends
                    // the run through notifyFinished, but extract still calls clearDestination
                    // because cancelled is set.
                    if (index >= totalItems || this.state != 201 || this.cancelled) {
                        notifyFinished();
                        result = true;
                        break;
                    }
                    FileHeader header = this.entries.get(index);
                    sourceStream = this.zipFile.getInputStream(header);
                    File outputRoot = new File(this.destination);
                    if (!outputRoot.exists()) {
                        outputRoot.mkdirs();
                    }
                    File outputFile = new File(outputRoot, header.getFileName());
                    // isWithin compares canonical paths. An entry name that resolves outside
                    // outputRoot, such as one with "../" segments, is rejected with 18 before
                    // anything is written.
                    if (!isWithin(outputRoot, outputFile)) {
                        notifyError(18);
                        result = false;
                        break;
                    }
                    if (header.isDirectory()) {
                        outputFile.mkdirs();
                        // Directory entries have no data to copy, so only the input stream needs
                        // closing.
                        closeStreams(sourceStream, null);
                    } else {
                        File parentDir = outputFile.getParentFile();
                        // Missing parent folders are created with mkdirs, so entries need no
                        // directory entries before them.
                        if ((parentDir.exists() && !parentDir.isDirectory()) || (!parentDir.exists() && !parentDir.mkdirs())) {
                            notifyError(18);
                            result = false;
                            break;
                        }
                        destStream = new FileOutputStream(outputFile);
                        // Each 10240-byte chunk is flushed and reported, and extractedSize
                        // accumulates across entries. For example, after 5,000 bytes of a
                        // 500,000-byte total the call is notifyProgress(5000, 500000).
                        byte[] buffer = new byte[10240];
                        do {
                            int bytesRead = sourceStream.read(buffer, 0, buffer.length);
                            if (bytesRead == -1) {
                                break;
                            }
                            destStream.write(buffer, 0, bytesRead);
                            destStream.flush();
                            extractedSize += bytesRead;
                            notifyProgress(extractedSize, totalSize);
                        } while (!this.cancelled);
                        closeStreams(sourceStream, destStream);
                    }
                } catch (ZipException e) {
                    notifyError(19);
                    result = false;
                    break;
                } catch (FileNotFoundException e) {
                    notifyError(12);
                    result = false;
                    break;
                } catch (IOException e) {
                    // Free space is checked first, so an I/O failure on a full disk reports 20
                    // whatever its message. Only the exact zip4j message "data error - Wrong
                    // Password?" maps to 19. Every other I/O error maps to 18.
                    if (!hasFreeSpace()) {
                        notifyError(20);
                    } else if ("data error - Wrong Password?".equalsIgnoreCase(e.getMessage())) {
                        notifyError(19);
                    } else {
                        notifyError(18);
                    }
                    result = false;
                    break;
                } catch (Exception e) {
                    notifyError(16);
                    result = false;
                    break;
                }
                index++;
            }
        } finally {
            // Runs on every exit, including the breaks, so the streams of the entry being handled
            // when an error occurred get closed.
            closeStreams(sourceStream, destStream);
        }
        return result;
    }

    /**
     * Canonical paths resolve "." and "..". The separator is appended before the prefix test, so
     * "/data/out2" does not count as inside "/data/out". A path equal to the root counts as
     * within.
     */
    private static boolean isWithin(File root, File file) throws IOException {
        String rootPath = root.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        return filePath.equals(rootPath) || filePath.startsWith(prefix);
    }

    /**
     * Close errors are ignored. If input.close throws, output is not closed by this call.
     */
    private static void closeStreams(InputStream input, OutputStream output) {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
        }
    }

    @Override
    public final int getItemCount() {
        return this.itemCount;
    }

    @Override
    public final int getStatus() {
        // The checks run in order: a missing ZipFile (open failed or was not called) gives 12, no
        // entries gives 21, an invalid archive gives 13, and otherwise the result is 0.
        if (this.zipFile == null) {
            return 12;
        }
        if (this.itemCount <= 0) {
            return 21;
        }
        if (!this.zipFile.isValidZipFile()) {
            return 13;
        }
        return 0;
    }

    @Override
    public final boolean isEncrypted() {
        // Any ZipException raised while checking is treated as not encrypted.
        boolean encrypted = false;
        if (this.zipFile != null) {
            try {
                if (this.zipFile.isEncrypted()) {
                    encrypted = true;
                }
            } catch (ZipException e) {
            }
        }
        return encrypted;
    }

    @Override
    public final int open() {
        // Returns 12 when the archive path does not exist, 16 when zip4j cannot open it or read
        // its headers, and 0 once itemCount is set.
        File zipSource = new File(this.archivePath);
        if (!zipSource.exists()) {
            return 12;
        }
        try {
            this.zipFile = new ZipFile(zipSource);
            // The second addTask argument ("GBK" from MainActivity) is the file name charset; it must
            // be set before the entry list is read below.
            this.zipFile.setFileNameCharset(this.initialPassword);
            this.entries = this.zipFile.getFileHeaders();
            this.itemCount = this.entries.size();
            return 0;
        } catch (ZipException e) {
            return 16;
        }
    }

    @Override
    public final void setPassword(String password) {
        // The password is kept even when no ZipFile exists yet. It reaches zip4j only if open has
        // already built one, and a ZipException there is ignored.
        this.password = password;
        if (this.zipFile != null) {
            try {
                this.zipFile.setPassword(password);
            } catch (ZipException e) {
            }
        }
    }
}
