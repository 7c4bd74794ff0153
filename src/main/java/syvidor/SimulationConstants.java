/*
 * Holds scale constants derived when the class loads from moonGm, Simulation.G and Simulation.AU,
 * plus state objects created fresh for each instance.
 */
package syvidor;

public final class SimulationConstants {

    /**
     * The scale factors below all build on moonGm, so changing it rescales every derived
     * constant.
     */
    private static final double moonGm = 1.093189450742374e-11 * MathUtil.cube(Simulation.AU)
            / MathUtil.square(86400.0);

    public static final double gravitationalScale = moonGm / Simulation.G;

    public static final double massScale = 82.30056907419062 * moonGm / 5.679979850110226E25;

    /**
     * Every offset below is built from baseScaleA, which scales linearly with gravitationalScale.
     */
    private static final double baseScaleA = 2.0 * gravitationalScale * 1.738e6 * 1.738e6 * 0.0002032156846495257 / 0.001034454627463958;
    private static final double baseScaleB = baseScaleA * 0.9999998562964328;
    private static final double baseScaleC = baseScaleA * 1.000227731714801;
    private static final double baseScaleD = baseScaleA * 1.0006310213193488;
    /**
     * baseScaleE and baseScaleF are computed identically, so offsetX and offsetY differ only
     * through baseScaleB versus baseScaleC.
     */
    private static final double baseScaleE = 0.0007 * baseScaleD * 0.999753760952108;
    private static final double baseScaleF = 0.0007 * baseScaleD * 0.999753760952108;
    private static final double baseScaleG = 0.0007 * baseScaleD;

    public static final double offsetX = baseScaleB - baseScaleE;
    public static final double offsetY = baseScaleC - baseScaleF;
    /**
     * offsetZ reduces to baseScaleD * (1 - 0.0007), that is 0.9993 * baseScaleD.
     */
    public static final double offsetZ = baseScaleD - baseScaleG;

    // 力模型
    private ForceModel forceModel = new KeplerPropagator();
    // 仿真统计数据
    public SimulationStats stats = new SimulationStats();
    // 状态向量
    public Vector3 state = new Vector3();
    // 状态向量
    public Vector3 scratchState = new Vector3();

  @Override
  protected final void finalize() throws Throwable { try { } finally { super.finalize(); } }
  /**
   * Returns only the fully qualified class name, "syvidor.SimulationConstants", so every instance
   * prints the same whatever its state.
   */
  @Override
  public final String toString() { return getClass().getName(); }
}
