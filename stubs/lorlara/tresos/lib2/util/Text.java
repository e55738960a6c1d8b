/* Stand-in for the missing library lorlara.tresos.lib2. */
package lorlara.tresos.lib2.util;

public class Text {
    /**
     * Breaks each line of the text at spaces into lines of at most width characters; a longer word
     * stands alone. Every line, the last one too, ends with a line break.
     * @param indent the number of spaces before each continued line; negative for none
     * @return the wrapped text, or null for null
     */
    public static String wrap(String text, int width, int indent) {
        if (text == null) {
            return null;
        }
        String continued = " ".repeat(Math.max(indent, 0));
        StringBuilder result = new StringBuilder();
        for (String line : text.split("\r?\n", -1)) {
            String[] words = line.split(" ", -1);
            StringBuilder current = new StringBuilder(words[0]);
            for (int i = 1; i < words.length; i++) {
                if (current.length() + 1 + words[i].length() > width && !current.toString().isBlank()) {
                    result.append(current).append(System.lineSeparator());
                    current.setLength(0);
                    current.append(continued).append(words[i]);
                } else {
                    current.append(' ').append(words[i]);
                }
            }
            result.append(current).append(System.lineSeparator());
        }
        return result.toString();
    }
}
