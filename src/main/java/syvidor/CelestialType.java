/*
 * Defines a fixed tree of celestial object types. Each node has a byte code, a parent link, a
 * label, an RGB color and reference luminosity, mass and radius. The constants are built in text
 * order, then gathered into ALL_TYPES and indexed by code in BY_CODE for fromCode. equals and
 * hashCode depend on the code alone. classify refines a receiver type into a subtype from
 * luminosity, mass and radius, first choosing a top-level branch when called on ROOT.
 */
package syvidor;

/** Celestial object classification. */
public final /* value */ class CelestialType
{
  /**
   * The root uses the raw constructor, so its numbers are stored as given, while create and
   * createWithMass scale their inputs. Its null parent ends every ancestry walk and every
   * display-name lookup.
   */
  public static final CelestialType ROOT = new CelestialType
    ((byte)0, null, "Object", 255, 255, 255, 1.000000000000000e+27, 1.000000000000000e+30, 1.000000000000000e+09);

  /**
   * Black-hole types get black color, zero luminosity and a radius equal to their mass passed
   * through Astrophysics.toGravitationalUnits. Each template therefore meets, with equality, the
   * radius test classify uses to pick BLACK_HOLE.
   */
  public static final CelestialType BLACK_HOLE = createWithMass((byte)9, ROOT, "BlackHole", 10.0);   
    /**
     * Subtypes are private and not final, but all of them appear in ALL_TYPES and can be reached
     * through fromCode and classify. The parent argument is already initialized because each
     * parent constant appears above its children.
     */
    private static CelestialType SUPERMASSIVE_BLACK_HOLE       = createWithMass((byte)90, BLACK_HOLE, "Supermassive",        1e7);  
    private static CelestialType INTERMEDIATE_MASS_BLACK_HOLE  = createWithMass((byte)91, BLACK_HOLE, "IntermediateMass", 10000.0); 
    private static CelestialType STELLAR_MASS_BLACK_HOLE       = createWithMass((byte)92, BLACK_HOLE, "StellarMass",         10.0);  
    private static CelestialType PRIMORDIAL_BLACK_HOLE         = createWithMass((byte)93, BLACK_HOLE, "Primordial",           0.01);
  
  /**
   * create multiplies luminosity, mass and radius by fixed factors before storing them. The STAR
   * template takes the same inputs as MAIN_SEQUENCE.
   */
  public static final CelestialType STAR = create((byte)1, ROOT, "Star", 255, 241, 229, 0.982, 0.9, 1.1); 
    private static CelestialType SUPERGIANT    = create((byte)10, STAR, "Supergiant",  255, 231, 193,   1.700000e+5,  7.5,    649.0); 
    private static CelestialType BRIGHT_GIANT  = create((byte)11, STAR, "BrightGiant", 255, 237, 209,   1.290000e+3,  2.5,     56.5); 
    private static CelestialType GIANT         = create((byte)12, STAR, "Giant",       255, 243, 233,   89.1,         2.0,     14.9); 
    private static CelestialType SUBGIANT      = create((byte)13, STAR, "Subgiant",    255, 245, 238,    6.2,         1.5,      2.76);
    private static CelestialType MAIN_SEQUENCE = create((byte)14, STAR, "MainSequence",255, 241, 229,   0.982,         0.9,      1.1); 
    private static CelestialType SUBDWARF      = create((byte)15, STAR, "Subdwarf",    255, 241, 229,   0.297,         0.8,      0.605);
    private static CelestialType WHITE_DWARF   = create((byte)16, STAR, "WhiteDwarf",  255, 241, 229,   0.0006,        0.6,      0.014);
    private static CelestialType RED_DWARF     = create((byte)17, STAR, "RedDwarf",    255, 201, 127,   0.0106,        0.3,      0.44);
    private static CelestialType BROWN_DWARF   = create((byte)18, STAR, "BrownDwarf",  255, 81,   40,   0.00001,       0.1,      0.04);
    private static CelestialType NEUTRON_STAR  = create((byte)19, STAR, "Neutron",     144, 166, 255,   0.000001,      1.4,      0.000014); 

  /**
   * This group and the ones after it use the raw constructor with zero luminosity. The PLANET
   * template repeats the MINI_NEPTUNE numbers.
   */
  public static final CelestialType PLANET = new CelestialType
    ((byte)2, ROOT, "Planet", 120, 135, 153, 0.0, 4.600000e+25, 1.400000e+7);     
    private static CelestialType SUPER_JUPITER     = new CelestialType((byte)20, PLANET, "SuperJupiter",  227, 124, 82,  0.0, 1.700000e+28,  6.900000e+7);
    private static CelestialType GAS_GIANT         = new CelestialType((byte)21, PLANET, "GasGiant",      200, 168, 124, 0.0, 6.300000e+26,  5.900000e+7);
    private static CelestialType ICE_GIANT         = new CelestialType((byte)22, PLANET, "IceGiant",      145, 163, 149, 0.0, 1.100000e+26,  3.200000e+7); 
    private static CelestialType MINI_NEPTUNE      = new CelestialType((byte)23, PLANET, "MiniNeptune",   120, 135, 153, 0.0, 4.600000e+25,  1.400000e+7);
    private static CelestialType SUPER_EARTH       = new CelestialType((byte)24, PLANET, "SuperEarth",    112, 112, 142, 0.0, 1.900000e+25,  8.700000e+6);
    private static CelestialType TERRESTRIAL_PLANET= new CelestialType((byte)25, PLANET, "Terrestrial",   104, 104, 104, 0.0, 1.400000e+24,  4.200000e+6);  
    private static CelestialType DWARF_PLANET      = new CelestialType((byte)26, PLANET, "Dwarf",         80,  80,  80,  0.0, 1.000000e+22,  1.000000e6); 

  /**
   * From ROOT, classify never picks MOON, COMET, SPACECRAFT or PROJECTILE. Their subtype branches
   * run only when classify is called on that type directly.
   */
  public static final CelestialType MOON = new CelestialType
    ((byte)3, ROOT, "Moon", 100, 100, 100, 0.0, 1.000000e+19, 1.000000e5); 
    private static CelestialType MAJOR_MOON = new CelestialType((byte)30, MOON, "Major", 120, 120, 120, 0.0, 1.000000e+22, 1.000000e6);    
    private static CelestialType MINOR_MOON = new CelestialType((byte)31, MOON, "Minor",  80,  80,  80, 0.0, 1.000000e+16, 1.000000e4);    


  public static final CelestialType COMET = new CelestialType
    ((byte)5, ROOT, "Comet", 255, 255, 255, 0.0, 3.200000e+11, 5.000000e+2);
    private static CelestialType LARGE_COMET  = new CelestialType((byte)50, COMET, "Large",  255, 255, 255, 0.0, 3.200000e+14, 5.000000e+3);
    private static CelestialType MEDIUM_COMET = new CelestialType((byte)51, COMET, "Medium", 255, 255, 255, 0.0, 3.200000e+11, 5.000000e+2);
    private static CelestialType SMALL_COMET  = new CelestialType((byte)52, COMET, "Small",  255, 255, 255, 0.0, 3.200000e+8,  5.000000e+1);

  public static final CelestialType ASTEROID = new CelestialType
    ((byte)4, ROOT, "Asteroid", 60, 60, 60, 0.0, 1.000000e+16, 1.000000e4); 
    private static CelestialType LARGE_ASTEROID  = new CelestialType((byte)40, ASTEROID, "Large",   90, 90, 90, 0.0, 7.100000e+19, 1.900000e+5);
    private static CelestialType MEDIUM_ASTEROID = new CelestialType((byte)41, ASTEROID, "Medium",  60, 60, 60, 0.0, 1.000000e+16, 1.000000e4); 
    private static CelestialType SMALL_ASTEROID  = new CelestialType((byte)42, ASTEROID, "Small",   30, 30, 30, 0.0, 1.000000e+08, 22.0);    


  public static final CelestialType METEOROID = new CelestialType
    ((byte)8, ROOT, "Meteoroid", 30, 30, 30, 0.0, 1.0, 4.6e-2);
    private static CelestialType LARGE_METEOROID  = new CelestialType((byte)80, METEOROID, "Large",    30, 30, 30, 0.0, 1.0e2, 0.22);
    private static CelestialType MEDIUM_METEOROID = new CelestialType((byte)81, METEOROID, "Medium",   30, 30, 30, 0.0, 1.0, 4.6e-2);
    private static CelestialType SMALL_METEOROID  = new CelestialType((byte)82, METEOROID, "Small",    30, 30, 30, 0.0, 1.0e-2, 1.0e-2);
    private static CelestialType MICRO_METEOROID  = new CelestialType((byte)83, METEOROID, "Micro",    30, 30, 30, 0.0, 1.0e-4, 2.2e-3);

  public static final CelestialType SPACECRAFT = new CelestialType
    ((byte)6, ROOT, "Spacecraft", 180, 180, 180, 0.0, 2.2e2, 6.0e-1);
    private static CelestialType LARGE_SPACECRAFT  = new CelestialType((byte)60, SPACECRAFT, "Large",  180, 180, 180, 0.0, 5.0e3,  1.70);
    /**
     * This is the only spacecraft subtype exposed as a public constant.
     */
    public static final CelestialType MEDIUM_SPACECRAFT = new CelestialType((byte)61, SPACECRAFT, "Medium", 180, 180, 180, 0.0, 1.0e3,  1.00);
    private static CelestialType SMALL_SPACECRAFT  = new CelestialType((byte)62, SPACECRAFT, "Small",  180, 180, 180, 0.0, 2.2e2,  6.0e-1);
    private static CelestialType MICRO_SPACECRAFT  = new CelestialType((byte)63, SPACECRAFT, "Micro",  180, 180, 180, 0.0, 32.0,   0.32);
    private static CelestialType NANO_SPACECRAFT   = new CelestialType((byte)64, SPACECRAFT, "Nano",   180, 180, 180, 0.0, 3.2,    0.15);   
    private static CelestialType PICO_SPACECRAFT   = new CelestialType((byte)65, SPACECRAFT, "Pico",   180, 180, 180, 0.0, 0.32,   0.068);   
    private static CelestialType FEMTO_SPACECRAFT  = new CelestialType((byte)66, SPACECRAFT, "Femto",  180, 180, 180, 0.0, 3.2e-2, 3.2e-2); 
    private static CelestialType ATTO_SPACECRAFT   = new CelestialType((byte)67, SPACECRAFT, "Atto",   180, 180, 180, 0.0, 3.2e-3, 1.5e-2);   

  public static final CelestialType PROJECTILE = new CelestialType
    ((byte)7, ROOT, "Projectile", 128, 128, 128, 0.0, 3.2e1, 1.5e-1);
    private static CelestialType LARGE_PROJECTILE  = new CelestialType((byte)70, PROJECTILE, "Large",  128, 128, 128, 0.0, 1.0e4, 1.0);
    private static CelestialType MEDIUM_PROJECTILE = new CelestialType((byte)71, PROJECTILE, "Medium", 128, 128, 128, 0.0, 32.0,  1.5e-1);
    private static CelestialType SMALL_PROJECTILE  = new CelestialType((byte)72, PROJECTILE, "Small",  128, 128, 128, 0.0, 0.1,   2.2e-2);


  // Fields

  public /* val */ byte code;
  
  /**
   * Null only for ROOT. getDisplayName and isAncestorOf follow this link, so each chain must end
   * at null.
   */
  public /* val */ CelestialType parent;      // for hierarchical taxonomy
  
  /**
   * This is a resource key, not display text: getDisplayName looks it up, and toString shows the
   * result.
   */
  private /* val */ String label;
  
  // Color
  
  private int red, green, blue;
  
  // Physical parameters
  
  public double luminosity, mass, radius;

  // Methods
  
  private CelestialType(final byte code, final CelestialType parent, final String label, 
      final int red, final int green, final int blue,
      final double luminosity, final double mass, final double radius)
  {
    super();
    this.code = code;
    this.label = label;
    this.parent = parent;
    // Channels are stored without range checks. toRgb gives each channel eight bits, so a value
    // outside 0 to 255 would spill into its neighbor.
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.luminosity = luminosity;
    this.mass = mass;
    this.radius = radius;
  }
  
  // Op

  @Override
  protected final void finalize() throws Throwable
  {
    super.finalize();
  }
  
  /**
   *  True if objects have identical type code.
   */
  @Override
  public final boolean equals(final Object o)
  {
    // Two distinct instances with the same code compare equal, which matches hashCode and the
    // one-entry-per-code BY_CODE table.
    if (o == this)
      return true;
    
    if (!(o instanceof CelestialType))
      return false;
    
    final CelestialType that = (CelestialType)o;
    if (this.code == that.code)
      return true;
    
    return false;
  }

  /**
   *  Hash code is consistent with {@link #equals(Object)}. 
   */
  @Override
  public final int hashCode()
  {
    // Adds the code to a constant, so distinct codes always give distinct hashes. For example,
    // GIANT with code 12 hashes to 527 + 12 = 539.
    return 17 * 31 + code;
  }
  
  /** 
   *  String representation, same as the display name.
   */
  @Override
  public final String toString()
  {
    return this.getDisplayName();
  }

  /**
   * Label for this type, prefixed by the parent's label for subtypes.
   */
  public final String getDisplayName()
  {
    // Only grandchildren of ROOT get the two-part form. LARGE_COMET shows the looked-up Comet
    // label, ": ", then the looked-up Large label. ROOT and top-level types such as STAR show
    // their own label alone.
    if (this.parent != null && this.parent.parent != null)
      return Labels.lookup("Resources/Bundles/Label/Label", this.parent.label).concat(": ").concat
        (Labels.lookup("Resources/Bundles/Label/Label",     this.label));
    else
      return Labels.lookup("Resources/Bundles/Label/Label", this.label);
  }
  
  /**
   * RGB color for this type.
   */  
  public final int toRgb()
  {
    // Packs the channels as 0xRRGGBB, so GIANT with 255, 243, 233 gives 0xFFF3E9.
    return (red << 16) | (green << 8) | blue; 
  }
  
  /**
   * Walks from t up the parent links, so a type counts as its own ancestor and ROOT is an ancestor
   * of every non-null type. A null t fails the identity check, then hits the null check and gives
   * false. For example, STAR.isAncestorOf(GIANT) checks GIANT, then its parent STAR, and returns
   * true.
   */
  public final boolean isAncestorOf(final CelestialType t)
  {
    // Search linked-list parent tree.
    
    CelestialType p = t;
    while (true)
    {
      if (p == this)
        return true;
      if (p == null)
        return false;
      p = p.parent;  // advance up taxonomy
    }
  }
  
  // Classification
  
  /**
   *  Returns CelestialType based on given values.
   *  @param luminosity luminosity
   *  @param mass       mass in kg
   *  @param radius     radius
   */
  public final CelestialType classify
    (final double luminosity, final double mass, final double radius)
  {
      // Starting from the receiver means a leaf type comes back unchanged. Only ROOT goes through
      // the first-level choice.
      CelestialType result = this;
      
      // The tests run in order, so the black-hole test wins over luminosity, and any positive
      // luminosity gives STAR whatever the mass. Because the tests are strict, a mass of exactly
      // 5e20 falls to ASTEROID and exactly 1e3 to METEOROID.
      if (this == CelestialType.ROOT)
        if (radius <= Astrophysics.toGravitationalUnits(mass))  // kg
          result = CelestialType.BLACK_HOLE;  // black hole when m >= r in grav. units 
        else if (luminosity > 0)
          result = CelestialType.STAR;        // luminosity > 0 
        else if (mass > 5e20)
          result = CelestialType.PLANET;      // mass > 5e20 kg
        else if (mass > 1e3)
          result = CelestialType.ASTEROID;    // mass > 1e3 kg
        else
          result = CelestialType.METEOROID;   // mass <= 1e3 kg
      
      // Refines whatever the first stage chose, or the receiver itself. STAR stays STAR, so no
      // star subtype is chosen here. Each size branch uses strict greater-than thresholds from
      // largest down, so a NaN mass lands in the smallest band.
      if (result == CelestialType.BLACK_HOLE)
        result = classifyBlackHole(mass);
      else if (result == CelestialType.STAR)
        result = CelestialType.STAR;
      else if (result == CelestialType.PLANET) 
        result = classifyPlanet(mass, radius);
      else if (result == CelestialType.MOON)
      {
        // With MOON as receiver, a mass of 5e20 gives MAJOR_MOON, while exactly 1e19 gives
        // MINOR_MOON.
        if (mass > 1e19)
          result = CelestialType.MAJOR_MOON;
        else
          result = CelestialType.MINOR_MOON;
      }
      else if (result == CelestialType.COMET)
      {
        if (mass > 1e13)
          result = CelestialType.LARGE_COMET;
        else if (mass > 1e10)
          result = CelestialType.MEDIUM_COMET;
        else
          result = CelestialType.SMALL_COMET;
      }
      else if (result == CelestialType.ASTEROID)
      {
        // A mass of 1e15 passes the 1e13 test but not the 1e19 test, giving MEDIUM_ASTEROID.
        if (mass > 1e19)
          result = CelestialType.LARGE_ASTEROID;
        else if (mass > 1e13)
          result = CelestialType.MEDIUM_ASTEROID;
        else
          result = CelestialType.SMALL_ASTEROID;
      }
      else if (result == CelestialType.METEOROID)
      {
        // A mass of 0.5 gives MEDIUM_METEOROID. A zero or negative mass gives MICRO_METEOROID.
        if (mass > 10)
          result = CelestialType.LARGE_METEOROID;
        else if (mass > 0.1)
          result = CelestialType.MEDIUM_METEOROID;
        else if (mass > 1.e-3)
          result = CelestialType.SMALL_METEOROID;
        else
          result = CelestialType.MICRO_METEOROID;
      }
      else if (result == CelestialType.SPACECRAFT)
      {
        // A mass of 800 fails the 2e3 test and passes 0.5e3, giving MEDIUM_SPACECRAFT. Any mass at
        // or below 0.01, including zero, ends at ATTO_SPACECRAFT.
        if (mass > 2.e3)
          result = CelestialType.LARGE_SPACECRAFT;
        else if (mass > 0.5e3)
          result = CelestialType.MEDIUM_SPACECRAFT;
        else if (mass > 1.e2)
          result = CelestialType.SMALL_SPACECRAFT;
        else if (mass > 1.e1)
          result = CelestialType.MICRO_SPACECRAFT;
        else if (mass > 1.)
          result = CelestialType.NANO_SPACECRAFT;
        else if (mass > 0.1)
          result = CelestialType.PICO_SPACECRAFT;
        else if (mass > 0.01)
          result = CelestialType.FEMTO_SPACECRAFT;
        else
          result = CelestialType.ATTO_SPACECRAFT;
      }
      else if (result == CelestialType.PROJECTILE)
      {
        // A mass of 50 gives MEDIUM_PROJECTILE. Exactly 1000 also gives MEDIUM because the test is
        // strict.
        if (mass > 1000.)
          result = CelestialType.LARGE_PROJECTILE;
        else if (mass > 1.)
          result = CelestialType.MEDIUM_PROJECTILE;
        else
          result = CelestialType.SMALL_PROJECTILE;
      }
      
      return result;
  }
  
  
  /**
   *  All types, with root at index#0.
   */  
  public static final CelestialType[] ALL_TYPES = 
  { 
    ROOT, 
    BLACK_HOLE, 
    SUPERMASSIVE_BLACK_HOLE, 
    INTERMEDIATE_MASS_BLACK_HOLE, 
    STELLAR_MASS_BLACK_HOLE, 
    PRIMORDIAL_BLACK_HOLE,
    STAR, 
    SUPERGIANT, 
    BRIGHT_GIANT, 
    GIANT, 
    SUBGIANT, 
    MAIN_SEQUENCE, 
    SUBDWARF, 
    WHITE_DWARF, 
    RED_DWARF, 
    BROWN_DWARF, 
    NEUTRON_STAR, 
    PLANET, 
    SUPER_JUPITER, 
    GAS_GIANT,
    ICE_GIANT,
    MINI_NEPTUNE,
    SUPER_EARTH, 
    TERRESTRIAL_PLANET, 
    DWARF_PLANET, 
    MOON, 
    MAJOR_MOON, 
    MINOR_MOON, 
    COMET, 
    LARGE_COMET, 
    MEDIUM_COMET, 
    SMALL_COMET, 
    ASTEROID, 
    LARGE_ASTEROID, 
    MEDIUM_ASTEROID, 
    SMALL_ASTEROID, 
    METEOROID,
    LARGE_METEOROID,
    MEDIUM_METEOROID,
    SMALL_METEOROID,
    MICRO_METEOROID,
    SPACECRAFT,
    LARGE_SPACECRAFT,
    MEDIUM_SPACECRAFT,
    SMALL_SPACECRAFT,
    MICRO_SPACECRAFT,
    NANO_SPACECRAFT,
    PICO_SPACECRAFT,
    FEMTO_SPACECRAFT,
    ATTO_SPACECRAFT, 
    PROJECTILE,
    LARGE_PROJECTILE,
    MEDIUM_PROJECTILE,
    SMALL_PROJECTILE
  };
  
  /**
   * 128 slots cover every non-negative byte, so codes 0 to 127 index safely. Slots with no
   * assigned type stay null.
   */
  private static final CelestialType[] BY_CODE = new CelestialType[128];
  
  /**
   * This block must follow ALL_TYPES and BY_CODE in the text, because Java runs static
   * initializers in order and both would otherwise still be null. Iterating from the end means
   * that if two types shared a code, the one listed earlier in ALL_TYPES would stay in the table.
   */
  static
  {
    // Index by type code.
    
    for (int i = ALL_TYPES.length; --i >= 0;)
    {
      CelestialType t = ALL_TYPES[i];
      BY_CODE[t.code] = t;
    }
  }
  
  /**
   *  Gets type from code value.
   *  @throws IllegalArgumentException if invalid code.
   */
  public static CelestialType fromCode(final byte code)
  {
    try
    {
      // A negative byte raises an index exception, which becomes IllegalArgumentException. An
      // unused code from 0 to 127 returns null instead of throwing.
      return BY_CODE[code];
    }
    catch (IndexOutOfBoundsException exc)
    {
      throw new IllegalArgumentException();
    }
  }

  /**
   *  Creates Black Hole.
   */
  private static CelestialType createWithMass
    (final byte code, final CelestialType parent, final String label, final double mass)
  {
    // Scales mass by the same factor create uses for mass. The radius is that scaled mass passed
    // through Astrophysics.toGravitationalUnits.
    final double massKg = mass * 1.98891691208364E30;
    return new CelestialType(code, parent, label, 0, 0, 0, 0.0, massKg, Astrophysics.toGravitationalUnits(massKg));
  }
  
  /**
   *  Creates typical object.
   *  @param luminosity   luminosity in solar luminosities.
   *  @param mass         reference mass in solar units.
   *  @param radius       reference radius in solar units.
   */
  private static CelestialType create(final byte code, final CelestialType parent, final String label,
      final int red, final int green, final int blue,
      final double luminosity, final double mass, final double radius)
  {
    return new CelestialType(code, parent, label, red, green, blue, 
      luminosity * 3.828E26, mass * 1.98891691208364E30, radius * 6.96342E08);
  }
  
  // Classification
  
  /**
   *  Classify black hole from mass.
   */
  private static CelestialType classifyBlackHole(final double mass)
  {
    // The factor here and the one in createWithMass multiply to about one, so the STELLAR_MASS
    // template built from 10 gives msun near 10 and falls in the band above 4. A NaN mass fails
    // every comparison and gives PRIMORDIAL_BLACK_HOLE.
    final double msun = mass * 5.027862118947818e-31;  // kg to solar masses
    if (msun > 1e5)
      return CelestialType.SUPERMASSIVE_BLACK_HOLE;
    // Each band holds its upper bound; 4 solar masses and less are PRIMORDIAL_BLACK_HOLE.
    if (msun > 1e2 && msun <= 1e5)
      return CelestialType.INTERMEDIATE_MASS_BLACK_HOLE;
    if (msun > 4 && msun <= 1e2)
      return CelestialType.STELLAR_MASS_BLACK_HOLE;
    return CelestialType.PRIMORDIAL_BLACK_HOLE;
  }
  
  /**
   * Each band needs both mass and radius inside open intervals. A mass of 6e24 with a radius of
   * 6.4e6 matches TERRESTRIAL_PLANET. A value exactly on a bound, or a mass and radius from
   * different bands, matches no band.
   */
  private static CelestialType classifyPlanet(final double mass, final double radius)
  {
    if (mass > 2e27 && mass < 1.5e29 && radius > 6e7 && radius < 8e7)
      return SUPER_JUPITER;
    if (mass > 2e26 && mass < 2e27 && radius > 5e7 && radius < 7e7)
      return GAS_GIANT;
    if (mass > 6.0e25 && mass < 2.0e26 && radius > 2.0e07 && radius < 5.0e07)
      return ICE_GIANT;
    if (mass > 3.6e+25 && mass < 6.0e25 && radius > 1.0e+7 && radius < 2.0e+7)
      return MINI_NEPTUNE;
    if (mass > 1e+25 && mass < 3.6e+25 && radius > 7.5e+6 && radius < 1.e+7)
      return SUPER_EARTH;
    if (mass > 2e+23 && mass < 1e+25 && radius > 2.4e+6 && radius < 7.5e+6)
      return TERRESTRIAL_PLANET;
    if (mass > 5e+20 && mass < 2e+23 && radius > 3.7e+5 && radius < 2.7e+6)
      return DWARF_PLANET;
    
    // When no band accepts both values, the generic PLANET type is returned.
    return PLANET;
  }
}
