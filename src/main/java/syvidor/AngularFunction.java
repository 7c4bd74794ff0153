package syvidor;

public abstract class AngularFunction
{
	@Override
	protected void finalize() throws Throwable {super.finalize();}

	@Override
	public String toString() {return this.getClass().getName();}

	public abstract double evaluate(double u);

	public abstract double derivative(double u);

	/**
	 * Both results are scaled by a factor taken from the wavelength filter response; g must be a
	 * WavelengthSample or the cast fails.
	 */
	public final double evaluateFor(double u, Weighting g) {return AngularFunction.normalization(g) * evaluate(u);}

	public final double derivativeFor(double u, Weighting g) {return AngularFunction.normalization(g) * derivative(u);}

	//INTERNAL USE

	private static double scale(double dPhi_dG, double phi)
	{
		// Requires a non-negative slope and a positive response; phi of zero would divide by zero.
		assert dPhi_dG >= 0;
		assert phi > 0;
		return dPhi_dG * 0.002803465346534653 / phi;
	}

	private static double normalization(Weighting wavelength)
	{
		double dPhi_dG = Filter.responseDerivative(((WavelengthSample) wavelength).wavelength);
		double phi = Filter.response(((WavelengthSample) wavelength).wavelength);
		return AngularFunction.scale(dPhi_dG, phi);
	}
}
