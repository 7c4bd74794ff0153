package syvidor;

/**
 * A body of the scene: a particle with a name, a type, a colour, a brightness, a rotation and a
 * time-stamped track. Mass is in kg (the force models get G times it from the stepper), radius in
 * m, luminosity in W.
 * <p>
 * The static initialiser must not touch Astrophysics or CelestialType: Astrophysics reads
 * DEFAULT in its own initialiser.
 */
public class BodyBuilder extends Particle implements Spectrum
{
   /** Phase law of a body nothing more is known of: the H-G law with G = 0.15. */
   public static final BodyTemplate DEFAULT = new BodyTemplate(false, 0.15);
   /** Phase law of bodies with weak surface gravity (rough, airless): the H-G law, G = 0.15. */
   public static final BodyTemplate HG_PHASE = DEFAULT;
   /** Phase law of bodies with strong surface gravity: the Lambert sphere. */
   public static final BodyTemplate LAMBERT_PHASE = new BodyTemplate(true, 0.0);

   /**
    * Null until set; toString returns it as is, null included.
    */
   public String name;
   public String designation;
   /** Absolute magnitude. */
   public double magnitude;
   /** Geometric albedo; a body imported from a catalogue has the one Asteroid sizes it from H with. */
   public double albedo = Asteroid.ALBEDO;
   /** NAIF id. */
   public int id;
   /** Place of the body's row in the scene's ElementList. */
   public int index;
   /** Colour, packed 0xRRGGBB. */
   public int colorRgb = 0xFFFFFF;
   /** CelestialType code. */
   public byte typeCode;
   /** How the body turns; null for none. */
   public RotationModel rotationModel;
   /** Time-stamped track, newest first. */
   public RingBuffer series = new RingBuffer();

   public BodyBuilder()
   {
      super();
   }

   public int getId() {return id;}

   @Override
   public String getName() {return name;}

   /**
    * Stores kg as given; the class comment says the force models get G times this from the
    * stepper.
    */
   public void setMass(double kg) {mass = kg;}

   public void setRadius(double m) {radius = m;}

   /** Sets the type; the type's code is stored. */
   public void setType(CelestialType type) {typeCode = type.code;}

   /** Sets the type a catalogue gives; the same as setType. */
   public void setCategory(CelestialType category) {setType(category);}

   /**
    * The type is rebuilt from the stored code on every call.
    */
   @Override
   public CelestialType getKind() {return CelestialType.fromCode(typeCode);}

   /**
    * White unless colorRgb is set.
    */
   @Override
   public int packedColor() {return colorRgb;}

   /** @return whether this is the Earth (NAIF id 399). */
   public boolean isEarth() {return id == 399;}

   /** Fills v with the velocity and returns it. */
   public Vector3 fillVelocity(Vector3 v) {return v.set(getVelocity());}

   /** @return the rotation model, or null. */
   public RotationModel getRotation() {return rotationModel;}

   @Override
   public String toString() {return name;}
}
