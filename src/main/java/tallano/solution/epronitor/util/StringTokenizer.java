package tallano.solution.epronitor.util;

/**
 * Splits a string at any of the delimiter characters, as java.util.StringTokenizer does, and
 * returns the tokens, untrimmed, as an array.
 */
public class StringTokenizer {

    private final java.util.StringTokenizer tokenizer;

    public StringTokenizer(String str, String delim) {
        tokenizer = new java.util.StringTokenizer(str, delim);
    }

    public String[] toArray() {
        String[] tokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = tokenizer.nextToken();
        }
        return tokens;
    }
}
