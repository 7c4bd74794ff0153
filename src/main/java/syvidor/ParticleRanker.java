/*
 * Renumbers the particles of a scene older than version 3.6. rankParticles first gives every row's
 * particle a temporary ID and records old to new in idMap. When the scene needs ranking, it then
 * gives fixed codes to a star, planets and moons whose names match the Object bundle entry for
 * that code in any listed locale. It updates idMap to match and sorts and reindexes the rows.
 * mapId afterwards translates original IDs through idMap, falling back to the ID itself.
 */
package syvidor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ParticleRanker
{
	private static final Version VERSION = new Version("3.6");

	//LOCALIZABLE PARTICLES
	private static final Locale[] LOCALES = new Locale[] {new Locale("en"), new Locale("de"), new Locale("es"), new Locale("fr"), new Locale("it"), new Locale("nl"), new Locale("pt")};
	/**
	 * The first entry of each group is used as a planet code and the remaining entries as moon
	 * codes.
	 */
	private static final int[] CODES_100 = new int[] {199};
	private static final int[] CODES_200 = new int[] {299};
	private static final int[] CODES_300 = new int[] {399, 301};
	private static final int[] CODES_400 = new int[] {499, 401, 402};
	private static final int[] CODES_500 = new int[] {599, 501, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512, 513, 514, 515, 516, 517, 518, 519, 520, 521, 522, 523, 524, 525, 526, 527, 528, 529, 530, 531, 532, 533, 534, 535, 536, 537, 538, 539, 540, 541, 542, 543, 544, 545, 546, 547, 548, 549, 550, 551, 552, 553, 554, 555, 556, 557, 558, 559, 55501, 560, 55502, 55503, 55504, 55505, 55506, 561, 55507, 572};
	private static final int[] CODES_600 = new int[] {699, 601, 602, 603, 604, 605, 606, 607, 608, 609, 610, 611, 612, 613, 614, 615, 616, 617, 618, 619, 620, 621, 622, 623, 624, 625, 626, 627, 628, 629, 630, 631, 632, 633, 634, 635, 636, 637, 638, 639, 640, 641, 642, 643, 644, 645, 646, 647, 648, 649, 650, 651, 652, 653, 65085, 65086, 65087, 65088, 65089, 65090, 65091, 65092};
	private static final int[] CODES_700 = new int[] {799, 701, 702, 703, 704, 705, 706, 707, 708, 709, 710, 711, 712, 713, 714, 715, 716, 717, 718, 719, 720, 721, 722, 723, 724, 725, 726, 727};
	private static final int[] CODES_800 = new int[] {899, 801, 802, 803, 804, 805, 806, 807, 808, 809, 810, 811, 812, 813, 814};
	private static final int[] CODES_900 = new int[] {999, 901, 902, 903, 904, 905};
	private static final int[][] CODE_GROUPS = new int[][] {CODES_100, CODES_200, CODES_300, CODES_400, CODES_500, CODES_600, CODES_700, CODES_800, CODES_900};

	private Scene scene;
	private HashMap idMap;					// maps original IDs to assigned IDs (Integer -> Integer)

	public ParticleRanker(Scene newScene)
	{
		scene = newScene;
		idMap = new HashMap();
	}

	@Override
	protected final void finalize() throws Throwable {super.finalize();}

	@Override
	public final String toString() {return this.getClass().getName();}

	public final int mapId(int originalId) {return idMap.containsKey(originalId) ? ((Integer)idMap.get(originalId)).intValue() : originalId;}

	public final void rankParticles()
	{
		// Scenes at or above VERSION are rejected, so only earlier scenes get renumbered.
		if (scene.version.compareTo(VERSION) >= 0) throw new IllegalArgumentException();
		ElementList list = scene.elements;

		//APPLY TEMPORARY IDS
		for (int i = list.rows.size(); --i >= 0;)
		{
			BodyBuilder particle = list.get(i).body;
			int originalId = particle.id;
			// Row 5 gets 1000000005; temporary IDs stay above every code in the tables, so they
			// cannot collide with assigned codes.
			int newId = i+1000*1000*1000;
			idMap.put(originalId, newId);
			particle.id = newId;
		}

		//ASSIGN FINAL IDS
		if (scene.needsRanking())
		{
			//FIND LOCALIZED STAR
			for (int i = list.rows.size(); --i >= 0;)
			{
				BodyBuilder particle = list.get(i).body;
				// The star takes code 10, and only the first match, scanning from the last row,
				// gets it.
				if (CelestialType.STAR.isAncestorOf(CelestialType.fromCode(particle.typeCode))) {if (tryAssignId(particle, 9+1)) break;}
			}

			//LABEL LOCALIZED PLANETS
			for (int groupIndex = 0; groupIndex < CODE_GROUPS.length; groupIndex++) {
			int baseCode = CODE_GROUPS[groupIndex][0];
			for (int i = list.rows.size(); --i >= 0;)
			{
				BodyBuilder particle = list.get(i).body;
				// For each group, the first matching planet, scanning from the last row, takes the
				// group's first code.
				if (CelestialType.PLANET.isAncestorOf(CelestialType.fromCode(particle.typeCode))) {if (tryAssignId(particle, baseCode)) break;}
			}}

			//LABEL LOCALIZED MOONS
			for (int groupIndex = 0; groupIndex < CODE_GROUPS.length; groupIndex++) {
			for (int n = 1; n < CODE_GROUPS[groupIndex].length; n++) {
			int moonCode = CODE_GROUPS[groupIndex][n];
			for (int i = list.rows.size(); --i >= 0;)
			{
				BodyBuilder particle = list.get(i).body;
				// Each moon code goes to at most one particle, the first match from the last row.
				if (CelestialType.MOON.isAncestorOf(CelestialType.fromCode(particle.typeCode))) {if (tryAssignId(particle, moonCode)) break;}
			}}}

			//REORDER ROWS AND UPDATE SYSTEM
			Collections.sort(list.rows);
			list.reindex();
		}
	}

	private boolean tryAssignId(BodyBuilder particle, int id)
	{
		//IF DEFAULT NAME THEN ASSIGN ID
		if (nameMatchesCode(particle, id))
		{
			int currentId = particle.id;
			// The idMap entry whose value is the particle's current ID is redirected to the new
			// code, so mapId of the original ID yields the final code; only the first such entry
			// is changed.
			for (java.util.Iterator iter = idMap.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry entry = (Map.Entry)(iter.next());
				if (((Integer)(entry.getValue())).intValue() == currentId)
				{
					entry.setValue(id);
					break;
				}
			}
			particle.id = id;
			return true;
		}
		return false;
	}

	private static boolean nameMatchesCode(BodyBuilder particle, int code)
	{
		String key = Integer.toString(code);
		// A missing bundle or key in one locale is printed and the next locale is tried; names are
		// compared ignoring case.
		for (int iL = 0; iL < LOCALES.length; iL++) try
		{
			Locale locale = LOCALES[iL];
			if (ResourceBundle.getBundle("Resources/Bundles/Object/Object", locale).getString(key).equalsIgnoreCase(particle.name)) return true;
		}
		catch (NullPointerException|MissingResourceException exception) {System.out.println(exception);}

		//NO LOCALE MATCHED
		return false;
	}
}
