/*
 * Drives the SID backend from the caller's side: with the device set to "doris" and
 * StandInProvider registered under the operator-profiles authority, Factory returns an
 * OpRepoSidAdapter. The adapter reads the active operator from the active_operator rows and the
 * list from the operators rows, mapping _id to id and nickname to name. Listeners get the current
 * operator when added and again after each provider change, with later deliveries arriving through
 * the main looper. Removing the last listener unregisters the resolver observer.
 */
package se.zalredex.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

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

/** Operator-profiles backend on a SID device, through Factory as a caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class SidRepositoryTest {

    private static final String AUTHORITY = "se.zalredex.operatorprofiles.provider";
    private static final Uri OPERATORS = Uri.parse("content://" + AUTHORITY + "/operators");
    private static final Uri ACTIVE = Uri.parse("content://" + AUTHORITY + "/active_operator");

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private OperatorRepository repository;

    @Before
    public void setUp() {
        // Set before Factory runs, because the backend it picks follows the build: the same call
        // gives the OpID backend for the IC_GFX model and neither adapter otherwise.
        ShadowBuild.setDevice("doris");
        // A new provider with no rows is registered for each test, so rows never carry over
        // between tests.
        Robolectric.setupContentProvider(StandInProvider.class, AUTHORITY);
        repository = Factory.createOperatorRepository(context);
    }

    @Test
    public void activeOperatorIsEmptyWithoutRow() {
        assertEquals(Operator.EMPTY_OPERATOR, repository.getActiveOperator());
    }

    @Test
    public void sidDeviceGetsOperatorProfilesBackendWithActiveOperator() {
        assertTrue(repository instanceof OpRepoSidAdapter);
        resolver.insert(ACTIVE, row(7, "Anna"));
        assertOperator(7, "Anna", repository.getActiveOperator());
        // The provider appends rows per path, so deleting first leaves Bo as the only active row.
        resolver.delete(ACTIVE, null, null);
        resolver.insert(ACTIVE, row(8, "Bo"));
        assertOperator(8, "Bo", repository.getActiveOperator());
    }

    @Test
    public void operatorsAreEachRow() {
        resolver.insert(OPERATORS, row(1, "Anna"));
        resolver.insert(OPERATORS, row(2, "Bo"));
        List<Operator> operators = repository.getOperators();
        assertEquals(2, operators.size());
        assertOperator(1, "Anna", operators.get(0));
        assertOperator(2, "Bo", operators.get(1));
    }

    @Test
    public void listenersFollowActiveOperatorUntilRemoved() throws InterruptedException {
        // Inserted before any listener is added, so the first delivery to each is Anna.
        resolver.insert(ACTIVE, row(1, "Anna"));
        List<Operator> first = new ArrayList<>();
        List<Operator> second = new ArrayList<>();
        OperatorRepository.Listener firstListener = first::add;
        OperatorRepository.Listener secondListener = second::add;
        repository.addListener(firstListener);
        repository.addListener(secondListener);
        assertOperator(1, "Anna", first.get(0));
        assertOperator(1, "Anna", second.get(0));

        resolver.delete(ACTIVE, null, null);
        resolver.insert(ACTIVE, row(2, "Bo"));
        // The delete and the insert each notify, giving two deliveries after the initial one; only
        // the third is checked, as it carries Bo.
        awaitSize(first, 3);
        awaitSize(second, 3);
        assertOperator(2, "Bo", first.get(2));
        assertOperator(2, "Bo", second.get(2));
        assertOperator(2, "Bo", repository.getActiveOperator());

        repository.removeListener(firstListener);
        repository.removeListener(secondListener);
        // With both listeners gone, nothing observes the active_operator URI any more.
        assertTrue(shadowOf(resolver).getContentObservers(ACTIVE).isEmpty());
        resolver.delete(ACTIVE, null, null);
        resolver.insert(ACTIVE, row(3, "Cai"));
        // Gives any late background answer time to be posted, then runs it, so unchanged sizes
        // show that no delivery came after removal.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, first.size());
        assertEquals(3, second.size());

        repository.addListener(firstListener);
        // Adding a listener again delivers the current row, Cai, as its fourth entry.
        assertOperator(3, "Cai", first.get(3));
        repository.removeListener(firstListener);
    }

    /** The background query answers on the main looper: idle it until the answers arrive, or fail. */
    private static void awaitSize(List<Operator> received, int size) throws InterruptedException {
        // The loop stops at the size or after 5000 ms; the assertion then fails both on timeout
        // and on extra deliveries beyond the size.
        long end = System.currentTimeMillis() + 5000;
        while (received.size() < size && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, received.size());
    }

    private static ContentValues row(long id, String nickname) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("nickname", nickname);
        return values;
    }

    /**
     * Package-private and static so ZbRepositoryTest imports it for the same id and name checks.
     */
    static void assertOperator(long id, String name, Operator operator) {
        assertEquals(id, operator.id);
        assertEquals(name, operator.name);
    }
}
