// Stand-in for the Jess rule engine (not Jess itself; see README): reads source text into forms.
package jess;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** A form is a Value (atom, variable) or a List of forms. &, |, ~ and :( become symbols. */
final class Parser {
    private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+");
    private static final Pattern FLOAT =
        Pattern.compile("[-+]?(\\d+\\.\\d*|\\.\\d+|\\d+)([eE][-+]?\\d+)?");
    private final String s;
    private int p;

    private Parser(String s) {
        this.s = s;
    }

    static List<Object> parseAll(String text) throws JessException {
        Parser ps = new Parser(text);
        List<Object> forms = new ArrayList<>();
        for (Object f = ps.read(); f != null; f = ps.read())
            forms.add(f);
        return forms;
    }

    private void skip() {
        while (p < s.length()) {
            char c = s.charAt(p);
            if (c == ';')
                while (p < s.length() && s.charAt(p) != '\n')
                    p++;
            else if (Character.isWhitespace(c))
                p++;
            else
                return;
        }
    }

    private Object read() throws JessException {
        skip();
        if (p >= s.length())
            return null;
        char c = s.charAt(p);
        if (c == '(') {
            p++;
            List<Object> l = new ArrayList<>();
            while (true) {
                skip();
                if (p >= s.length())
                    throw new JessException("missing ) in: " + abbrev());
                if (s.charAt(p) == ')') {
                    p++;
                    return l;
                }
                l.add(read());
            }
        }
        if (c == ')')
            throw new JessException("unexpected ) at " + p);
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (p++; p < s.length() && s.charAt(p) != '"'; p++) {
                if (s.charAt(p) == '\\' && p + 1 < s.length())
                    p++;
                sb.append(s.charAt(p));
            }
            if (p++ >= s.length())
                throw new JessException("unterminated string: " + abbrev());
            return new Value(sb.toString(), RU.STRING);
        }
        if (c == '&' || c == '|' || c == '~' || (c == ':' && p + 1 < s.length() && s.charAt(p + 1) == '(')) {
            p++;
            return new Value(String.valueOf(c), RU.SYMBOL);
        }
        int start = p;
        while (p < s.length() && !ends(p))
            p++;
        return atom(s.substring(start, p));
    }

    private boolean ends(int i) {
        char c = s.charAt(i);
        return Character.isWhitespace(c) || "()\";&|~".indexOf(c) >= 0
            || (c == ':' && i + 1 < s.length() && s.charAt(i + 1) == '(');
    }

    private String abbrev() {
        return s.length() > 80 ? s.substring(0, 80) + "..." : s;
    }

    static Value atom(String w) {
        if (w.startsWith("$?"))
            return new Value(w.substring(2), RU.MULTIVARIABLE);
        if (w.startsWith("?"))
            return new Value(w.substring(1), RU.VARIABLE);
        if (INTEGER.matcher(w).matches()) {
            try {
                return new Value(Long.parseLong(w), RU.INTEGER);
            } catch (NumberFormatException e) {
                return new Value(Double.parseDouble(w));
            }
        }
        if (FLOAT.matcher(w).matches())
            return new Value(Double.parseDouble(w));
        return new Value(w, RU.SYMBOL);
    }
}
