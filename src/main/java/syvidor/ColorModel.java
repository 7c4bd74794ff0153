package syvidor;

/**
 * Computes relativistic Doppler factors between an observer and an emitter and shifts packed
 * RGB colours accordingly.
 */
public class ColorModel {
  /**
   * Scratch values shared by every call on INSTANCE. Each method overwrites them before reading,
   * so nothing carries over between calls.
   */
  private final Point3 tmpDelta = new Point3();
  private final Vector3 tmpOffset = new Vector3();
  private final Vector3 tmpVector = new Vector3();

  public static final ColorModel INSTANCE = new ColorModel();

  private ColorModel() {
  }

  protected void finalize() throws Throwable {
    super.finalize();
  }

  public String toString() {
    return getClass().getName();
  }

  /**
   * @param observerPosition
   *   The position of the observer.
   * @param observerVelocity
   *   The velocity of the observer.
   * @param body
   *   The emitting body.
   * @return The Doppler factor between the observer and the body.
   */
  public final double dopplerShift(PointView3 observerPosition,
                                   Vector3View observerVelocity,
                                   Spectrum body) {
    return computeRatio(
      observerPosition,
      observerVelocity,
      body.getPosition(),
      body.getVelocity()
    );
  }

  /**
   * The offset runs between the two positions. The relative velocity is the second velocity minus
   * the first, and both feed speedFactor.
   */
  private double computeRatio(PointView3 viewerPos, Vector3View viewerVel,
                              Point3 sourcePos, Vector3 sourceVel) {

    // The scratch vectors are reused to avoid allocation. The velocities are subtracted
    // for a change in basis.
    tmpOffset.setDifference(viewerPos, sourcePos);
    tmpVector.setFrom(sourceVel);
    tmpVector.subtract(viewerVel);
    return speedFactor(tmpVector.getLengthSquared(), tmpOffset.cosAngle(tmpVector));
  }

  /**
   * Divides the sample's rest wavelength by the Doppler factor seen by the viewer.
   *
   * @param viewerPosition
   *   The position of the viewer.
   * @param viewerVelocity
   *   The velocity of the viewer.
   * @param sample
   *   The emitting sample.
   * @param timeLookAhead
   *   Time by which the sample's position is advanced along its velocity.
   * @return The observed wavelength.
   */
  public final double computeShift(PointView3 viewerPosition, Vector3View viewerVelocity,
                                   Sample sample, double timeLookAhead) {
    // The scratch vectors are reused to avoid allocation. The velocities are subtracted
    // for a change in basis.
    tmpOffset.setDifference(viewerPosition, sample.position());
    tmpOffset.addScaled(sample.velocity(), timeLookAhead);
    tmpVector.set(sample.velocity()).subtract(viewerVelocity);
    return sample.restWavelength /
           speedFactor(tmpVector.getLengthSquared(), tmpOffset.cosAngle(tmpVector));
  }

  /**
   * Shifts the sample's rest colour by the Doppler factor seen by the viewer.
   *
   * @param viewerPosition
   *   The position of the viewer.
   * @param viewerVelocity
   *   The velocity of the viewer.
   * @param sample
   *   The emitting sample.
   * @param timeLookAhead
   *   Time by which the sample's position is advanced along its velocity.
   * @return The observed packed RGB colour.
   */
  public final int shiftedColorFor(PointView3 viewerPosition, Vector3View viewerVelocity,
                                 Sample sample, double timeLookAhead) {
    // The sample is advanced along its velocity by timeLookAhead before the ratio is taken.
    tmpDelta.set(sample.position());
    tmpDelta.addScaled(sample.velocity(), timeLookAhead);
    return shiftColor(
      sample.restColor,
      computeRatio(
        viewerPosition,
        viewerVelocity,
        tmpDelta,
        sample.velocity()
      )
    );
  }

  public final int shiftedColor(PointView3 viewerPosition, Vector3View viewerVelocity,
                              Spectrum source) {
    return shiftColor(
      source.getColor(),
      computeRatio(
        viewerPosition,
        viewerVelocity,
        source.getPosition(),
        source.getVelocity()
      )
    );
  }

  /**
   * Brightness divisor for a source seen at its Doppler factor: D^4 (relativistic beaming of the
   * total power). A receding source (D > 1) gives more than 1, so it looks dimmer.
   */
  public final double luminance(PointView3 observerPosition, Vector3View observerVelocity,
                                Spectrum source) {
    final double d = dopplerShift(observerPosition, observerVelocity, source);
    return d * d * d * d;
  }

  /**
   * The luminosity seen at Doppler factor D: L / D^4, the same as combine(L, luminance at D).
   * D = 1 leaves L unchanged.
   */
  public static double applyRedshift(double luminosity, double dopplerFactor) {
    final double d2 = dopplerFactor * dopplerFactor;
    return combine(luminosity, d2 * d2);
  }

  /**
   * Divides a flux by a brightness divisor from luminance.
   */
  public static double combine(double flux, double luminanceFactor) {
    return flux / luminanceFactor;
  }

  /**
   * Computes (c + v * d) / sqrt(c^2 - v^2), where the literal is the square of LIGHT_SPEED.
   * For v = 0.6c and d = 1 this gives 1.6 / 0.8 = 2; for v = 0 it gives 1. d must lie in [-1, 1].
   */
  private static double speedFactor(double speedSquared, double cosTheta) {

    // The result is positive (greater or equal 0.0).
    assert (
      0.0 <= speedSquared &&
        speedSquared <= Double.POSITIVE_INFINITY
    );
    assert (
      -1.0 <= cosTheta &&
        cosTheta <= 1.0
    );
    double speedFactor;
    double remainder;
    if (
      (remainder = 8.987551787368176E16 - speedSquared) > 0.0
    ) {
      speedFactor = (ApparentBody.LIGHT_SPEED + Math.sqrt(speedSquared) * cosTheta) /
                    Math.sqrt(remainder);
    } else {
      // At or above the limiting speed the factor saturates: infinite when d >= 0, zero otherwise.
      speedFactor = (cosTheta >= 0.0) ?
        Double.POSITIVE_INFINITY :
        0.0;
    }
    assert (
      0.0 <= speedFactor &&
        speedFactor <= Double.POSITIVE_INFINITY
    );
    return speedFactor;
  }

  static double divide(double x, double y) {
    return x / y;
  }

  /**
   * Shifts a packed RGB colour by the given factor.
   */
  private static int shiftColor(int restColor, double warpFactor) {
    // The reference wavelengths are divided by the factor and truncated. A factor of 2 gives 320,
    // 270 and 220, all below 340, so every channel is 0.
    int wl640 = (int) ((1.0 / warpFactor) * 640.0);
    int wl540 = (int) ((1.0 / warpFactor) * 540.0);
    int wl440 = (int) ((1.0 / warpFactor) * 440.0);
    int red = channelIntensity(restColor, wl640);
    int green = channelIntensity(restColor, wl540);
    int blue = channelIntensity(restColor, wl440);
    // Channels shifted past the blue wavelength still brighten the blue channel.
    if (wl440 > 440) {
      blue = Math.max(blue, restColor & 0xff);
    }
    if (wl440 > 540) {
      blue = Math.max(blue, (restColor >>> 8) & 0xff);
    }
    if (wl440 > 640) {
      blue = Math.max(blue, (restColor >>> 16) & 0xff);
    }
    // The assertion in channelIntensity keeps each channel below 256, so the shifted fields never
    // overlap.
    return red << 16 | green << 8 | blue;
  }

  /**
   * Piecewise linear response peaking at 440 for blue, 540 for green and 640 for red, fading to 0
   * at 340 and 740. At 490 the result is (green + blue) / 2, truncated.
   */
  private static int channelIntensity(int restColor, int wavelength) {
    int intensity;
    int red;
    int green;
    int blue;
    red = (restColor >>> 16) & 0xff;
    green = (restColor >>> 8) & 0xff;
    blue = (restColor >>> 0) & 0xff;
    if (wavelength < 540) {
      if (wavelength < 440) {
        if (wavelength < 340) {
          intensity = 0;
        } else {
          intensity = blue * (wavelength - 340) / (440 - 340);
        }
      } else {
        intensity = (green * (wavelength - 440) + blue * (540 - wavelength)) /
                    (540 - 440);
      }
    } else {
      if (wavelength > 640) {
        if (wavelength > 740) {
          intensity = 0;
        } else {
          intensity = red * (740 - wavelength) / (740 - 640);
        }
      } else {
        intensity = (green * (640 - wavelength) + red * (wavelength - 540)) /
                    (640 - 540);
      }
    }
    assert (
      0 <= intensity &&
        intensity < 256
    ) : intensity;
    return intensity;
  }

}
