// Stand-in for the content providers of other apps on the device, which can't be had here: the
// operator-profiles app's (se.zalredex.operatorprofiles.provider) and the OpID app's
// (com.volvo.operatorid.data.provider). Registered under either authority, it keeps in memory the rows
// put in through the content resolver, per path, and notifies the URI's observers of each change.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInProvider extends ContentProvider {

    private final Map<String, List<ContentValues>> rowsByPath = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        synchronized (rowsByPath) {
            for (ContentValues row : rowsByPath.getOrDefault(uri.getPath(), List.of())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (rowsByPath) {
            rowsByPath.computeIfAbsent(uri.getPath(), path -> new ArrayList<>()).add(new ContentValues(values));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> removed;
        synchronized (rowsByPath) {
            removed = rowsByPath.remove(uri.getPath());
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return removed == null ? 0 : removed.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("not used by this library");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
