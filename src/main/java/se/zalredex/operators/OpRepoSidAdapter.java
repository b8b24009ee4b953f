/*
 * Reads operators from a content provider and maps each row's _ID and nickname columns to an
 * Operator. The active operator is cached in a static field that every instance shares. While
 * listeners exist, a ContentObserver on the active-operator URI starts an asynchronous re-query.
 * Its completion refreshes the cache and notifies all listeners. The observer is registered when
 * the first listener arrives, and it is unregistered, with any queued query cancelled, when the
 * last one leaves.
 */
package se.zalredex.operators;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

class OpRepoSidAdapter implements OperatorRepository {

    private final Context appContext;
    /**
     * getOperators always returns this same list after clearing and refilling it, so a list a
     * caller kept is overwritten by the next call.
     */
    private final List<Operator> allOperators = new ArrayList<>();
    private final AsyncQuery asyncQuery;

    public OpRepoSidAdapter(Context appContext) {
        this.appContext = appContext;

        // AsyncQueryHandler is a Handler, so the constructor must run on a thread that has a
        // Looper; onQueryComplete is later delivered on that thread.
        asyncQuery = new AsyncQuery(this.appContext.getContentResolver());
    }

    @Override
    @NonNull
    public Operator getActiveOperator() {
        // The cache is trusted only while the observer keeps it current, that is, while listeners
        // exist. With no listeners, every call runs a synchronous query on the calling thread.
        if (activeOperator == null || UPDATE_LISTENERS.noListeners()) {
            Cursor cursor = appContext.getContentResolver().query(
                    URI_ACTIVE_OPERATOR,
                    PROJECTION_OPERATOR,
                    null,
                    null,
                    null);
            // A null cursor or an empty result yields EMPTY_OPERATOR.
            activeOperator = retrieveOperator(cursor);
        }
        return activeOperator;
    }

    @Override
    @NonNull
    public List<Operator> getOperators() {
        Cursor cursor = appContext.getContentResolver().query(
                URI_OPERATORS,
                PROJECTION_OPERATOR,
                null,
                null,
                null);
        return retrieveOperators(cursor);
    }

    /**
     * Provide method to get updates in active operator.
     * <p>
     * If added listener is first listener after no listeners existed, the content observer that
     * provides the updates is enabled.
     * When changes in active operator occurs, the provided {@code listener} is always notified. If
     * no listeners are added, the content observer is removed.
     */
    @Override
    public void addListener(@NonNull Listener listener) {
        // The cache is cleared because changes made while no observer was registered went unseen.
        // The getActiveOperator call below then queries fresh data.
        if (UPDATE_LISTENERS.noListeners()) {
            activeOperator = null;
            appContext.getContentResolver()
                    .registerContentObserver(URI_ACTIVE_OPERATOR, /* notifyForDescendants*/false,
                            contentObserver);
        }

        UPDATE_LISTENERS.add(listener);
        // Only the new listener gets this immediate value; existing listeners are not notified
        // again.
        UPDATE_LISTENERS.triggerSingleListener(getActiveOperator(), listener);
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
        UPDATE_LISTENERS.remove(listener);
        if (UPDATE_LISTENERS.noListeners()) {
            appContext.getContentResolver().unregisterContentObserver(contentObserver);
            // This drops a queued re-query so that its result does not notify after the last
            // listener has gone.
            asyncQuery.cancel();
        }
    }

    @NonNull
    private List<Operator> retrieveOperators(@Nullable Cursor cursor) {
        allOperators.clear();
        if (cursor != null) {
            // The cursor is closed whether or not it has rows, and an empty cursor leaves the list
            // empty.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        allOperators.add(fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        return allOperators;
    }

    @NonNull
    private static Operator retrieveOperator(@Nullable Cursor cursor) {
        Operator operator = Operator.EMPTY_OPERATOR;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                operator = fromCursor(cursor);
            }
            cursor.close();
        }
        return operator;
    }

    private static Operator fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider omits the _ID or
        // nickname column.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
        String name = cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME));
        return new Operator(id, name);
    }

    private static final String AUTHORITY = "se.zalredex.operatorprofiles.provider";
    private static final Uri URI_OPERATORS = Uri.parse("content://" + AUTHORITY + "/operators");
    private static final Uri URI_ACTIVE_OPERATOR = Uri.parse("content://" + AUTHORITY + "/active_operator");

    private static final String COL_ID = BaseColumns._ID;
    private static final String COL_NAME = "nickname";

    private static final String[] PROJECTION_OPERATOR = new String[]{
            COL_ID,
            COL_NAME
    };

    /**
     * This is written both by synchronous reads and by onQueryComplete, and every instance shares
     * it.
     */
    private static Operator activeOperator;

    private static final UpdateListeners UPDATE_LISTENERS = new UpdateListeners();

    /**
     * With a null Handler, onChange runs on the thread that delivers the notification. The
     * provider is therefore not queried there; the work is queued on AsyncQuery instead.
     */
    private final ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            super.onChange(selfChange, uri);
            asyncQuery.queryActiveAndNotify();
        }
    };

    private static final class AsyncQuery extends AsyncQueryHandler {
        /**
         * All queries use one token, so cancel covers every pending query this handler has
         * started.
         */
        private static final int TOKEN_QUERY = 1;

        private AsyncQuery(ContentResolver cr) {
            super(cr);
        }

        private void queryActiveAndNotify() {
            startQuery(TOKEN_QUERY, null, URI_ACTIVE_OPERATOR, PROJECTION_OPERATOR, null,
                    null, null);
        }

        private void cancel() {
            cancelOperation(TOKEN_QUERY);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            if (token == TOKEN_QUERY) {
                // retrieveOperator also closes the cursor, and a null cursor gives EMPTY_OPERATOR.
                activeOperator = retrieveOperator(cursor);
                UPDATE_LISTENERS.triggerListeners(activeOperator);
            }
        }
    }
}
