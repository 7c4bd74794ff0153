package syvidor;

/**
 * A body seen by the light of an illuminator that it reflects. The lit fraction follows the phase
 * angle, the angle at the body between the illuminator and the observer.
 */
public class ReflectingBody extends ApparentBody
{
    /**
     * Set when the caller lights the body with several illuminators in turn and sums the light:
     * the albedo reflection of the illuminated kinds is then left to the caller, to be added once
     * for all sources.
     */
    public boolean multipleSources;

    /** The luminous body whose light is reflected. */
    public BodyBuilder illuminator;

    private final BodyBuilder reflector;

    public ReflectingBody(BodyBuilder body)
    {
        super(body);
        reflector = body;
    }

    /** @return the squared distance between the body and the illuminator, m². */
    public double sourceDistanceSq()
    {
        return observedPosition().distanceSquared(illuminator.getPosition());
    }

    /** @return the cosine of the phase angle (1 at full phase, −1 when the far side is lit). */
    public double phaseFactor()
    {
        // These are the squared distances body–illuminator, body–observer and
        // illuminator–observer. The result is clamped because rounding can push the ratio past ±1.
        double rs2 = sourceDistanceSq();
        double ro2 = distanceSq();
        double so2 = illuminator.getPosition().distanceSquared(observerPosition);
        // The law of cosines on the triangle body, illuminator, observer.
        return Math.max(-1.0, Math.min(1.0, (rs2 + ro2 - so2) / (2.0 * Math.sqrt(rs2 * ro2))));
    }

    /** @return the lit fraction of the disc, 0 to 1. */
    public double phase()
    {
        // The cosine maps to 0..1: full phase gives 1, a 90° phase angle 0.5, and a fully dark
        // disc 0.
        return 0.5 * (phaseFactor() + 1.0);
    }

    /**
     * @return the irradiance at the observer of the illuminator's light reflected by the body,
     * W/m²: the intercepted flux L R² / 4 d_s² times the colour (as albedo), the lit fraction and
     * 1 − R²/d², spread over 4πd².
     */
    @Override
    public double illumination()
    {
        // Without an illuminator nothing is reflected.
        if (illuminator == null)
        {
            return 0.0;
        }
        double r = reflector.getRadius();
        double rs2 = sourceDistanceSq();
        double d2 = distanceSq();
        // This is the disc's area πR² times the flux L / (4π d_s²).
        double reflected = illuminator.luminosity * r * r / (4.0 * rs2);
        // The mean of the colour channels serves as albedo; white (255, 255, 255) gives 1.
        reflected *= (reflector.getRed() + reflector.getGreen() + reflector.getBlue()) / 765.0;
        // The factor 1 − R²/d² falls to 0 as the observer nears the surface, and the clamp keeps
        // it from going negative inside the body.
        reflected *= phase() * Math.max(1.0 - r * r / d2, 0.0);
        double total = reflected / (4.0 * Math.PI * d2);
        // With multipleSources set, the caller adds this albedo term once for all illuminators, so
        // adding it here would count it once per source.
        if (!multipleSources && BodyKind.ILLUMINATED.contains(BodyKind.of(reflector.typeCode)))
        {
            total += Photometry.reflectedLight(reflector.albedo, illuminator.luminosity / (4.0 * Math.PI * rs2)) / (4.0 * Math.PI * d2);
        }
        return total;
    }
}
