/*
 * Drives the OpID backend from the caller's side: with the model set to IC_GFX and StandInProvider
 * registered under the OpID authority, Factory returns an OpRepoZbAdapter. The adapter reads the
 * logged-in operator from the first OperatorIDLoginData row and the list from
 * OperatorIDRegisteredData. Numeric operatorIdx strings become ids and other strings become their
 * hashCode. An idx of "0" maps to the empty operator, as does a login that lacks an idx or a name.
 * Listener deliveries here arrive before the resolver call returns, with no looper idling.
 */
package se.zalredex.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.zalredex.operators.SidRepositoryTest.assertOperator;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import stubs.StandInProvider;

/** OpID backend on an IC_GFX display, through Factory as a caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class ZbRepositoryTest {

    private static final String AUTHORITY = "com.volvo.operatorid.data.provider";
    private static final Uri LOGIN = Uri.parse("content://" + AUTHORITY + "/OperatorIDLoginData");
    private static final Uri REGISTERED = Uri.parse("content://" + AUTHORITY + "/OperatorIDRegisteredData");

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private OperatorRepository repository;

    @Before
    public void setUp() {
        // The model, not the device, selects this backend.
        ShadowBuild.setModel("IC_GFX");
        Robolectric.setupContentProvider(StandInProvider.class, AUTHORITY);
        repository = Factory.createOperatorRepository(context);
    }

    @Test
    public void icGfxGetsOpIdBackendWithLoggedInOperator() {
        assertTrue(repository instanceof OpRepoZbAdapter);
        // The idx string "42" is parsed into id 42.
        resolver.insert(LOGIN, row("42", "Anna"));
        assertOperator(42, "Anna", repository.getActiveOperator());
    }

    @Test
    public void operatorsMapRegisteredOnesAndNonNumericIdxToHashCode() {
        resolver.insert(REGISTERED, row("5", "Anna"));
        resolver.insert(REGISTERED, row("op-b", "Bo"));
        resolver.insert(REGISTERED, row("0", "Default"));
        List<Operator> operators = repository.getOperators();
        assertEquals(3, operators.size());
        assertOperator(5, "Anna", operators.get(0));
        // A non-numeric idx gets its String hash code as id.
        assertOperator("op-b".hashCode(), "Bo", operators.get(1));
        // An idx of 0 still yields an entry, the empty operator, so the list keeps all three rows
        // in order.
        assertEquals(Operator.EMPTY_OPERATOR, operators.get(2));
    }

    @Test
    public void invalidLoginGivesEmptyOperator() {
        assertEquals("no login", Operator.EMPTY_OPERATOR, repository.getActiveOperator());
        resolver.insert(LOGIN, row("0", "Default"));
        assertEquals("idx 0", Operator.EMPTY_OPERATOR, repository.getActiveOperator());
        // Cleared between cases because only the first login row is read, so an earlier row would
        // hide the next one.
        resolver.delete(LOGIN, null, null);
        resolver.insert(LOGIN, row("7", null));
        assertEquals("no name", Operator.EMPTY_OPERATOR, repository.getActiveOperator());
        resolver.delete(LOGIN, null, null);
        resolver.insert(LOGIN, row(null, "Anna"));
        assertEquals("no idx", Operator.EMPTY_OPERATOR, repository.getActiveOperator());
    }

    @Test
    public void listenersFollowLoginUntilRemoved() {
        resolver.insert(LOGIN, row("1", "Anna"));
        List<Operator> first = new ArrayList<>();
        List<Operator> second = new ArrayList<>();
        // An anonymous class rather than a method reference, so the callback can pass itself to
        // removeListener.
        OperatorRepository.Listener firstListener = new OperatorRepository.Listener() {
            @Override
            public void onActiveUpdated(@NonNull Operator operator) {
                first.add(operator);
                // The third delivery is Bo's insert; the second listener still receives it, so a
                // removal during dispatch skips no other listener.
                if (first.size() == 3) {
                    repository.removeListener(this); // from inside the callback
                }
            }
        };
        OperatorRepository.Listener secondListener = second::add;
        repository.addListener(firstListener);
        repository.addListener(secondListener);
        assertOperator(1, "Anna", first.get(0));
        assertOperator(1, "Anna", second.get(0));

        resolver.delete(LOGIN, null, null);
        resolver.insert(LOGIN, row("2", "Bo"));
        // Checked right after the insert, so both change deliveries have already run
        // synchronously.
        assertEquals(3, first.size());
        assertOperator(2, "Bo", first.get(2));
        assertOperator(2, "Bo", second.get(2));

        repository.removeListener(secondListener);
        // The first listener removed itself, so removing the second leaves no observer on the
        // login URI.
        assertTrue(shadowOf(resolver).getContentObservers(LOGIN).isEmpty());
        // Inserted without a delete and with no listener left, so neither list grows.
        resolver.insert(LOGIN, row("3", "Cai"));
        assertEquals(3, first.size());
        assertEquals(3, second.size());
    }

    private static ContentValues row(String idx, String name) {
        ContentValues values = new ContentValues();
        // The UUID column is filled from idx; none of these tests checks it.
        values.put("operatorUUID", "uuid-" + idx);
        values.put("operatorIdx", idx);
        values.put("operatorName", name);
        return values;
    }
}
