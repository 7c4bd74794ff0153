/*
 * Numerically inverts TwilightFunction: evaluate solves for the offset belonging to a given H, and
 * derivative takes a central difference of that inverse with its ends clipped to ±π/2.
 */
package syvidor;

public final class InverseAngularFunction extends AngularFunction
{
	public static final InverseAngularFunction INSTANCE = new InverseAngularFunction();

	private InverseAngularFunction() {super();}

	@Override
	protected final void finalize() throws Throwable {super.finalize();}

	@Override
	public final String toString() {return this.getClass().getName();}

	@Override
	public final double evaluate(double H) {return invert(H);}

	@Override
	public final double derivative(double H)
	{
		double epsilon = 1E-6;
		double Hplus = Math.min(H+epsilon, Math.PI/2);
		double Hminus = Math.max(H-epsilon, -Math.PI/2);
		return (invert(Hplus) - invert(Hminus)) / (Hplus - Hminus);
	}

	//INTERNAL USE

	private static double invert(double H)
	{
		double epsilon = 4.84813681109536e-12;	// one microarcsecond in radians
		double u = H;
		// Fixed-point iteration u = H - f(u), for at most 100 steps, stops once a step changes u
		// by less than one microarcsecond; the result u - H equals -f(u) at the last step.
		for (int i = 0; i < 100; i++)
		{
			double u_1 = u;
			double H1 = TwilightFunction.INSTANCE.evaluate(u);
			u = H - H1;
			if (Math.abs(u - u_1) < epsilon) break;
		}
		return u - H;
	}
}
