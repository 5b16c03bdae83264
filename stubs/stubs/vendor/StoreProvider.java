// Stand-in base for the vendors' store apps' content providers (stubs/), written from the dispatchers'
// calls in com.weldevel.plugin.dispath: a store holds the game's pre-downloaded files in one folder,
// serves them through openFile and answers from that folder (names, Uris, lengths, md5 values).
package stubs.vendor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class StoreProvider extends ContentProvider {
    /** The folder whose files the stores hold, set by the test or example. */
    public static File folder;
    /** Whether this store says it supports dispatch. */
    public boolean supported = true;
    /** What the game submitted to this store, oldest first. */
    public final List<String> submitted = Collections.synchronizedList(new ArrayList<String>());
    /** State the stores list for a finished download. */
    static final int DOWNLOADED = 2;

    private String authority;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        authority = info.authority;
        super.attachInfo(context, info);
    }

    /** The files held, by name. */
    protected static File[] files() {
        File[] files = folder == null ? null : folder.listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    protected String uriOf(File file) {
        return "content://" + authority + "/" + Uri.encode(file.getName());
    }

    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rows fileName, md5, state, fileUri, fileLength: one per file held. */
    protected Cursor list() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"fileName", "md5", "state", "fileUri", "fileLength"});
        for (File file : files()) {
            cursor.addRow(new Object[]{file.getName(), md5(file), DOWNLOADED, uriOf(file), file.length()});
        }
        return cursor;
    }

    protected static Cursor single(String column, int value) {
        MatrixCursor cursor = new MatrixCursor(new String[]{column});
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    /** finished=true: the game has its copy, so the store deletes the files it held. */
    protected int finish(Uri uri) {
        if (!"true".equals(uri.getQueryParameter("finished"))) {
            return 0;
        }
        submitted.add("finished");
        int deleted = 0;
        for (File file : files()) {
            deleted += file.delete() ? 1 : 0;
        }
        return deleted;
    }

    /** Serves only a file the store holds, read-only. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (File file : files()) {
            if (file.getName().equals(uri.getLastPathSegment())) {
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
