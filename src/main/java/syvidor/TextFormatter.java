package syvidor;

/**
 * Turns the text of a menu item into a dialog title.
 */
final class TextFormatter
{
    private TextFormatter()
    {
    }

    /**
     * Drops the mnemonic marker ('&' before a letter; "&&" stays as one '&') and a trailing
     * ellipsis: "Configure &Tracks..." gives "Configure Tracks".
     */
    static String format(String text)
    {
        StringBuilder title = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // An '&' drops itself and keeps the next character, so "&&" gives one '&' and "&G"
            // gives "G". A lone '&' at the end is kept.
            if (c == '&' && i + 1 < text.length())
            {
                c = text.charAt(++i);
            }
            title.append(c);
        }
        String s = title.toString().trim();
        // Only one ellipsis is removed, either three dots or the single character. The final trim
        // turns "Save ..." into "Save".
        if (s.endsWith("..."))
        {
            s = s.substring(0, s.length() - 3);
        }
        else if (s.endsWith("\u2026"))
        {
            s = s.substring(0, s.length() - 1);
        }
        return s.trim();
    }
}
