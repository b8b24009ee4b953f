/*
 * Adapts operator data from the OpIDProvider library to Operator. Active and registered operators
 * are read from the provider on every call, with no caching. An entry with a null index, a null
 * name or index "0" becomes EMPTY_OPERATOR. While listeners exist, a ContentObserver on the
 * login-data URI, descendant URIs included, re-reads the active operator on each change and
 * notifies every listener synchronously.
 */
package se.zalredex.operators;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.volvo.common_opid.serviceLib.OpIDProvider;
import com.volvo.common_opid.serviceLib.OperatorData;
import com.volvo.common_opid.serviceLib.OperatorShortData;

import java.util.ArrayList;
import java.util.List;

class OpRepoZbAdapter implements OperatorRepository {

    private OpIDProvider operatorProvider;

    private Context appContext;

    /**
     * This is static, so all instances share it, and it decides when the observer is registered or
     * removed.
     */
    private static final UpdateListeners UPDATE_LISTENERS = new UpdateListeners();

    private static final Uri URI_ACTIVE_OPERATOR = Uri.parse("content://com.volvo.operatorid.data.provider/OperatorIDLoginData");

    /**
     * Index "0" means no operator is selected.
     */
    private static final String DEFAULT_OPERATOR_IDX = "0";

    private static final String TAG = "OperatorRepository";

    private final ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            // The provider is read and the listeners are called directly on the thread that
            // delivers the notification.
            UPDATE_LISTENERS.triggerListeners(fetchActiveOperator());
        }
    };

    public OpRepoZbAdapter(Context appContext) {
        this.appContext = appContext;

        operatorProvider = new OpIDProvider(appContext);
    }

    @Override
    @NonNull
    public Operator getActiveOperator() {
        return fetchActiveOperator();
    }

    @Override
    @NonNull
    public List<Operator> getOperators() {
        // Invalid entries are kept as EMPTY_OPERATOR rather than dropped, so the result can hold
        // several empty entries.
        List<OperatorShortData> opIdOperatorsList = operatorProvider.getRegisteredOperatorIdxList();
        List<Operator> operators = new ArrayList<Operator>();
        for (OperatorShortData operator : opIdOperatorsList) {
            operators.add(zbOperatorToAssistOperator(operator));
        }
        return operators;
    }

    @Override
    public void addListener(@NonNull Listener listener) {
        if (UPDATE_LISTENERS.noListeners()) {
            // If registration fails, the error is only logged, so the listener below still
            // receives its initial value but no later changes.
            registerContentObserver();
        }
        UPDATE_LISTENERS.add(listener);
        UPDATE_LISTENERS.triggerSingleListener(getActiveOperator(), listener);
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
        UPDATE_LISTENERS.remove(listener);
        if (UPDATE_LISTENERS.noListeners()) {
            appContext.getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    private Operator fetchActiveOperator() {
        OperatorData operator = operatorProvider.getCurrentOperatorData();
        return zbOperatorToAssistOperator(operator);
    }

    private Operator zbOperatorToAssistOperator(OperatorData operatorData) {
        if (operatorData == null) {
            return Operator.EMPTY_OPERATOR;
        } else {
            // The full data is reduced to short data so that both paths share one validation and
            // conversion.
            OperatorShortData opShortData = new OperatorShortData(operatorData.getOperatorUUID(), operatorData.getOperatorIdx(), operatorData.getOperatorName());
            return zbOperatorToAssistOperator(opShortData);
        }
    }

    private Operator zbOperatorToAssistOperator(OperatorShortData operator) {
        if (isInvalidOperator(operator)) {
            return Operator.EMPTY_OPERATOR;
        } else {
            return new Operator(operatorIdxToId(operator.getOperatorIdx()), operator.getOperatorName());
        }
    }

    private boolean isInvalidOperator(OperatorShortData operator) {
        return operator == null
                || operator.getOperatorIdx() == null
                || operator.getOperatorIdx().equals(DEFAULT_OPERATOR_IDX)
                || operator.getOperatorName() == null;
    }

    /**
     * A numeric index such as "42" becomes id 42. A non-numeric one falls back to String.hashCode
     * widened to long, so two different indexes can map to the same id.
     */
    private long operatorIdxToId(String operatorIdx) {
        try {
            return Long.parseLong(operatorIdx);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Failed to parse operator idx: " + operatorIdx + ", using hashcode instead");
            return operatorIdx.hashCode();
        }
    }

    private void registerContentObserver() {
        try {
            // Descendant notifications are included, so changes under sub-paths of the login-data
            // URI also trigger updates.
            appContext.getContentResolver().registerContentObserver(URI_ACTIVE_OPERATOR, /* notifyForDescendants*/true, contentObserver);
        } catch (Exception e) {
            Log.e(TAG, "Failed to register content observer, is Operator ID installed?");
            e.printStackTrace();
        }
    }
}
