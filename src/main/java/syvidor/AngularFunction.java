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
	 * Both results are scaled by a factor of the air's pressure and temperature at the site's
	 * elevation; g must be a WavelengthSample or the cast fails.
	 */
	public final double evaluateFor(double u, Weighting g) {return AngularFunction.normalization(g) * evaluate(u);}

	public final double derivativeFor(double u, Weighting g) {return AngularFunction.normalization(g) * derivative(u);}

	//INTERNAL USE

	private static double scale(double pressure, double temperature)
	{
		// Requires a non-negative pressure and a positive temperature; zero would divide by zero.
		assert pressure >= 0;
		assert temperature > 0;
		return pressure * 0.002803465346534653 / temperature;
	}

	private static double normalization(Weighting site)
	{
		double pressure = Filter.airPressure(((WavelengthSample) site).elevation);
		double temperature = Filter.airTemperature(((WavelengthSample) site).elevation);
		return AngularFunction.scale(pressure, temperature);
	}
}
