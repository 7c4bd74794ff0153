/*
 * Computes the apparent color and brightness of a particle lit by a separate light source held in
 * spectrum, as seen from the observation's viewpoint. getSpectralCode multiplies the particle's
 * color channels by the light's color and rescales them so the strongest channel is 255. When
 * redshift is on, it also shifts the light's color for the particle's motion and shifts the result
 * for the viewpoint's motion. getLuminosity scales the light's flux by the particle's radius
 * squared over the light distance squared, then by color, gamma, optional redshift and an optional
 * phase law. Distances and phase angles all use getInterpolation for the light's position.
 */
package syvidor;

public final class IlluminatedParticle extends Observation {

	//DEPENDENT SUBOBJECTS
	public Spectrum spectrum;
	public boolean useAbsorption;

	//SCRATCH VARIABLES
	private Point3 interpolationCache = new Point3();

	public IlluminatedParticle() {super();}

	public IlluminatedParticle(BodyBuilder particle) {super(particle);}

	@Override
	public final int getSpectralCode()
	{
		int lightRgb;
		Spectrum visible = super.particle;

		//GET RASTER
		if (super.redshift)
		{
			// The light's color is shifted for the particle's position and velocity relative to
			// the light.
			lightRgb = ColorModel.INSTANCE.shiftedColor(visible.getPosition(), visible.getVelocity(), spectrum);
		}
		else lightRgb = spectrum.getColorCode();

		//USE COLOR MULTIPLIER
		int r = visible.getRed()*(lightRgb >>> 16 & 255);
		int g = visible.getGreen()*(lightRgb >>> 8 & 255);
		int b = visible.getBlue()*(lightRgb & 255);

		//RESCALE COLOR
		int max = MathUtil.maxComponent(r, g, b);
		int rgb;
		// An all-black product gives black here, which also avoids dividing by a zero maximum.
		if (max == 0) rgb = 0;
		else
		{
			// Integer division truncates: red 200, green 100, blue 0 under white light gives
			// r=51000, g=25500, b=0, so max=51000 and the result is 255, 127, 0.
			r = 255*r/max;
			g = 255*g/max;
			b = 255*b/max;
			rgb = r << 16 | g << 8 | b;
		}

		//APPLY REDSHIFT TO MAIN PARTICLE (TEMPORARILY RECOLORING IT)
		if (super.redshift)
		{
			// The stored color is swapped for the lit color so shiftedColor works on it, then put
			// back; the cast requires the particle to be a BodyBuilder.
			int tempRgb = visible.getColorCode();
			((BodyBuilder) visible).colorRgb = rgb;
			rgb = ColorModel.INSTANCE.shiftedColor(super.viewpointPosition, super.viewpointVelocity, visible);
			((BodyBuilder) visible).colorRgb = tempRgb;
		}

		//EXIT
		return rgb;
	}

	@Override
	public final double getLuminosity()
	{
		//CALCULATE GEOMETRIC FACTOR
		Spectrum visible = super.particle;
		double radius = visible.getRadius();
		double lightDistSq = lightDistanceSquared();

		//GET FLUX
		double flux;
		if (super.redshift) flux = ColorModel.combine(spectrum.getFlux(), ColorModel.INSTANCE.luminance(visible.getPosition(), visible.getVelocity(), spectrum));
		else flux = spectrum.getFlux();

		//CORRECT FOR DISTANCE TRAVELED
		double lum = flux*radius*radius	/ (4*lightDistSq);
		lum *= 0.00130718954248366*(visible.getRed() + visible.getGreen() + visible.getBlue());
		lum *= getInverseGammaSquared();

		//CORRECT FOR REDSHIFT
		if (super.redshift) lum /= ColorModel.INSTANCE.luminance(super.viewpointPosition, super.viewpointVelocity, visible);
		if (useAbsorption && visible instanceof BodyBuilder)
		{
			BodyBuilder body = (BodyBuilder)visible;
			// Surface gravity G*m/r^2 picks the phase law: below 5 the HG phase is used, otherwise
			// the Lambert phase, each applied to the lit fraction.
			double g = Simulation.G*body.mass / (body.radius*body.radius);
			double fraction = computeFraction();
			lum *= (g < 5 ? BodyBuilder.HG_PHASE : BodyBuilder.LAMBERT_PHASE).apply(fraction);
		}
		return lum;
	}

	public final double lightDistanceSquared() {return this.getObservedPosition().distanceSquared(getInterpolation());}

	public final double elongation()
	{
		double rI2 = this.getDistanceSquared();
		double rA2 = this.lightDistanceSquared();
		double rO2 = getInterpolation().distanceSquared(super.viewpointPosition);
		// Law of cosines, with the distance opposite the angle being particle-to-light, gives the
		// angle at the viewpoint between particle and light; clamping keeps rounding from pushing
		// acos outside [-1,1].
		return MathUtil.acos(MathUtil.clamp(-1.0, (rI2+rO2-rA2) / (2*Math.sqrt(rI2*rO2)), 1.0));
	}

	public final double phaseCosine()
	{
		double viewDistSq = this.getDistanceSquared();
		double lightDistSq = lightDistanceSquared();
		// Law of cosines for the angle at the particle between the light and the viewer, clamped
		// for the same rounding reason.
		return MathUtil.clamp(-1.0, (lightDistSq+viewDistSq-getInterpolation().distanceSquared(super.viewpointPosition)) / (2*Math.sqrt(lightDistSq*viewDistSq)), 1.0);
	}

	/**
	 * Maps the cosine from [-1,1] onto a fraction in [0,1]: cosine 1 gives 1, cosine 0 gives 0.5.
	 */
	public final double computeFraction() {return 0.5*(phaseCosine()+1.0);}

	//INTERNAL USE
	private Point3 getInterpolation()
	{
		// The retarded position is written into interpolationCache, so the returned point is
		// overwritten by the next call.
		if (super.planetaryAberration) return LightTravel.INSTANCE.retardedPosition(super.viewpointPosition, super.viewpointVelocity, spectrum, interpolationCache);
		else return spectrum.getPosition();
	}
}
