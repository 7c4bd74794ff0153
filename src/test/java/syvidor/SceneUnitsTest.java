package syvidor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Units: the converters behind the FilterKeys. */
class SceneUnitsTest
{
	@Test
	void aConverterFormatsAndParsesInItsUnit()
	{
		UnitConverters units = new UnitConverters();
		UnitConverter distance = units.get(FilterKey.S_DISTANCE);
		assertEquals("AU", distance.getSymbol());
		assertEquals("1.500", distance.format(1.5 * Simulation.AU, 3));
		assertEquals(2.0 * Simulation.AU, distance.parse(" 2 "), 1e-3);
		assertTrue(Double.isNaN(distance.parse("far")));
		ValueField field = new ValueField("Angle", Math.toRadians(30), FilterKey.S_ANGLE, 2, 6, 0);
		assertEquals("30.00", field.field.getText());
		field.field.setText("45");
		assertEquals(Math.PI / 4, field.getValue(), 1e-12);
	}

	@Test
	void theDateKeyFormatsASimulationTimeAsACalendarDate()
	{
		UnitConverter date = new UnitConverters().get(FilterKey.G_DATE);
		// J2000 is 12:00 TT, 64.184 s ahead of UTC then.
		assertEquals("2000.01.01 11:58:55", date.format(Simulation.J2000));
		assertEquals(Simulation.J2000, date.parse("2000.01.01 11:58:55.816"), 1e-3);
		assertEquals(Simulation.J2000 - 43200 + 64.184, date.parse("2000.01.01"), 1e-3);
		assertTrue(Double.isNaN(date.parse("yesterday")));
		assertEquals("2000", Formats.year.format(Simulation.J2000, 0));
	}

	@Test
	void anglesInSexagesimalUnits()
	{
		assertEquals("18h00m00s", new AngleFormat(AngleUnit.HOURS, (byte) 0).format(-Math.PI / 2));
		assertEquals("66\u00b033'36\" N", new AngleFormat(AngleUnit.LATITUDE, (byte) 0).format(Math.toRadians(66.56)));
		assertEquals("10\u00b030'00\" W", new AngleFormat(AngleUnit.LONGITUDE, (byte) 0).format(Math.toRadians(349.5)));
	}
}
