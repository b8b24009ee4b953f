/*
 * Chooses which OperatorRepository to hand out, based on build properties that are read once into
 * static flags when the class loads. Devices whose DEVICE matches the Sid group, copilot2 or
 * hercules get the content-provider adapter. A device whose MODEL is IC_GFX gets the OpIDProvider
 * adapter. Any other device gets a stub that reports no operators.
 */
package se.zalredex.operators;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Factory {

  /**
   * These are evaluated once, at class initialization, and compared case-insensitively, so a
   * DEVICE of "Doris" also matches.
   */
  private static final boolean IS_SID_CONSTRUCTION = "doris".equalsIgnoreCase(Build.DEVICE);
  private static final boolean IS_SID_INTEGRATION = "ingvar".equalsIgnoreCase(Build.DEVICE);
  private static final boolean IS_SID = IS_SID_CONSTRUCTION || IS_SID_INTEGRATION;

  private static final boolean IS_ZB = "IC_GFX".equalsIgnoreCase(Build.MODEL);

  private static final boolean IS_COPILOT2 = "copilot2".equalsIgnoreCase(Build.DEVICE);
  private static final boolean IS_HYDRA_INTEGRATION = "integration".equalsIgnoreCase(Build.DEVICE);
  private static final boolean IS_HERCULES = "hercules".equalsIgnoreCase(Build.DEVICE);
  private static final boolean IS_HYDRA = IS_COPILOT2 || IS_HYDRA_INTEGRATION || IS_HERCULES;

  private static final boolean IS_COPILOT2_EMULATOR = "copilot2_emulator".equalsIgnoreCase(Build.PRODUCT);

  private Factory() {}

  public static OperatorRepository createOperatorRepository(@NonNull Context appContext) {
    // The DEVICE checks run before the MODEL check, so a device matching both kinds gets the Sid
    // adapter.
    if (IS_SID || IS_COPILOT2 || IS_HERCULES) {
      return new OpRepoSidAdapter(appContext);
    }

    if (IS_ZB) {
      return new OpRepoZbAdapter(appContext);
    } else {
      return new OpRepoGenericAdapter();
    }
  }

  /**
   * Stub for unsupported devices: it holds no state, has no active operator and never sends an
   * update.
   */
  private static class OpRepoGenericAdapter implements OperatorRepository {

    private static final List<Operator> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>());

    @Override
    @NonNull
    public Operator getActiveOperator() {
      return Operator.EMPTY_OPERATOR;
    }

    @Override
    @NonNull
    public List<Operator> getOperators() {
      return EMPTY_LIST;
    }

    @Override
    public void addListener(@NonNull Listener listener) {
      // The empty operator is delivered once, so callers still get their initial callback. Because
      // nothing is kept, removeListener has nothing to undo.
      listener.onActiveUpdated(Operator.EMPTY_OPERATOR);
    }

    @Override
    public void removeListener(@NonNull Listener listener) {
    }
  }
}
