/*
 * A piecewise angular correction in radians that is asserted never to be positive. At and above
 * -2.9° it uses evaluateUpper; below -3.9° it mirrors that by using evaluateUpper(-u); between the
 * two, a quadratic in degrees joins the pieces. derivative follows the same three ranges.
 */
package syvidor;

public class TwilightFunction extends AngularFunction
{
	private static double LOWER_BOUND_RAD = Math.toRadians(-3.9);
	private static double UPPER_BOUND_RAD = Math.toRadians(-2.9);
	public static final TwilightFunction INSTANCE = new TwilightFunction();

	private TwilightFunction() {super();}

	@Override
	protected void finalize() throws Throwable {super.finalize();}

	@Override
	public String toString() {return this.getClass().getName();}

	@Override
	public final double evaluate(double u)
	{
		double H;
		if (u < LOWER_BOUND_RAD) H = evaluateUpper(-u);
		else if (u < UPPER_BOUND_RAD)
		{
			assert LOWER_BOUND_RAD <= u && u <= UPPER_BOUND_RAD :	Math.toDegrees(u) + " degrees";
			double uDeg = Math.toDegrees(u);
			// For example, u = -3.4° gives 0.57² = 0.3249, divided by -4 gives -0.0812, so H =
			// -0.2792° before conversion to radians.
			H = -0.198 + (uDeg+3.97) * (uDeg+3.97) * 1/(-4);
			H = Math.toRadians(H);
		}
		else H = evaluateUpper(u);
		assert H <= 0 :	H;
		return H;
	}

	@Override
	public final double derivative(double u)
	{
		double dH_du;
		// The chain rule on evaluateUpper(-u) gives the leading minus sign.
		if (u < LOWER_BOUND_RAD) dH_du = -derivativeUpper(-u);
		else if (u < UPPER_BOUND_RAD)
		{
			assert LOWER_BOUND_RAD <= u && u <= UPPER_BOUND_RAD :	Math.toDegrees(u)+" degrees";
			dH_du = -0.5*(Math.toDegrees(u)+3.97);
		}
		else dH_du = derivativeUpper(u);
		return dH_du;
	}

	//INTERNAL USE

	private static double evaluateUpper(double u)
	{
		// Only inputs from the upper bound up to π/2 are accepted, which is why evaluate mirrors
		// values below the lower bound.
		assert UPPER_BOUND_RAD <= u && u <= Math.PI/2 :	Math.toDegrees(u)+" degrees";
		double uDeg = Math.toDegrees(u);
		double H = (7.31/(uDeg+4.4));
		H = Math.toRadians(90 - uDeg - H);
		H = -0.016666666666666666 * MathUtil.tangent(H);		// -1/60 deg
		// Positive results are clipped to zero, which keeps evaluate's assertion H <= 0 true.
		if (H > 0) H = 0;
		H = Math.toRadians(H);
		return H;
	}

	private static double derivativeUpper(double u)
	{
		assert UPPER_BOUND_RAD <= u && u <= Math.PI/2 :	Math.toDegrees(u)+" degrees";
		double uDeg = Math.toDegrees(u);
		double tanValue = MathUtil.tangent(Math.toRadians(uDeg + 7.31/(uDeg+4.4)));
		// The derivative of a cotangent is -(1 + 1/tan^2).
		double dH_du = -0.016666666666666666 * (7.31/((uDeg+4.4)*(uDeg+4.4))-1) * (1 + 1/(tanValue*tanValue));
		return Math.toRadians(dH_du);
	}
}
