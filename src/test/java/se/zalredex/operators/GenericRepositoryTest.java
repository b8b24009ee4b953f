/*
 * Checks that on Robolectric's default build, which has neither the "doris" device nor the IC_GFX
 * model, Factory returns a repository that is neither adapter and reports nothing: the empty
 * operator as active and an empty operator list.
 */
package se.zalredex.operators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Generic backend on a device that is none of the known ones, through Factory. */
@RunWith(RobolectricTestRunner.class)
public class GenericRepositoryTest {

    @Test
    public void otherDeviceGetsEmptyGenericRepository() {
        OperatorRepository repository = Factory.createOperatorRepository(RuntimeEnvironment.getApplication());
        assertFalse(repository instanceof OpRepoSidAdapter || repository instanceof OpRepoZbAdapter);

        assertEquals(Operator.EMPTY_OPERATOR, repository.getActiveOperator());
        assertTrue(repository.getOperators().isEmpty());
        List<Operator> received = new ArrayList<>();
        // The current active operator reaches a new listener by the time addListener returns, with
        // no looper idling.
        repository.addListener(received::add);
        assertEquals(List.of(Operator.EMPTY_OPERATOR), received);
    }
}
