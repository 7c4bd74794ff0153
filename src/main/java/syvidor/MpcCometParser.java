package syvidor;

import java.util.List;

/**
 * Reads the Minor Planet Center's one-line comet elements (CometEls): columns 1-4 periodic
 * number, 5 orbit type, 6-12 packed provisional designation, 15-18/20-21/23-29 perihelion time
 * (year, month, day, TT), 31-39 q (AU), 42-49 e, 52-59 argument of perihelion, 62-69 node,
 * 72-79 inclination (degrees, J2000 ecliptic), 82-89 epoch yyyymmdd (TT), 92-95 H, 97-100 slope,
 * 103-158 designation and name.
 */
public final class MpcCometParser implements ObjectParser
{
    /** Implement ObjectParser. */
    public SearchObject parse(List lines, int index)
    {
        String line = (String) lines.get(index);
        // A record must reach column 79, the end of the inclination; the epoch, H and the name may
        // lie beyond it.
        if (line.length() < 79)
        {
            return null;
        }
        try
        {
            Comet comet = new Comet();
            String number = ObjectParser.field(line, 1, 4);
            String name = ObjectParser.field(line, 103, 158);
            comet.name = name;
            // A periodic comet is its number without zeros plus the orbit type, e.g. "0001" and
            // 'P' give "1P".
            comet.designation = (number.length() > 0)
                ? Integer.parseInt(number) + ObjectParser.field(line, 5, 5)
                : ObjectParser.cometDesignation(name);
            // The day field carries a fraction, so the perihelion time falls within the day.
            double perihelionTime = ObjectParser.dateToSeconds(
                Integer.parseInt(ObjectParser.field(line, 15, 18)),
                Integer.parseInt(ObjectParser.field(line, 20, 21)),
                Double.parseDouble(ObjectParser.field(line, 23, 29)));
            String epoch = ObjectParser.field(line, 82, 89);
            // Comets without a perturbed solution have no epoch: their elements hold at perihelion.
            comet.epoch = (epoch.length() == 0) ? perihelionTime : ObjectParser.dateToSeconds(epoch);
            comet.magnitude = ObjectParser.number(line, 92, 95);
            // The arguments are in the order q, e, perihelion time, i, argument of perihelion,
            // node.
            ObjectParser.setCometElements(comet,
                ObjectParser.number(line, 31, 39), ObjectParser.number(line, 42, 49),
                perihelionTime,
                ObjectParser.number(line, 72, 79), ObjectParser.number(line, 52, 59),
                ObjectParser.number(line, 62, 69));
            // A NaN semi-major axis or inclination rejects the record instead of returning an
            // unusable orbit.
            if (Double.isNaN(comet.semiMajor) || Double.isNaN(comet.inclination))
            {
                return null;
            }
            return comet;
        }
        catch (RuntimeException ex)
        {
            // Any field that fails to parse rejects the line.
            return null;
        }
    }

    /** Implement ObjectParser: one line a record. */
    public int lineCount() { return 1; }
}
