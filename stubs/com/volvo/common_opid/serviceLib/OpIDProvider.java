// Stand-in for the OpID service library's OpIDProvider (com.volvo.common_opid.serviceLib), which can't
// be had outside the device. It reads the OpID app's data through the content resolver: the logged-in
// operator is the first row of OperatorIDLoginData, the registered ones are the rows of
// OperatorIDRegisteredData.
package com.volvo.common_opid.serviceLib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class OpIDProvider {

    private static final String AUTHORITY = "com.volvo.operatorid.data.provider";
    private static final Uri URI_LOGIN = Uri.parse("content://" + AUTHORITY + "/OperatorIDLoginData");
    private static final Uri URI_REGISTERED = Uri.parse("content://" + AUTHORITY + "/OperatorIDRegisteredData");

    private static final String[] PROJECTION = new String[]{"operatorUUID", "operatorIdx", "operatorName"};

    private final Context context;

    public OpIDProvider(Context context) {
        this.context = context;
    }

    public OperatorData getCurrentOperatorData() {
        try (Cursor cursor = query(URI_LOGIN)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new OperatorData(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        }
    }

    public List<OperatorShortData> getRegisteredOperatorIdxList() {
        List<OperatorShortData> operators = new ArrayList<>();
        try (Cursor cursor = query(URI_REGISTERED)) {
            while (cursor != null && cursor.moveToNext()) {
                operators.add(new OperatorShortData(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        return operators;
    }

    private Cursor query(Uri uri) {
        return context.getContentResolver().query(uri, PROJECTION, null, null, null);
    }
}
