/*
 * Static helpers that build, pad, trim and squeeze strings.
 */
package syvidor;

// Some static methods for manipulating strings.
public final class Strings
{

    public static String
    repeat(int howMany, char what)
    {
        // A negative howMany makes the StringBuilder constructor throw.
        StringBuilder b = new StringBuilder(howMany);
        int i = howMany;
        while (--i >= 0)
            b.append(what);
        return b.toString();
    }
    
    public static String
    padLeft(String input, int width)
    {
        // When the input is too long, it is cut to its first width characters, not its last, even
        // though the padding goes on the left.
        if (input.length() >= width)
            return input.substring(0, width);
        return repeat(width - input.length(), ' ') + input;
    }
    
    public static String
    padRight(String input, int width)
    {
        if (input.length() >= width)
            return input.substring(0, width);
        return input + repeat(width - input.length(), ' ');
    }
    
    public static String
    trimTrailingDots(String input)
    {
        int i;
        // Example: "1.50.." becomes "1.50"; an input made only of dots, or an empty input, gives
        // "".
        for (i = input.length(); --i >= 0;)
            if (input.charAt(i) != '.')
                return input.substring(0, i + 1);
        return "";
    }

    public static String
    collapseSpaces(String input)
    {
        boolean wasSpace = false;
        StringBuilder buf = new StringBuilder(input.length());
        
        for (int i = 0; i < input.length(); ++i) {
            char ch = input.charAt(i);
            // Only the ' ' character collapses; tabs and other whitespace pass through unchanged.
            // Example: "a   b" becomes "a b", and a leading run of spaces is also reduced to a
            // single space.
            if (!wasSpace || ch != ' ')
                buf.append(ch);
            wasSpace = (ch == ' ');
        }
        
        return buf.toString();
    }

}
